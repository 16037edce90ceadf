/*
 * Runs a town store screen as a state machine on the field state. Selling stores (types 9 to 11)
 * let the player browse stock by tab and buy, or sell from the 28-slot inventory grid. The forge
 * (type 12) instead upgrades equipment with matching powder or breaks it down into powder.
 * handleKey moves between modes and fills selected, material, assistant, amount and action; paint
 * draws the current mode and re-arms input; update runs only during a craft or disassembly
 * animation, resolving it through tryCraft or tryDisassemble and saving. Detail and progress
 * screens keep their return mode in action and go back to it when dismissed.
 */
import javax.microedition.lcdui.Graphics;

public class StoreScreen {

    /**
     * Used for sounds, saving, sorting, reading text resources and loading images; the screen owns
     * no resources of its own.
     */
    GameCanvas game;
    /**
     * Gives access to the item manager (removal, icon and digit images), addItem for purchases and
     * powder, and the paid-item and effect images.
     */
    GameWorld controller;
    /**
     * One of the seven mode constants below; paint and handleKey both switch on it, and update
     * only acts when it is progressMode.
     */
    int state;
    /**
     * Mode a detail (resultMode) or progress screen belongs to: paintDetail and paintProgress pick
     * their header and texts from it, and leaving sets state = action, then action = 0, which
     * equals mainMode.
     */
    int action;
    /**
     * Meaning depends on state: main menu entry 0 or 1 in mainMode, tab index in listMode, and
     * dialog stage in the sell, craft, disassemble and progress modes, where 0 is the grid or the
     * confirmation.
     */
    int option;
    /**
     * In listMode the highlighted visible row, 0 to 3; in the grid modes the column, 0 to 6.
     */
    int col;
    /**
     * In listMode the scroll offset, so the highlighted stock item is itemBase + col + row; in the
     * grid modes the grid row 0 to 3, giving inventory slot row * 7 + col, e.g. row 2, col 5 is
     * slot 19.
     */
    int row;
    /**
     * In listMode which dialog is open (0 means none and the list takes keys); in sellMode the
     * yes/no cursor of the sell confirmation; in craft and disassemble the entry of the submenu
     * opened with option 1.
     */
    int popup;
    /**
     * Reused per context: yes (0) or no (1) in the listMode confirmations, the addItem result code
     * shown by popup 2, the message index of craft option 2, and the number of powder gained by a
     * disassembly.
     */
    int choice;
    /**
     * 9 to 11 are selling stores whose stock comes from setRange; 12 is the forge. Also picks the
     * text shown on leaving and the tab strip image.
     */
    int storeType;
    /**
     * First item id of the current tab, set by setRange; stock row k shows item itemBase + k +
     * row.
     */
    int itemBase;
    /**
     * Number of items in the current tab, set by setRange; bounds the scroll offset and sizes the
     * scrollbar.
     */
    int itemCount;
    /**
     * Quantity being bought (1 to 99) or sold (1 to the stack count); every closing dialog puts it
     * back to 1.
     */
    int amount;
    // inventory slot of the equipment being worked on, 126 when none
    int selected;
    // inventory slot of the powder used for crafting, 126 when none
    int material;
    /**
     * Counts update calls while a craft or disassembly animation runs; goes 1 to 21 before
     * resolving, then back to 0.
     */
    int tick;
    // inventory slot of the item that raises the craft chance, 99 when none
    int assistant;
    /**
     * Cleared by most handled keys and set again at the end of paint, so those keys act at most
     * once per painted frame; -8 and # leave it set in most modes.
     */
    boolean inputReady;

    /**
     * paintCraft and paintProgress load ui/store_(mode + 1), so the values matter: craftMode gives
     * store_4 and disassembleMode store_5, which paintDetail also loads by name for those actions.
     */
    final short mainMode = 0;
    final short listMode = 1;
    final short sellMode = 2;
    final short craftMode = 3;
    final short disassembleMode = 4;
    final short resultMode = 5;
    final short progressMode = 6;

    /**
     * Starts on the main menu with no assistant; selected and material keep 0 until a forge menu
     * entry sets them to 126, so they mean nothing before that.
     */
    public StoreScreen(GameWorld controller, GameCanvas game, int storeType) {
        this.game = game;
        this.controller = controller;
        this.assistant = 99;
        this.storeType = storeType;
        this.state = mainMode;
        this.inputReady = true;
    }

    /**
     * Advances the craft or disassembly animation once per call and resolves it; paint then shows
     * the outcome from option.
     */
    void update() {
        if (state == listMode && popup == 5) {
            return;
        }
        // Only progressMode with option 2, the running animation set after the cost check in
        // handleKey, gets past this; every other state returns at once.
        if (state != progressMode || option != 2) {
            return;
        }
        tick++;
        // Sound on even ticks only, so the working sound plays ten times per run.
        if (tick % 2 == 0) {
            game.soundManager.playTrack("up_ing", false);
        }
        // The operation resolves on the 21st call after option became 2; until then paintProgress
        // draws the bar 53 * tick / 20 pixels wide, full at tick 20.
        if (tick <= 20) {
            return;
        }
        // Reset here so the next animation starts with an empty bar.
        tick = 0;
        if (action == craftMode) {
            // Option 3 shows success and option 4 failure; both wait in handleKey for -5 or -8 to
            // leave.
            if (tryCraft()) {
                option = 3;
                game.soundManager.playTrack("up_ok", false);
            } else {
                option = 4;
                game.soundManager.playTrack("boom", false);
            }
            // The assistant item is used up whether the craft succeeds or fails; tryCraft has
            // already lowered its index if a stack in front of it was emptied, so the right slot
            // loses one.
            if (assistant != 99) {
                controller.itemManager.removeItem(assistant, 1, false);
                assistant = 99;
            }
            // Saves right after money and inventory changed, so a result is never lost by quitting
            // on the result screen.
            game.saveGame();
        } else if (action == disassembleMode) {
            // Option 5 reports the powder gained, using material and choice as set by
            // tryDisassemble.
            if (tryDisassemble()) {
                option = 5;
                game.soundManager.playTrack("up_ok", false);
            } else {
                option = 4;
                game.soundManager.playTrack("boom", false);
            }
            game.saveGame();
        }
    }

    void paint(Graphics graphics) {
        // Craft and disassemble share one painter, which tells them apart by state.
        switch (state) {
            case mainMode:
                paintMenu(graphics);
                break;
            case listMode:
                paintItemList(graphics);
                break;
            case sellMode:
                paintSellList(graphics);
                break;
            case craftMode:
            case disassembleMode:
                paintCraft(graphics);
                break;
            case resultMode:
                paintDetail(graphics);
                break;
            case progressMode:
                paintProgress(graphics);
                break;
            default:
                break;
        }
        // Re-arms input only after a full frame is drawn, pairing with the inputReady = false in
        // handleKey.
        inputReady = true;
    }

    /**
     * Handles one key for the current mode, changing state, option, popup, choice and the cursor
     * fields that paint and update read; keys arriving before the next paint are dropped by the
     * guard below.
     */
    void handleKey(int key) {
        if (!inputReady) {
            return;
        }

        switch (state) {
            case mainMode:
                // -5 confirms the highlighted main menu entry.
                if (key == -5) {
                    inputReady = false;
                    game.soundManager.playTrack("win_select", false);
                    // In the forge both entries set selected and material to 126 so that slots
                    // from an earlier visit are not reused.
                    if (storeType == 12) {
                        if (option == 0) {
                            selected = 126;
                            material = 126;
                            state = craftMode;
                        } else if (option == 1) {
                            selected = 126;
                            material = 126;
                            state = disassembleMode;
                            // Only the disassemble entry resets option, since option is the dialog
                            // stage there; in the craft entry it is already 0.
                            option = 0;
                        }
                    } else {
                        if (option == 0) {
                            // Loads tab 0, the value option still holds, which then serves as the
                            // tab index in listMode.
                            setRange(storeType, option);
                            amount = 1;
                            state = listMode;
                        } else if (option == 1) {
                            amount = 1;
                            // option goes back to 0 because in sellMode it is the dialog stage,
                            // with 0 showing the grid.
                            state = sellMode;
                            option = 0;
                        }
                    }
                } else if (key == -2 || key == -1) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    // Either key flips between the two entries.
                    option = option == 0 ? 1 : 0;
                } else if (key == -8) {
                    game.soundManager.playTrack("town_back0", true);
                    option = 0;
                    game.infoPanel.showText(game.readResourceText("/text/store_" + storeType + "_1.txt"), false, 158, 18);
                    GameWorld.gameState = 4;
                }
                break;
            case listMode:
                if (key == -5) {
                    inputReady = false;
                    if (popup == 0) {
                        game.soundManager.playTrack("win_select", false);
                        // Picks the dialog: the paid tab of store 11 opens popup 4, store 11 tab 0
                        // opens the amount picker popup 3 (which leads to popup 1), and other
                        // stores go straight to the confirmation popup 1 with amount 1.
                        if (storeType == 11 && option == 1) {
                            popup = 4;
                        } else if (storeType == 11 && option == 0) {
                            popup = 3;
                        } else {
                            popup = 1;
                        }
                    } else if (popup == 6 || popup == 7 || popup == 8 || popup == 9 || popup == 2) {
                        game.soundManager.playTrack("win_select", false);
                        amount = 1;
                        choice = 0;
                        popup = 0;
                    } else if (popup == 1) {
                        if (choice == 0) {
                            // Buys the highlighted stock item. A result of 0 returns to the list;
                            // any other result is kept in choice, and popup 2 prints
                            // messages[choice - 1], so only codes 1 to 3 have text.
                            choice = controller.addItem(itemBase + col + row, amount, true, false, null);
                            if (choice == 0) {
                                game.soundManager.playTrack("win_select", false);
                                amount = 1;
                                choice = 0;
                                popup = 0;
                            } else {
                                game.soundManager.syncMute();
                                game.soundManager.playTrack("fail", false);
                                popup = 2;
                            }
                        } else if (choice == 1) {
                            game.soundManager.playTrack("win_select", false);
                            amount = 1;
                            choice = 0;
                            popup = 0;
                        }
                    } else if (popup == 3) {
                        game.soundManager.playTrack("win_select", false);
                        popup = 1;
                    } else if (popup == 4) {
                        if (choice == 0) {
                            // Paid list position k = col + row buys item 4 + k, 5 of it for k up
                            // to 5 and 10 beyond, matching the counts in paidItemPrices; e.g. k =
                            // 6 adds 10 of item 10. Position 0 goes on to popup 5 whatever the
                            // result.
                            int result = controller.addItem(4 + col + row, col + row <= 5 ? 5 : 10, false, true, null);
                            if (col + row == 0 || result == 0) {
                                // No key handled in listMode leaves popup 5, and update returns
                                // early while it is open.
                                popup = 5;
                            } else {
                                game.soundManager.syncMute();
                                game.soundManager.playTrack("fail", false);
                                // The result becomes the error index for popup 2, as in the
                                // ordinary purchase.
                                choice = result;
                                popup = 2;
                            }
                        } else {
                            choice = 0;
                            popup = 0;
                        }
                    }
                } else if (key == -1) {
                    inputReady = false;
                    // Moves the highlight up; at the top it scrolls one item back instead,
                    // stopping at offset 0.
                    if (popup == 0) {
                        game.soundManager.playTrack("win_move", false);
                        col -= 1;
                        if (col < 0) {
                            col = 0;
                            row -= 1;
                            if (row < 0) {
                                row = 0;
                            }
                        }
                    } else if (popup == 3) {
                        game.soundManager.playTrack("win_move", false);
                        // In the amount picker -1 adds ten, capped at 99.
                        amount += 10;
                        if (amount > 99) {
                            amount = 99;
                        }
                    }
                } else if (key == -2) {
                    inputReady = false;
                    if (popup == 0) {
                        game.soundManager.playTrack("win_move", false);
                        // Moves the highlight down to the last visible row, then scrolls. With col
                        // held at 3 the offset stops at itemCount - 4, so the last item shown is
                        // itemCount - 1; e.g. itemCount 12 stops at offset 8, showing itemBase + 8
                        // to itemBase + 11.
                        col += 1;
                        if (col > 3) {
                            col = 3;
                            row += 1;
                            if (row > itemCount - col - 1) {
                                row = itemCount - col - 1;
                            }
                        }
                    } else if (popup == 3) {
                        game.soundManager.playTrack("win_move", false);
                        // In the amount picker -2 takes off ten, never below 1.
                        amount -= 10;
                        if (amount < 1) {
                            amount = 1;
                        }
                    }
                } else if (key == -3) {
                    inputReady = false;
                    if (popup == 0) {
                        game.soundManager.playTrack("win_move", false);
                        // Left and right change tab, wrapping over 0..4 (store 11 has tabs 0 and
                        // 1, the second its paid items), and put the cursor back at the top of the
                        // new range.
                        option -= 1;
                        if (option < 0) {
                            option = storeType == 11 ? 1 : 4;
                        }
                        row = col = 0;
                        setRange(storeType, option);
                    } else if (popup == 4 || popup == 1) {
                        game.soundManager.playTrack("win_move", false);
                        // -3 and -4 both flip yes/no in the two confirmations.
                        choice = choice == 0 ? 1 : 0;
                    } else if (popup == 3) {
                        game.soundManager.playTrack("win_move", false);
                        // In the amount picker -3 takes off one, never below 1.
                        amount -= 1;
                        if (amount < 1) {
                            amount = 1;
                        }
                    }
                } else if (key == -4) {
                    inputReady = false;
                    if (popup == 0) {
                        game.soundManager.playTrack("win_move", false);
                        // Next tab, wrapping to 0 past tab 1 in store 11 and past tab 4 elsewhere;
                        // the cursor and stock range reset as for -3.
                        option += 1;
                        if (storeType == 11 && option > 1 || storeType != 11 && option > 4) {
                            option = 0;
                        }
                        row = col = 0;
                        setRange(storeType, option);
                    } else if (popup == 4 || popup == 1) {
                        game.soundManager.playTrack("win_move", false);
                        choice = choice == 0 ? 1 : 0;
                    } else if (popup == 3) {
                        game.soundManager.playTrack("win_move", false);
                        // In the amount picker -4 adds one, capped at 99.
                        amount += 1;
                        if (amount > 99) {
                            amount = 99;
                        }
                    }
                } else if (key == -8) {
                    // -8 closes the list back to the main menu, or closes the open dialog.
                    if (popup == 0) {
                        game.soundManager.playTrack("win_select", false);
                        state = mainMode;
                        option = col = row = 0;
                    } else if (popup == 6 || popup == 7 || popup == 8 || popup == 9 || popup == 4 || popup == 3 || popup == 2 || popup == 1) {
                        game.soundManager.playTrack("win_select", false);
                        amount = 1;
                        choice = 0;
                        popup = 0;
                    }
                }
                break;
            case sellMode:
                if (key == -5) {
                    inputReady = false;
                    if (option == 0) {
                        // The slot under the cursor is row * 7 + col; an empty slot or one with
                        // the equipped flag [2] == 1 cannot be sold and only plays the fail sound.
                        if (GameConfig.inventory[row * 7 + col][0] == 0 || GameConfig.inventory[row * 7 + col][2] == 1) {
                            game.soundManager.syncMute();
                            game.soundManager.playTrack("fail", false);
                        } else {
                            game.soundManager.playTrack("win_select", false);
                            // Items 0 to 12 stack (their counts are drawn in the grid), so they
                            // open the amount picker first; others go straight to the sell
                            // confirmation with amount 1.
                            if (GameConfig.inventory[row * 7 + col][1] >= 0 && GameConfig.inventory[row * 7 + col][1] <= 12) {
                                option = 2;
                            } else {
                                option = 1;
                            }
                        }
                    } else if (option == 1) {
                        game.soundManager.playTrack("win_select", false);
                        // popup is the yes (0) / no (1) cursor here; yes passes the amount to
                        // removeItem with its third argument true, while the forge removals pass
                        // false.
                        if (popup == 0) {
                            controller.itemManager.removeItem(row * 7 + col, amount, true);
                            amount = 1;
                            option = 0;
                        } else if (popup == 1) {
                            amount = 1;
                            popup = 0;
                            option = 0;
                        }
                    } else if (option == 2) {
                        // Confirming the amount moves on to the sell confirmation.
                        game.soundManager.playTrack("win_select", false);
                        option = 1;
                    }
                } else if (key == -1) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    // Up only moves the grid cursor, clamped at row 0 without wrapping.
                    if (option == 0) {
                        row -= 1;
                        if (row < 0) {
                            row = 0;
                        }
                    } else if (option == 2) {
                        // In the amount picker -1 adds ten but never past the stack size; e.g.
                        // stack 25, amount 20 gives 30, clamped to 25.
                        amount += 10;
                        if (amount > GameConfig.inventory[row * 7 + col][0]) {
                            amount = GameConfig.inventory[row * 7 + col][0];
                        }
                    }
                } else if (key == -2) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    // Down clamps at row 3 without wrapping.
                    if (option == 0) {
                        row += 1;
                        if (row > 3) {
                            row = 3;
                        }
                    } else if (option == 2) {
                        amount -= 10;
                        if (amount < 1) {
                            amount = 1;
                        }
                    }
                } else if (key == -3) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    if (option == 0) {
                        // Left wraps to the end of the row above, and from slot 0 to slot 27.
                        col -= 1;
                        if (col < 0) {
                            col = 6;
                            row -= 1;
                            if (row < 0) {
                                row = 3;
                            }
                        }
                    } else if (option == 1) {
                        // In the sell confirmation -3 and -4 flip yes/no.
                        popup = popup == 0 ? 1 : 0;
                    } else if (option == 2) {
                        amount -= 1;
                        if (amount < 1) {
                            amount = 1;
                        }
                    }
                } else if (key == -4) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    if (option == 0) {
                        // Right wraps to the start of the next row, and from slot 27 to slot 0.
                        col += 1;
                        if (col > 6) {
                            col = 0;
                            row += 1;
                            if (row > 3) {
                                row = 0;
                            }
                        }
                    } else if (option == 1) {
                        popup = popup == 0 ? 1 : 0;
                    } else if (option == 2) {
                        amount += 1;
                        if (amount > GameConfig.inventory[row * 7 + col][0]) {
                            amount = GameConfig.inventory[row * 7 + col][0];
                        }
                    }
                } else if (key == -8) {
                    game.soundManager.playTrack("win_select", false);
                    // -8 steps back one level: grid to main menu, confirmation or amount picker
                    // back to the grid.
                    if (option == 0) {
                        row = col = 0;
                        state = mainMode;
                    } else if (option == 1) {
                        popup = 0;
                        option = 0;
                    } else if (option == 2) {
                        amount = 1;
                        option = 0;
                    }
                } else if (key == 35) { // POUND_SIGN
                    game.soundManager.playTrack("win_select", false);
                    // # opens the detail view of a non-empty slot; action remembers sellMode as
                    // the mode to return to.
                    if (option == 0 && GameConfig.inventory[row * 7 + col][0] != 0) {
                        action = sellMode;
                        state = resultMode;
                    }
                } else if (key == 42) { // STAR
                    game.soundManager.playTrack("win_select", false);
                    // * sorts the inventory while the grid is shown; the inner test repeats the
                    // outer one.
                    if (option == 0) {
                        inputReady = false;
                        if (option == 0) {
                            game.sortItems();
                        }
                    }
                }
                break;
            case craftMode:
                if (key == -5) {
                    inputReady = false;
                    if (option == 0) {
                        // First step: choose the equipment. Only a non-empty, unequipped slot
                        // holding item id 13 to 114 is accepted.
                        if (selected == 126) {
                            if (GameConfig.inventory[row * 7 + col][0] == 0 || GameConfig.inventory[row * 7 + col][2] == 1 || GameConfig.inventory[row * 7 + col][1] < 13 || GameConfig.inventory[row * 7 + col][1] > 114) {
                                game.soundManager.syncMute();
                                game.soundManager.playTrack("fail", false);
                            } else {
                                game.soundManager.playTrack("win_select", false);
                                // Opens the submenu: entry 0 takes the slot as equipment, entry 1
                                // shows its details.
                                option = 1;
                            }
                        } else if (selected != 126 && material == 126) {
                            // A slot holding item 9 becomes the assistant and the grid stays open
                            // for the powder; a later item-9 pick replaces the earlier one.
                            if (GameConfig.inventory[row * 7 + col][1] == 9) {
                                assistant = row * 7 + col;
                            } else if ((GameConfig.inventory[selected][1] >= 13 && GameConfig.inventory[selected][1] <= 34 && GameConfig.inventory[row * 7 + col][1] == 10) || (GameConfig.inventory[selected][1] >= 35 && GameConfig.inventory[selected][1] <= 64 && GameConfig.inventory[row * 7 + col][1] == 11) || (GameConfig.inventory[selected][1] >= 65 && GameConfig.inventory[selected][1] <= 114 && GameConfig.inventory[row * 7 + col][1] == 12)) {
                                // The stack must hold more than the upgrade count [3], i.e. at
                                // least count + 1, the amount tryCraft removes; e.g. upgrade 2
                                // with 3 powder passes, with 2 it shows the message asking for 3.
                                if (GameConfig.inventory[selected][3] < GameConfig.inventory[row * 7 + col][0]) {
                                    game.soundManager.playTrack("win_select", false);
                                    material = row * 7 + col;
                                    option = 0;
                                    action = craftMode;
                                    // Goes to the confirmation of progressMode (option 0), which
                                    // checks the money.
                                    state = progressMode;
                                } else {
                                    game.soundManager.syncMute();
                                    game.soundManager.playTrack("fail", false);
                                    // choice picks the message in paintCraft: 0 says how many
                                    // powder are needed, 1 asks for the matching powder.
                                    choice = 0;
                                    option = 2;
                                }
                            } else {
                                game.soundManager.syncMute();
                                game.soundManager.playTrack("fail", false);
                                choice = 1;
                                option = 2;
                            }
                        }
                    } else if (option == 1) {
                        // Submenu entry 0 takes the cursor slot as the equipment and returns to
                        // the grid, so the next -5 takes the powder step.
                        if (popup == 0) {
                            game.soundManager.playTrack("item_set", false);
                            selected = row * 7 + col;
                            option = 0;
                        } else {
                            game.soundManager.playTrack("win_select", false);
                            popup = 0;
                            // Submenu entry 1 opens the detail view of the cursor slot, which
                            // comes back to craftMode through action.
                            action = craftMode;
                            state = resultMode;
                        }
                    } else if (option == 2) {
                        // Dismisses the powder message and returns to the grid with equipment
                        // still chosen.
                        game.soundManager.playTrack("win_select", false);
                        choice = 0;
                        option = 0;
                    }
                } else if (key == -1) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    if (option == 0) {
                        row -= 1;
                        if (row < 0) {
                            row = 0;
                        }
                    } else if (option == 1) {
                        // Up and down flip the submenu entry; left and right do nothing there.
                        popup = popup == 0 ? 1 : 0;
                    }
                } else if (key == -2) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    if (option == 0) {
                        row += 1;
                        if (row > 3) {
                            row = 3;
                        }
                    } else if (option == 1) {
                        popup = popup == 0 ? 1 : 0;
                    }
                } else if (key == -3) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    if (option == 0) {
                        col -= 1;
                        if (col < 0) {
                            col = 6;
                            row -= 1;
                            if (row < 0) {
                                row = 3;
                            }
                        }
                    }
                } else if (key == -4) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    if (option == 0) {
                        col += 1;
                        if (col > 6) {
                            col = 0;
                            row += 1;
                            if (row > 3) {
                                row = 0;
                            }
                        }
                    }
                } else if (key == -8) {
                    game.soundManager.playTrack("win_select", false);
                    if (option == 0) {
                        // Leaving the forge screen resets cursor, submenu and stage; selected and
                        // material are set again by the main menu entry.
                        popup = option = row = col = 0;
                        // An assistant picked here is dropped, as its slot may hold another item
                        // by the next craft.
                        assistant = 99;
                        state = mainMode;
                    } else if (option == 1) {
                        // Closes the submenu without choosing.
                        popup = 0;
                        option = 0;
                    } else if (option == 2) {
                        // Closes the powder message.
                        option = choice = 0;
                    }
                }
                break;
            case disassembleMode:
                if (key == -5) {
                    inputReady = false;
                    if (option == 0) {
                        if (selected == 126) {
                            // Same equipment rules as crafting: non-empty, unequipped, item id 13
                            // to 114.
                            if (GameConfig.inventory[row * 7 + col][0] == 0 || GameConfig.inventory[row * 7 + col][2] == 1 || GameConfig.inventory[row * 7 + col][1] < 13 || GameConfig.inventory[row * 7 + col][1] > 114) {
                                game.soundManager.syncMute();
                                game.soundManager.playTrack("fail", false);
                            } else {
                                game.soundManager.playTrack("win_select", false);
                                option = 1;
                            }
                        }
                    } else if (option == 1) {
                        game.soundManager.playTrack("win_select", false);
                        // Entry 0 takes the slot and goes straight to the confirmation in
                        // progressMode; there is no powder step for disassembly.
                        if (popup == 0) {
                            selected = row * 7 + col;
                            option = 0;
                            action = disassembleMode;
                            state = progressMode;
                        } else {
                            // Entry 1 opens the detail view, returning to disassembleMode through
                            // action.
                            popup = 0;
                            action = disassembleMode;
                            state = resultMode;
                        }
                    } else if (option == 2) {
                        game.soundManager.playTrack("win_select", false);
                        option = choice = 0;
                    }
                } else if (key == -1) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    if (option == 0) {
                        row -= 1;
                        if (row < 0) {
                            row = 0;
                        }
                    } else if (option == 1) {
                        // Up and down flip the submenu entry.
                        popup = popup == 0 ? 1 : 0;
                    }
                } else if (key == -2) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    if (option == 0) {
                        row += 1;
                        if (row > 3) {
                            row = 3;
                        }
                    } else if (option == 1) {
                        popup = popup == 0 ? 1 : 0;
                    }
                } else if (key == -3) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    if (option == 0) {
                        col -= 1;
                        if (col < 0) {
                            col = 6;
                            row -= 1;
                            if (row < 0) {
                                row = 3;
                            }
                        }
                    }
                } else if (key == -4) {
                    inputReady = false;
                    game.soundManager.playTrack("win_move", false);
                    if (option == 0) {
                        col += 1;
                        if (col > 6) {
                            col = 0;
                            row += 1;
                            if (row > 3) {
                                row = 0;
                            }
                        }
                    }
                } else if (key == -8) {
                    game.soundManager.playTrack("win_select", false);
                    // -8 in the grid returns to the main menu, keeping the cursor position.
                    if (option == 0) {
                        state = mainMode;
                    } else if (option == 1) {
                        option = 0;
                    }
                }
                break;
            case resultMode:
                // -5 and -8 close the detail view and return to the mode stored in action, at its
                // grid (option 0).
                if (key == -5 || key == -8) {
                    inputReady = false;
                    game.soundManager.playTrack("win_select", false);
                    option = 0;
                    state = action;
                    action = 0;
                } else if (key == 42) { // STAR
                    inputReady = false;
                    game.soundManager.playTrack("win_select", false);
                    // * acts on the shown item; for a sale the equipped flag must be clear,
                    // otherwise nothing happens.
                    if (action == sellMode) {
                        if (GameConfig.inventory[row * 7 + col][2] == 0) {
                            // Same split as the sell grid: stackables open the amount picker,
                            // others the confirmation.
                            if (GameConfig.inventory[row * 7 + col][1] >= 0 && GameConfig.inventory[row * 7 + col][1] <= 12) {
                                option = 2;
                            } else {
                                option = 1;
                            }
                            state = action;
                            action = 0;
                        }
                    } else if (action == craftMode) {
                        // Takes the shown slot as the crafting equipment, like submenu entry 0;
                        // action is cleared because craftMode no longer needs it.
                        selected = row * 7 + col;
                        option = 0;
                        state = action;
                        action = 0;
                    } else if (action == disassembleMode) {
                        // Goes straight to the disassembly confirmation; action stays
                        // disassembleMode because progressMode reads it.
                        selected = row * 7 + col;
                        option = 0;
                        state = progressMode;
                    }
                }
                break;
            case progressMode:
                if (key == -5) {
                    inputReady = false;
                    if (action == craftMode) {
                        if (option == 0) {
                            // The check needs (upgrade + 1) * 100 on hand, while tryCraft takes
                            // and paintProgress shows (upgrade + 1) * 90; e.g. upgrade 2 needs 300
                            // and takes 270.
                            if (GameConfig.money >= (GameConfig.inventory[selected][3] + 1) * 100) {
                                game.soundManager.playTrack("win_select", false);
                                // Option 2 starts the animation that update drives; no key in this
                                // mode acts while option is 2.
                                option = 2;
                            } else {
                                game.soundManager.syncMute();
                                game.soundManager.playTrack("fail", false);
                                option = 1;
                            }
                        } else if (option == 1 || option == 3 || option == 4) {
                            game.soundManager.playTrack("win_select", false);
                            assistant = 99;
                            selected = material = 126;
                            option = row = col = 0;
                            state = action;
                            action = 0;
                        }
                    } else if (action == disassembleMode) {
                        if (option == 0) {
                            // Same money test as crafting, (upgrade + 1) * 100, while
                            // tryDisassemble takes a fixed 50 and only when powder is found.
                            if (GameConfig.money >= (GameConfig.inventory[selected][3] + 1) * 100) {
                                game.soundManager.playTrack("win_select", false);
                                option = 2;
                            } else {
                                game.soundManager.syncMute();
                                game.soundManager.playTrack("fail", false);
                                option = 1;
                            }
                        } else if (option == 1 || option == 4 || option == 5) {
                            game.soundManager.playTrack("win_select", false);
                            // material may hold a powder item id after a successful disassembly,
                            // so it is reset to 126 with selected before the grid comes back.
                            selected = material = 126;
                            option = 0;
                            choice = row = col = 0;
                            state = action;
                            action = 0;
                        }
                    }
                } else if (key == -8) {
                    // -8 backs out of every stage except the running animation, with the same
                    // resets as dismissing the outcome.
                    if (option != 2) {
                        game.soundManager.playTrack("win_select", false);
                        assistant = 99;
                        selected = material = 126;
                        option = 0;
                        choice = row = col = 0;
                        state = action;
                        action = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the two-entry menu as three nested boxes with a highlight bar that moves 20 pixels per
     * entry; labels differ for the forge.
     */
    void paintMenu(Graphics graphics) {
        GameUtil.fillRect(graphics, GameConfig.centerX - 60, GameConfig.centerY - 42, 120, 74, 1643533);
        GameUtil.fillRect(graphics, GameConfig.centerX - 58, GameConfig.centerY - 40, 116, 70, 9730649);
        GameUtil.fillRect(graphics, GameConfig.centerX - 56, GameConfig.centerY - 33, 112, 61, 14536121);
        GameUtil.fillRect(graphics, GameConfig.centerX - 45, GameConfig.centerY - 22 + option * 20, 90, 19, 6256595);

        if (storeType == 12) {
            GameUtil.drawString(graphics, "锻造装备", GameConfig.centerX, GameConfig.centerY - 20, 2, option == 0 ? 16777215 : 0);
            GameUtil.drawString(graphics, "解除装备", GameConfig.centerX, GameConfig.centerY, 2, option == 1 ? 16777215 : 0);
        } else {
            GameUtil.drawString(graphics, "购买", GameConfig.centerX, GameConfig.centerY - 20, 2, option == 0 ? 16777215 : 0);
            GameUtil.drawString(graphics, "出售", GameConfig.centerX, GameConfig.centerY, 2, option == 1 ? 16777215 : 0);
        }
    }

    /**
     * Draws the stock list: four visible rows over a scrolled range, a scrollbar, the highlighted
     * item's details, the tab strip and any open dialog.
     */
    void paintItemList(Graphics graphics) {
        paintFrame(graphics);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 8, GameConfig.centerY - 97 + 44, 160, 89, 9730649);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 8, GameConfig.centerY - 107 + 152, 160, 45, 1643533);

        // Indexed by paid list position k = col + row; nine entries match the itemCount 9 that
        // setRange gives store 11 tab 1.
        String[] paidItemNames = {"技术重值", "增加经验", "增加命中", "无敌", "下降率增加", "制作必成功", "制作武器粉", "装甲武器", "饰品制作粉"};
        String[] paidItemPrices = {"<1000元>", "<5个200元>", "<5个100元>", "<5个100元>", "<5个200元>", "<5个200元>", "<10个100元>", "<10个100元>", "<10个100元>"};

        // Visible row item shows entry item + row and is highlighted when it equals col.
        for (int item = 0; item < 4; item++) {
            if (item == col) {
                GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 13 - 5, GameConfig.centerY - 97 + 48 + item * 21, 154, 20, 6256595);
            }

            if (storeType == 11 && option == 1) {
                GameUtil.drawString(graphics, paidItemNames[item + row], GameConfig.centerX - 88 + 16, GameConfig.centerY - 97 + 50 + item * 21, 0, item == col ? 16777215 : 0);
                GameUtil.drawString(graphics, "(收费)", GameConfig.centerX - 88 + 154, GameConfig.centerY - 97 + 50 + item * 21, 1, item == col ? 16777215 : 0);
            } else {
                // Price itemData[id][7] is drawn in two units, /100 and %100; e.g. 250 shows as 2
                // and 50, while 75 shows only the smaller unit.
                GameUtil.drawString(graphics, game.readResourceText("/text/it_name_" + (itemBase + item + row) + ".txt"), GameConfig.centerX - 95 + 16, GameConfig.centerY - 97 + 50 + item * 21, 0, item == col ? 16777215 : 0);

                if (GameConfig.itemData[itemBase + item + row][7] / 100 > 0) {
                    GameUtil.drawString(graphics, GameConfig.itemData[itemBase + item + row][7] / 100 + "两 " + GameConfig.itemData[itemBase + item + row][7] % 100 + "钱", GameConfig.centerX - 88 + 154 + 5, GameConfig.centerY - 97 + 50 + item * 21, 1, item == col ? 16777215 : 0);
                } else {
                    GameUtil.drawString(graphics, GameConfig.itemData[itemBase + item + row][7] % 100 + "钱", GameConfig.centerX - 88 + 154 + 5, GameConfig.centerY - 97 + 50 + item * 21, 1, item == col ? 16777215 : 0);
                }
            }
        }

        // Thumb offset is row * (80 / (itemCount - 3)) and length 80 - 80 / (itemCount - 3) *
        // (itemCount - 4); e.g. itemCount 12 gives step 8 and length 16, so offset 8 puts the
        // thumb at 64 + 1.
        if (itemCount > 4) {
            GameUtil.fillRect(graphics, GameConfig.centerX + 75, GameConfig.centerY - 97 + 48, 3, 82, 1643533);
            graphics.setColor(13636121);
            graphics.fillRect(GameConfig.centerX + 75, GameConfig.centerY - 97 + 48 + 1 + row * (80 / (itemCount - 4 + 1)), 3, 80 - 80 / (itemCount - 4 + 1) * (itemCount - 4));
        }

        if (storeType == 11 && option == 1) {
            // Paid details: positions 1 to 4 draw paidItemIcons[k - 1] (items 5 to 8), position 0
            // has its own text, the others describeItem(4 + k).
            GameUtil.drawString(graphics, paidItemPrices[col + row], GameConfig.centerX, GameConfig.centerY - 97 + 155, 2, 16777215);
            if (col + row > 0 && col + row < 5) {
                GameUtil.drawImage(graphics, controller.paidItemIcons[col + row - 1], GameConfig.centerX + 60, GameConfig.centerY - 97 + 155, 0);
            }
            if (col + row == 0) {
                GameUtil.drawString(graphics, "技能积分再分配", GameConfig.centerX, GameConfig.centerY - 97 + 172, 2, 16777215);
            } else {
                GameUtil.drawString(graphics, describeItem(4 + col + row), GameConfig.centerX, GameConfig.centerY - 97 + 172, 2, 16777215);
            }
        } else {
            // The level line appears only when itemData[id][0] is above 0.
            if (GameConfig.itemData[itemBase + col + row][0] > 0) {
                GameUtil.drawString(graphics, "等级" + GameConfig.itemData[itemBase + col + row][0], GameConfig.centerX - 88 + 17, GameConfig.centerY - 107 + 155, 0, 16777215);
            }
            GameUtil.drawString(graphics, describeItem(itemBase + col + row), GameConfig.centerX, GameConfig.centerY - 104 + 172, 2, 16777215);
        }

        // Store 11 shows two tabs, the others five. The strip image is ui/store_(storeType - 8), so
        // stores 9 to 11 use store_1 to store_3.
        for (int tab = 0; tab < (storeType == 11 ? 2 : 5); tab++) {
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 10 + tab * 19, GameConfig.centerY - 97 + 6, 15, 18, 14536121);
            // Each tab icon is a 15 by 16 cut from the strip at x = tab * 15.
            GameUtil.drawRegion(graphics, game.loadPngImage("ui/store_" + (storeType - 8)), GameConfig.centerX - 88 + 10 + tab * 19, GameConfig.centerY - 97 + 7, 15, 16, tab * 15, 0);
        }

        // Two offset rectangles frame the current tab at x = option * 19, the same step as the
        // tabs.
        graphics.setColor(3727393);
        graphics.drawRect(GameConfig.centerX - 88 + 10 + option * 19, GameConfig.centerY - 97 + 6, 14, 17);
        graphics.drawRect(GameConfig.centerX - 88 + 10 - 1 + option * 19, GameConfig.centerY - 97 + 7, 16, 15);

        if (popup == 0) {
            return;
        }

        // Popup 4 draws its own larger box; every other dialog shares the small one.
        if (popup != 4) {
            GameUtil.fillRect(graphics, GameConfig.centerX - 60, GameConfig.centerY - 42, 120, 74, 1643533);
            GameUtil.fillRect(graphics, GameConfig.centerX - 58, GameConfig.centerY - 40, 116, 70, 9730649);
            GameUtil.fillRect(graphics, GameConfig.centerX - 56, GameConfig.centerY - 33, 112, 61, 14536121);
        }

        if (popup == 1) {
            // Total is price * amount split as in the list; e.g. price 120, amount 3 gives 360,
            // drawn as 3 and 60, and the larger unit with its image only when above 0.
            short price = GameConfig.itemData[itemBase + col + row][7];
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 53 + 14, GameConfig.centerY - 97 + 72 - 5, 42, 11, 1643533);
            if (price * amount / 100 > 0) {
                GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], price * amount / 100, GameConfig.centerX - 88 + 53 + 27, GameConfig.centerY - 97 + 70 - 5 + 5, 3, 5, 0, 1);
                GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 53 + 29, GameConfig.centerY - 97 + 70 - 5 + 4, 6, 7, 19, 43);
            }
            GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], price * amount % 100, GameConfig.centerX - 88 + 53 + 29 + 16, GameConfig.centerY - 97 + 70 - 5 + 5, 3, 5, 0, 1);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 53 + 29 + 18, GameConfig.centerY - 97 + 70 - 5 + 4, 6, 7, 25, 43);
            GameUtil.fillRect(graphics, GameConfig.centerX - 50 + 60 * choice, GameConfig.centerY + 8, 40, 20, 6256595);
            GameUtil.drawString(graphics, "确定购买?", GameConfig.centerX, GameConfig.centerY - 8 - 5, 2, 0);
            GameUtil.drawString(graphics, "是", GameConfig.centerX - 30, GameConfig.centerY + 10, 2, choice == 0 ? 16777215 : 0);
            GameUtil.drawString(graphics, "否", GameConfig.centerX + 30, GameConfig.centerY + 10, 2, choice == 1 ? 16777215 : 0);
        } else if (popup == 2) {
            // Row choice - 1 is printed over three lines; the third entry uses only the third
            // string, drawn between the other two positions.
            String[][] messages = {{"超过了", "最大容量", ""}, {"存储空间", "不足", ""}, {"", "", "金钱不足"}};
            GameUtil.drawString(graphics, messages[choice - 1][0], GameConfig.centerX, GameConfig.centerY - 28, 2, 0);
            GameUtil.drawString(graphics, messages[choice - 1][1], GameConfig.centerX, GameConfig.centerY - 8, 2, 0);
            GameUtil.drawString(graphics, messages[choice - 1][2], GameConfig.centerX, GameConfig.centerY - 15, 2, 0);
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY + 14, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY + 15, 17, 11, 19, 22);
        } else if (popup == 3) {
            // Amount picker: the amount sits between two arrow images from uiImages[3].
            GameUtil.fillRect(graphics, GameConfig.centerX - 60 + 49, GameConfig.centerY - 14, 53, 18, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[3], GameConfig.centerX - 60 + 50, GameConfig.centerY - 14 + 2, 9, 14, 0, 0);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[3], GameConfig.centerX - 60 + 49 + 43, GameConfig.centerY - 14 + 2, 9, 14, 9, 0);
            GameUtil.drawString(graphics, "数量", GameConfig.centerX - 60 + 14 - 2, GameConfig.centerY - 12 - 1, 0, 0);
            GameUtil.drawString(graphics, amount + "", GameConfig.centerX - 60 + 49 + 26, GameConfig.centerY - 12, 2, 16777215);
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY + 14, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY + 15, 17, 11, 19, 22);
        } else if (popup == 4) {
            // The paid confirmation uses the larger box and shows the paid entry's name and price
            // by position k.
            GameUtil.fillRect(graphics, GameConfig.centerX - 80, GameConfig.centerY - 62, 160, 154, 1643533);
            GameUtil.fillRect(graphics, GameConfig.centerX - 78, GameConfig.centerY - 60, 156, 150, 9730649);
            GameUtil.fillRect(graphics, GameConfig.centerX - 76, GameConfig.centerY - 53, 152, 141, 14536121);
            GameUtil.fillRect(graphics, GameConfig.centerX - 65, GameConfig.centerY - 45, 130, 45, 6256595);
            GameUtil.drawString(graphics, paidItemNames[col + row], GameConfig.centerX, GameConfig.centerY - 40, 2, 16777215);
            GameUtil.drawString(graphics, paidItemPrices[col + row], GameConfig.centerX, GameConfig.centerY - 20, 2, 16777215);
            GameUtil.drawString(graphics, "会收取您的费用", GameConfig.centerX, GameConfig.centerY + 5, 2, 0);
            GameUtil.drawString(graphics, "你确定要", GameConfig.centerX, GameConfig.centerY + 23, 2, 0);
            GameUtil.drawString(graphics, "购买吗?", GameConfig.centerX, GameConfig.centerY + 42, 2, 0);
            GameUtil.fillRect(graphics, GameConfig.centerX - 50 + 60 * choice, GameConfig.centerY + 63, 40, 20, 10951454);
            GameUtil.drawString(graphics, "是", GameConfig.centerX - 30, GameConfig.centerY + 65, 2, choice == 0 ? 16777215 : 0);
            GameUtil.drawString(graphics, "否", GameConfig.centerX + 30, GameConfig.centerY + 65, 2, choice == 1 ? 16777215 : 0);
        } else if (popup == 5) {
            GameUtil.drawString(graphics, "购买中", GameConfig.centerX, GameConfig.centerY - 8, 2, 0);
        } else if (popup == 6) {
            GameUtil.drawString(graphics, "购买", GameConfig.centerX, GameConfig.centerY - 26, 2, 0);
            GameUtil.drawString(graphics, "成功.", GameConfig.centerX, GameConfig.centerY - 8, 2, 0);
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY + 14, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY + 15, 17, 11, 19, 22);
        } else if (popup == 7) {
            GameUtil.drawString(graphics, "超过了一天内", GameConfig.centerX, GameConfig.centerY - 26, 2, 0);
            GameUtil.drawString(graphics, "购买限度.", GameConfig.centerX, GameConfig.centerY - 8, 2, 0);
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY + 14, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY + 15, 17, 11, 19, 22);
        } else if (popup == 8) {
            GameUtil.drawString(graphics, "超过了月间", GameConfig.centerX, GameConfig.centerY - 26, 2, 0);
            GameUtil.drawString(graphics, "购买限度.", GameConfig.centerX, GameConfig.centerY - 8, 2, 0);
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY + 14, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY + 15, 17, 11, 19, 22);
        } else if (popup == 9) {
            GameUtil.drawString(graphics, "联网状态", GameConfig.centerX, GameConfig.centerY - 26, 2, 0);
            GameUtil.drawString(graphics, "不圆滑.", GameConfig.centerX, GameConfig.centerY - 8, 2, 0);
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY + 14, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY + 15, 17, 11, 19, 22);
        }
    }

    /**
     * Draws the sell screen: the 7 by 4 inventory grid, the cursor slot's name and description,
     * and the confirmation or amount picker chosen by option.
     */
    void paintSellList(Graphics graphics) {
        paintFrame(graphics);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 8, GameConfig.centerY - 97 + 44, 160, 89, 9730649);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 8, GameConfig.centerY - 97 + 152, 160, 38, 1643533);
        GameUtil.drawImage(graphics, game.loadPngImage("ui/store_6"), GameConfig.centerX - 88 + 55, GameConfig.centerY - 97 + 7, 2);

        for (int item = 0; item < 4; item++) {
            for (int slot = 0; slot < 7; slot++) {
                // Cell colour marks the cursor; empty cells stop after the background.
                GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 17 + slot * 21, GameConfig.centerY - 97 + 48 + item * 21, 16, 18, slot == col && item == row ? 6256595 : 2563358);
                if (GameConfig.inventory[item * 7 + slot][0] <= 0) {
                    continue;
                }
                // itemData[id][8] picks the icon: /10 chooses the sheet, %10 * 18 the x offset;
                // e.g. 23 gives sheet 2, x 54.
                GameUtil.drawRegion(graphics, controller.itemManager.iconImages[GameConfig.itemData[GameConfig.inventory[item * 7 + slot][1]][8] / 10], GameConfig.centerX - 88 + 16 + slot * 21, GameConfig.centerY - 97 + 48 + item * 21, 18, 18, GameConfig.itemData[GameConfig.inventory[item * 7 + slot][1]][8] % 10 * 18, 0);
                if (GameConfig.inventory[item * 7 + slot][2] == 1) {
                    // equipped marker
                    GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 17 - 1 + slot * 21, GameConfig.centerY - 97 + 48 + item * 21, 6, 7, 41, 14);
                }
                // Only stackable items 0 to 12 get their count drawn.
                if (GameConfig.inventory[item * 7 + slot][1] >= 0 && GameConfig.inventory[item * 7 + slot][1] <= 12) {
                    GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], GameConfig.inventory[item * 7 + slot][0], GameConfig.centerX - 88 + 17 + 17 - 1 + slot * 21, GameConfig.centerY - 97 + 48 + 12 + item * 21, 3, 5, 0, 1);
                }
            }
        }

        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 13, GameConfig.centerY - 97 + 136, 32, 14, 1643533);
        GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 13 + 3, GameConfig.centerY - 97 + 136 + 2, 10, 9, 46, 27);
        GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 13 + 17, GameConfig.centerY - 97 + 136 + 2, 12, 10, 19, 33);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 115, GameConfig.centerY - 97 + 136, 48, 14, 1643533);
        GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 115 + 2, GameConfig.centerY - 97 + 136 + 2, 10, 10, 36, 27);
        GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 115 + 16, GameConfig.centerY - 97 + 136 + 2, 30, 8, 19, 52);

        // Name of the cursor slot, then the upgrade count in parentheses when above 0 and the
        // level text, both only for items whose level column is above 0.
        if (GameConfig.inventory[row * 7 + col][0] > 0) {
            String levelText = "";
            String bonusText = "";
            if (GameConfig.itemData[GameConfig.inventory[row * 7 + col][1]][0] > 0) {
                levelText = " 等级" + GameConfig.itemData[GameConfig.inventory[row * 7 + col][1]][0];
                if (GameConfig.inventory[row * 7 + col][3] > 0) {
                    bonusText = "(" + GameConfig.inventory[row * 7 + col][3] + ")";
                }
            }
            GameUtil.drawString(graphics, game.readResourceText("/text/it_name_" + GameConfig.inventory[row * 7 + col][1] + ".txt") + bonusText + levelText, GameConfig.centerX - 88 + 17, GameConfig.centerY - 97 + 155, 0, 16777215);
            // Ids 5 to 8 use paidItemIcons[id - 5], the same icons the paid list shows for
            // positions 1 to 4.
            if (GameConfig.inventory[row * 7 + col][1] > 4 && GameConfig.inventory[row * 7 + col][1] < 9) {
                GameUtil.drawImage(graphics, controller.paidItemIcons[GameConfig.inventory[row * 7 + col][1] - 5], GameConfig.centerX + 60, GameConfig.centerY - 97 + 155, 0);
            }
            // The description comes from game.describeItem, not this class's describeItem.
            GameUtil.drawString(graphics, game.describeItem(row * 7 + col, 3), GameConfig.centerX, GameConfig.centerY - 97 + 172, 2, 16777215);
        }

        // The grid alone is shown at stage 0; stages 1 and 2 draw a dialog on top.
        if (option == 0) {
            return;
        }

        GameUtil.fillRect(graphics, GameConfig.centerX - 60, GameConfig.centerY - 42, 120, 74, 1643533);
        GameUtil.fillRect(graphics, GameConfig.centerX - 58, GameConfig.centerY - 40, 116, 70, 9730649);
        GameUtil.fillRect(graphics, GameConfig.centerX - 56, GameConfig.centerY - 33, 112, 61, 14536121);

        if (option == 1) {
            // Selling pays half the list price, integer-divided; e.g. price 125 gives 62, and with
            // amount 3 the total 186 shows as 1 and 86.
            int half = GameConfig.itemData[GameConfig.inventory[row * 7 + col][1]][7] / 2;
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 53 + 14, GameConfig.centerY - 97 + 72 - 5, 42, 11, 1643533);
            if (half * amount / 100 > 0) {
                GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], half * amount / 100, GameConfig.centerX - 88 + 53 + 27, GameConfig.centerY - 97 + 70 - 5 + 5, 3, 5, 0, 1);
                GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 53 + 29, GameConfig.centerY - 97 + 70 - 5 + 4, 6, 7, 19, 43);
            }
            GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], half * amount % 100, GameConfig.centerX - 88 + 53 + 29 + 16, GameConfig.centerY - 97 + 70 - 5 + 5, 3, 5, 0, 1);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 53 + 29 + 18, GameConfig.centerY - 97 + 70 - 5 + 4, 6, 7, 25, 43);
            // popup is the yes/no cursor of the sell confirmation.
            GameUtil.fillRect(graphics, GameConfig.centerX - 50 + 60 * popup, GameConfig.centerY + 8, 40, 20, 6256595);
            GameUtil.drawString(graphics, "确定卖掉吗", GameConfig.centerX, GameConfig.centerY - 8 - 5, 2, 0);
            GameUtil.drawString(graphics, "是", GameConfig.centerX - 30, GameConfig.centerY + 10, 2, popup == 0 ? 16777215 : 0);
            GameUtil.drawString(graphics, "否", GameConfig.centerX + 30, GameConfig.centerY + 10, 2, popup == 1 ? 16777215 : 0);
        } else if (option == 2) {
            GameUtil.fillRect(graphics, GameConfig.centerX - 60 + 49, GameConfig.centerY - 14, 53, 18, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[3], GameConfig.centerX - 60 + 50, GameConfig.centerY - 14 + 2, 9, 14, 0, 0);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[3], GameConfig.centerX - 60 + 49 + 43, GameConfig.centerY - 14 + 2, 9, 14, 9, 0);
            GameUtil.drawString(graphics, "数量", GameConfig.centerX - 60 + 14 - 2, GameConfig.centerY - 12 - 1, 0, 0);
            GameUtil.drawString(graphics, amount + "", GameConfig.centerX - 60 + 49 + 26, GameConfig.centerY - 12, 2, 16777215);
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY + 14, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY + 15, 17, 11, 19, 22);
        }
    }

    /**
     * Draws the forge screen for both modes: header by state, crafting slots or the disassembly
     * notice, the inventory grid, the cursor item's name and the open dialog.
     */
    void paintCraft(Graphics graphics) {
        paintFrame(graphics);
        if (state == craftMode) {
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 5, GameConfig.centerY - 97 + 32, 166, 7, 14536121);
        }

        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 8, GameConfig.centerY - 97 + 75, 160, 89, 9730649);
        GameUtil.fillRect(graphics, GameConfig.centerX - 90 + 10, GameConfig.centerY - 97 + 169, 160, 21, 1643533);
        // state + 1 picks store_4 for crafting and store_5 for disassembly.
        GameUtil.drawImage(graphics, game.loadPngImage("ui/store_" + (state + 1)), GameConfig.centerX - 88 + 55, GameConfig.centerY - 97 + 7, 2);

        if (state == craftMode) {
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 10, GameConfig.centerY - 97 + 33, 156, 18, 0);
            // The prompt follows the step: choose equipment while selected is 126, then choose
            // powder while material is 126.
            if (selected == 126) {
                GameUtil.drawString(graphics, "选择要制作的装备", GameConfig.centerX, GameConfig.centerY - 97 + 34, 2, 16777215);
            } else if (material == 126) {
                GameUtil.drawString(graphics, "选择制作粉末", GameConfig.centerX, GameConfig.centerY - 97 + 34, 2, 16777215);
            }

            // Equipment box; the icon appears once selected is set.
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 17 + 39 - 5, GameConfig.centerY - 97 + 44 + 7, 20, 22, 0);
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 18 + 39 - 5, GameConfig.centerY - 97 + 45 + 7, 18, 20, 12562847);
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 19 + 39 - 5, GameConfig.centerY - 97 + 46 + 7, 16, 18, 2563358);
            if (selected != 126) {
                GameUtil.drawRegion(graphics, controller.itemManager.iconImages[GameConfig.itemData[GameConfig.inventory[selected][1]][8] / 10], GameConfig.centerX - 88 + 19 + 39 - 5, GameConfig.centerY - 97 + 46 + 7, 18, 18, GameConfig.itemData[GameConfig.inventory[selected][1]][8] % 10 * 18, 0);
            }

            // The two bars form a plus sign between the equipment box and the assistant box.
            graphics.setColor(1643533);
            graphics.fillRect(GameConfig.centerX - 88 + 48 + 39, GameConfig.centerY - 97 + 51 + 7, 2, 8);
            graphics.fillRect(GameConfig.centerX - 88 + 45 + 39, GameConfig.centerY - 97 + 54 + 7, 8, 2);

            // Assistant box, filled once an item-9 slot has been picked.
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 61 + 39 + 5, GameConfig.centerY - 97 + 44 + 7, 20, 22, 0);
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 62 + 39 + 5, GameConfig.centerY - 97 + 45 + 7, 18, 20, 13636121);
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 63 + 39 + 5, GameConfig.centerY - 97 + 46 + 7, 16, 18, 2563358);
            if (assistant != 99) {
                GameUtil.drawRegion(graphics, controller.itemManager.iconImages[GameConfig.itemData[GameConfig.inventory[assistant][1]][8] / 10], GameConfig.centerX - 88 + 63 + 39 + 5, GameConfig.centerY - 97 + 46 + 7, 18, 18, GameConfig.itemData[GameConfig.inventory[assistant][1]][8] % 10 * 18, 0);
            }
        } else {
            // Disassembly shows a two-line notice instead of the slots.
            GameUtil.drawString(graphics, "拆解装备不能", GameConfig.centerX, GameConfig.centerY - 97 + 40 - 2, 2, 0);
            GameUtil.drawString(graphics, "拿回用过的粉末", GameConfig.centerX, GameConfig.centerY - 97 + 40 + 15 + 1, 2, 0);
        }

        for (int item = 0; item < 4; item++) {
            for (int slot = 0; slot < 7; slot++) {
                // Same grid as the sell screen, drawn 31 pixels lower to leave room for the slots
                // above.
                GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 17 + slot * 21, GameConfig.centerY - 97 + 79 + item * 21, 16, 18, slot == col && item == row ? 6256595 : 2563358);
                if (GameConfig.inventory[item * 7 + slot][0] <= 0) {
                    continue;
                }
                GameUtil.drawRegion(graphics, controller.itemManager.iconImages[GameConfig.itemData[GameConfig.inventory[item * 7 + slot][1]][8] / 10], GameConfig.centerX - 88 + 16 + slot * 21, GameConfig.centerY - 97 + 79 + item * 21, 18, 18, GameConfig.itemData[GameConfig.inventory[item * 7 + slot][1]][8] % 10 * 18, 0);
                if (GameConfig.inventory[item * 7 + slot][2] == 1) {
                    GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 17 - 1 + slot * 21, GameConfig.centerY - 97 + 79 + item * 21, 6, 7, 41, 14);
                }
                if (GameConfig.inventory[item * 7 + slot][1] >= 0 && GameConfig.inventory[item * 7 + slot][1] <= 12) {
                    GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], GameConfig.inventory[item * 7 + slot][0], GameConfig.centerX - 88 + 17 + 17 - 1 + slot * 21, GameConfig.centerY - 97 + 79 + 12 + item * 21, 3, 5, 0, 1);
                }
            }
        }

        if (GameConfig.inventory[row * 7 + col][0] > 0) {
            String levelText = "";
            String bonusText = "";
            if (GameConfig.itemData[GameConfig.inventory[row * 7 + col][1]][0] > 0) {
                levelText = " 等级" + GameConfig.itemData[GameConfig.inventory[row * 7 + col][1]][0];
                if (GameConfig.inventory[row * 7 + col][3] > 0) {
                    bonusText = "(" + GameConfig.inventory[row * 7 + col][3] + ")";
                }
            }
            GameUtil.drawString(graphics, game.readResourceText("/text/it_name_" + GameConfig.inventory[row * 7 + col][1] + ".txt") + bonusText + levelText, GameConfig.centerX - 88 + 17, GameConfig.centerY - 97 + 172, 0, 16777215);
        }

        // Option 1 is the submenu whose highlight follows popup.
        if (option == 1) {
            GameUtil.fillRect(graphics, GameConfig.centerX - 60, GameConfig.centerY - 42, 120, 74, 1643533);
            GameUtil.fillRect(graphics, GameConfig.centerX - 58, GameConfig.centerY - 40, 116, 70, 9730649);
            GameUtil.fillRect(graphics, GameConfig.centerX - 56, GameConfig.centerY - 33, 112, 61, 14536121);
            GameUtil.fillRect(graphics, GameConfig.centerX - 45, GameConfig.centerY - 22 + popup * 20, 90, 22, 6256595);
            GameUtil.drawString(graphics, "选择装备", GameConfig.centerX, GameConfig.centerY - 20, 2, popup == 0 ? 16777215 : 0);
            GameUtil.drawString(graphics, "仔细查看", GameConfig.centerX, GameConfig.centerY, 2, popup == 1 ? 16777215 : 0);
        } else if (option == 2) {
            GameUtil.fillRect(graphics, GameConfig.centerX - 60, GameConfig.centerY - 42, 120, 74, 1643533);
            GameUtil.fillRect(graphics, GameConfig.centerX - 58, GameConfig.centerY - 40, 116, 70, 9730649);
            GameUtil.fillRect(graphics, GameConfig.centerX - 56, GameConfig.centerY - 33, 112, 61, 14536121);
            // Message 0 states the needed powder as upgrade + 1, the same count the grid check and
            // tryCraft use.
            String[][] messages = {{"需要", (GameConfig.inventory[selected][3] + 1) + "个制作粉末."}, {"请选择相应的", "制作粉末"}};
            GameUtil.drawString(graphics, messages[choice][0], GameConfig.centerX, GameConfig.centerY - 26, 2, 0);
            GameUtil.drawString(graphics, messages[choice][1], GameConfig.centerX, GameConfig.centerY - 8, 2, 0);
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY + 14, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY + 15, 17, 11, 19, 22);
        }
    }

    /**
     * Draws the detail view for the cursor slot (row * 7 + col), not for selected; action picks
     * the header and the hints.
     */
    void paintDetail(Graphics graphics) {
        paintFrame(graphics);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 5, GameConfig.centerY - 97 + 37, 166, 153, 14536121);
        graphics.setColor(9730649);
        graphics.drawLine(GameConfig.centerX - 88 + 9, GameConfig.centerY - 97 + 65, GameConfig.centerX - 88 + 9 + 157, GameConfig.centerY - 97 + 65);
        graphics.fillRect(GameConfig.centerX - 88 + 5, GameConfig.centerY - 97 + 64, 3, 3);
        graphics.fillRect(GameConfig.centerX - 88 + 168, GameConfig.centerY - 97 + 64, 3, 3);
        graphics.drawLine(GameConfig.centerX - 88 + 9, GameConfig.centerY - 97 + 172, GameConfig.centerX - 88 + 9 + 157, GameConfig.centerY - 97 + 172);
        graphics.fillRect(GameConfig.centerX - 88 + 5, GameConfig.centerY - 97 + 171, 3, 3);
        graphics.fillRect(GameConfig.centerX - 88 + 168, GameConfig.centerY - 97 + 171, 3, 3);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 14, GameConfig.centerY - 97 + 43, 16, 18, 9730649);

        String suffix = "";
        byte itemId = GameConfig.inventory[row * 7 + col][1];
        GameUtil.drawRegion(graphics, controller.itemManager.iconImages[GameConfig.itemData[itemId][8] / 10], GameConfig.centerX - 88 + 13, GameConfig.centerY - 97 + 43, 18, 18, GameConfig.itemData[itemId][8] % 10 * 18, 0);

        // Stackables show their count; ids 5 to 9 add a label and a wrapped description from
        // item_d_, the rest use item_.
        if (itemId >= 0 && itemId <= 12) {
            GameUtil.drawString(graphics, "x " + GameConfig.inventory[row * 7 + col][0], GameConfig.centerX - 88 + 13 + 18 + 3, GameConfig.centerY - 97 + 47, 0, 0);
            if (itemId >= 5 && itemId <= 9) {
                GameUtil.drawString(graphics, "(收费项目)", GameConfig.centerX - 88 + 20, GameConfig.centerY - 97 + 72, 0, 10951454);
                GameUtil.drawWrappedText(graphics, game.readResourceText("/text/item_d_" + itemId + ".txt"), GameConfig.centerX, GameConfig.centerY - 97 + 92, 2, 0, 14, 18);
            } else {
                GameUtil.drawString(graphics, game.readResourceText("/text/item_" + itemId + ".txt"), GameConfig.centerX, GameConfig.centerY - 97 + 75 + 20, 2, 0);
            }
        } else {
            // Equipment shows its upgrade count after the name.
            if (GameConfig.inventory[row * 7 + col][3] > 0) {
                suffix = "(" + GameConfig.inventory[row * 7 + col][3] + ")";
            }
            String label = "";
            int statCol = 0;
            int statRow = 0;
            // Stats 1 to 6 combine the base itemData[id][s] with the slot's bonus
            // inventory[slot][3 + s], shown when either is above 0; e.g. base 10 with bonus 3
            // shows 13.
            for (int statIndex = 1; statIndex < 7; statIndex++) {
                if (GameConfig.itemData[itemId][statIndex] > 0 || GameConfig.inventory[row * 7 + col][3 + statIndex] > 0) {
                    int statValue = GameConfig.itemData[itemId][statIndex] + GameConfig.inventory[row * 7 + col][3 + statIndex];
                    switch (statIndex) {
                        case 1:
                            label = "攻";
                            break;
                        case 2:
                            label = "命中";
                            break;
                        case 3:
                            label = "致命";
                            break;
                        case 4:
                            label = "防";
                            break;
                        case 5:
                            label = "体";
                            break;
                        case 6:
                            label = "行动";
                            break;
                    }
                    GameUtil.drawString(graphics, label + statValue, GameConfig.centerX - 88 + 17 + 8 + statCol * 70, GameConfig.centerY - 97 + 71 + statRow * 20, 0, 0);
                    if (++statCol > 1) {
                        statCol = 0;
                        statRow += 1;
                    }
                }
            }
        }

        // Level badge, drawn when the level column is not 0.
        if (GameConfig.itemData[itemId][0] != 0) {
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 36, GameConfig.centerY - 97 + 47, 23, 7, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 36 + 3, GameConfig.centerY - 97 + 48, 7, 5, 42, 37);
            GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], GameConfig.itemData[itemId][0], GameConfig.centerX - 88 + 36 + 19, GameConfig.centerY - 97 + 48, 3, 5, 0, 1);
        }

        GameUtil.drawString(graphics, game.readResourceText("/text/it_name_" + itemId + ".txt") + suffix, GameConfig.centerX - 88 + 36 + 30, GameConfig.centerY - 97 + 47, 0, 0);

        if (action == sellMode) {
            GameUtil.drawImage(graphics, game.loadPngImage("ui/store_6"), GameConfig.centerX - 88 + 55, GameConfig.centerY - 97 + 7, 2);
            // The sell hint appears only for unequipped items, matching the test in handleKey.
            if (GameConfig.inventory[row * 7 + col][2] == 0) {
                GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 10, GameConfig.centerY - 97 + 175, 32, 14, 1643533);
                GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 12, GameConfig.centerY - 97 + 177, 10, 9, 46, 27);
                GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 12 + 12, GameConfig.centerY - 97 + 177, 16, 8, 50, 15);
            }
        } else if (action == craftMode) {
            GameUtil.drawImage(graphics, game.loadPngImage("ui/store_4"), GameConfig.centerX - 88 + 55, GameConfig.centerY - 97 + 7, 2);
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 10, GameConfig.centerY - 97 + 175, 32, 14, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 12, GameConfig.centerY - 97 + 177, 10, 9, 46, 27);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 12 + 12, GameConfig.centerY - 97 + 177, 14, 9, 49, 45);
        } else if (action == disassembleMode) {
            GameUtil.drawImage(graphics, game.loadPngImage("ui/store_5"), GameConfig.centerX - 88 + 55, GameConfig.centerY - 97 + 7, 2);
            GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 10, GameConfig.centerY - 97 + 175, 32, 14, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 12, GameConfig.centerY - 97 + 177, 10, 9, 46, 27);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 12 + 12, GameConfig.centerY - 97 + 177, 14, 9, 49, 45);
        }

        GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY - 97 + 175, 21, 13, 1643533);
        GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY - 97 + 176, 17, 11, 19, 22);
    }

    /**
     * Draws the confirmation, animation and outcome of a craft or disassembly; action picks the
     * header and texts, and option the stage.
     */
    void paintProgress(Graphics graphics) {
        paintFrame(graphics);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 5, GameConfig.centerY - 97 + 37, 166, 153, 14536121);
        GameUtil.drawImage(graphics, game.loadPngImage("ui/store_" + (action + 1)), GameConfig.centerX - 88 + 55, GameConfig.centerY - 97 + 7, 2);
        graphics.setColor(9730649);
        graphics.drawLine(GameConfig.centerX - 88 + 9, GameConfig.centerY - 97 + 65, GameConfig.centerX - 88 + 9 + 157, GameConfig.centerY - 97 + 65);
        graphics.fillRect(GameConfig.centerX - 88 + 5, GameConfig.centerY - 97 + 64, 3, 3);
        graphics.fillRect(GameConfig.centerX - 88 + 168, GameConfig.centerY - 97 + 64, 3, 3);
        graphics.drawLine(GameConfig.centerX - 88 + 9, GameConfig.centerY - 97 + 127, GameConfig.centerX - 88 + 9 + 157, GameConfig.centerY - 97 + 127);
        graphics.fillRect(GameConfig.centerX - 88 + 5, GameConfig.centerY - 97 + 126, 3, 3);
        graphics.fillRect(GameConfig.centerX - 88 + 168, GameConfig.centerY - 97 + 126, 3, 3);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 14, GameConfig.centerY - 97 + 43, 16, 18, 9730649);

        // Options 4 and 5 skip the equipment info because tryDisassemble also removes the
        // equipment before option 5.
        if (option != 4 && option != 5) {
            byte itemId = GameConfig.inventory[selected][1];
            String suffix = "";
            GameUtil.drawRegion(graphics, controller.itemManager.iconImages[GameConfig.itemData[itemId][8] / 10], GameConfig.centerX - 88 + 13, GameConfig.centerY - 97 + 43, 18, 18, GameConfig.itemData[itemId][8] % 10 * 18, 0);
            if (GameConfig.itemData[itemId][0] != 0) {
                GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 36, GameConfig.centerY - 97 + 47, 23, 7, 1643533);
                GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 36 + 3, GameConfig.centerY - 97 + 48, 7, 5, 42, 37);
                GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], GameConfig.itemData[itemId][0], GameConfig.centerX - 88 + 36 + 19, GameConfig.centerY - 97 + 48, 3, 5, 0, 1);
            }

            if (GameConfig.inventory[selected][3] > 0) {
                suffix = "(" + GameConfig.inventory[selected][3] + ")";
            }
            GameUtil.drawString(graphics, game.readResourceText("/text/it_name_" + itemId + ".txt") + suffix, GameConfig.centerX - 88 + 36 + 30, GameConfig.centerY - 97 + 47 - 3, 0, 0);

            String label = "";
            int statCol = 0;
            int statRow = 0;
            for (int statIndex = 1; statIndex < 7; statIndex++) {
                if (GameConfig.itemData[itemId][statIndex] > 0 || GameConfig.inventory[selected][3 + statIndex] > 0) {
                    int statValue = GameConfig.itemData[itemId][statIndex] + GameConfig.inventory[selected][3 + statIndex];
                    switch (statIndex) {
                        case 1:
                            label = "攻";
                            break;
                        case 2:
                            label = "命中";
                            break;
                        case 3:
                            label = "致命";
                            break;
                        case 4:
                            label = "防";
                            break;
                        case 5:
                            label = "体";
                            break;
                        case 6:
                            label = "行动";
                            break;
                    }
                    GameUtil.drawString(graphics, label + statValue, GameConfig.centerX - 88 + 17 + 8 + statCol * 70, GameConfig.centerY - 97 + 71 + statRow * 20, 0, 0);
                    if (++statCol > 1) {
                        statCol = 0;
                        statRow += 1;
                    }
                }
            }
        }

        if (option == 0) {
            if (action == craftMode) {
                // The assistant icon sits at the right of the header line when one is chosen.
                if (assistant != 99) {
                    GameUtil.drawRegion(graphics, controller.itemManager.iconImages[GameConfig.itemData[GameConfig.inventory[assistant][1]][8] / 10], GameConfig.centerX + 88 - 25, GameConfig.centerY - 97 + 43, 18, 18, GameConfig.itemData[GameConfig.inventory[assistant][1]][8] % 10 * 18, 0);
                }
                // Shows the powder, the upgrade + 1 to be used up and the cost (upgrade + 1) * 90;
                // e.g. upgrade 0 shows only 90, upgrade 3 gives 360, drawn as 3 and 60.
                GameUtil.drawRegion(graphics, controller.itemManager.iconImages[GameConfig.itemData[GameConfig.inventory[material][1]][8] / 10], GameConfig.centerX - 88 + 13 + 66, GameConfig.centerY - 97 + 132, 18, 18, GameConfig.itemData[GameConfig.inventory[material][1]][8] % 10 * 18, 0);
                GameUtil.drawString(graphics, (GameConfig.inventory[selected][3] + 1) + "个消耗", GameConfig.centerX - 88 + 13 + 66 + 21, GameConfig.centerY - 97 + 132 + 3, 0, 0);
                GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 13, GameConfig.centerY - 97 + 136, 56, 11, 1643533);
                GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 14, GameConfig.centerY - 97 + 136 + 4, 6, 6, 44, 21);
                if ((GameConfig.inventory[selected][3] + 1) * 90 > 99) {
                    GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], (GameConfig.inventory[selected][3] + 1) * 90 / 100, GameConfig.centerX - 88 + 14 + 27, GameConfig.centerY - 97 + 136 + 3, 3, 5, 0, 1);
                    GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 14 + 29, GameConfig.centerY - 97 + 136 + 2, 6, 7, 19, 43);
                }
                GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], (GameConfig.inventory[selected][3] + 1) * 90 % 100, GameConfig.centerX - 88 + 14 + 29 + 16, GameConfig.centerY - 97 + 136 + 3, 3, 5, 0, 1);
                GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 14 + 29 + 18, GameConfig.centerY - 97 + 136 + 2, 6, 7, 25, 43);
                GameUtil.drawString(graphics, "确定要制作装备？？", GameConfig.centerX, GameConfig.centerY - 97 + 132 + 25, 2, 0);
            } else {
                // Disassembly shows a fixed 50 in the smaller unit, the amount tryDisassemble
                // takes on success.
                GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 13, GameConfig.centerY - 97 + 136, 56, 11, 1643533);
                GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 14, GameConfig.centerY - 97 + 136 + 4, 6, 6, 44, 21);
                GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], 50, GameConfig.centerX - 88 + 14 + 29 + 16, GameConfig.centerY - 97 + 136 + 3, 3, 5, 0, 1);
                GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 14 + 29 + 18, GameConfig.centerY - 97 + 136 + 2, 6, 7, 25, 43);
                GameUtil.drawString(graphics, "确定要拆解装备？", GameConfig.centerX, GameConfig.centerY - 97 + 132 + 25, 2, 0);
            }
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY - 97 + 175, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY - 97 + 176, 17, 11, 19, 22);
        } else if (option == 1) {
            // Money message drawn 50 pixels below the usual dialog position.
            GameUtil.fillRect(graphics, GameConfig.centerX - 60, GameConfig.centerY - 42 + 50, 120, 74, 1643533);
            GameUtil.fillRect(graphics, GameConfig.centerX - 58, GameConfig.centerY - 40 + 50, 116, 70, 9730649);
            GameUtil.fillRect(graphics, GameConfig.centerX - 56, GameConfig.centerY - 33 + 50, 112, 61, 14536121);
            GameUtil.drawString(graphics, "费用", GameConfig.centerX, GameConfig.centerY - 26 + 50, 2, 0);
            GameUtil.drawString(graphics, "不够.", GameConfig.centerX, GameConfig.centerY - 8 + 50, 2, 0);
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY + 14 + 50, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY + 15 + 50, 17, 11, 19, 22);
        } else if (option == 2) {
            GameUtil.fillRect(graphics, GameConfig.centerX - 70, GameConfig.centerY - 42, 140, 84, 1643533);
            GameUtil.fillRect(graphics, GameConfig.centerX - 68, GameConfig.centerY - 40, 136, 80, 9730649);
            GameUtil.fillRect(graphics, GameConfig.centerX - 66, GameConfig.centerY - 33, 132, 71, 14536121);
            if (action == craftMode) {
                GameUtil.drawString(graphics, "制作中..", GameConfig.centerX - 66 + 40, GameConfig.centerY - 33 + 20, 2, 0);
            } else if (action == disassembleMode) {
                GameUtil.drawString(graphics, "拆解中..", GameConfig.centerX - 66 + 40, GameConfig.centerY - 33 + 20, 2, 0);
            }

            // Bar width is 53 * tick / 20; e.g. tick 10 gives 26 pixels over a 55-pixel black
            // track.
            graphics.setColor(0);
            graphics.fillRect(GameConfig.centerX - 66 + 13, GameConfig.centerY - 33 + 40, 55, 8);
            graphics.setColor(10885661);
            graphics.fillRect(GameConfig.centerX - 65 + 13, GameConfig.centerY - 32 + 40, 53 * tick / 20, 6);
            GameUtil.drawImage(graphics, game.loadPngImage("ui/temp_1"), GameConfig.centerX + 29, GameConfig.centerY - 33 + 44, 2);
            // The effect flips frames: image 13 when tick is a multiple of 4, image 12 otherwise.
            GameUtil.drawImage(graphics, tick % 4 == 0 ? controller.effectImages[13] : controller.effectImages[12], GameConfig.centerX + 38, GameConfig.centerY - 33 + 14, 2);
        } else if (option == 3) {
            GameUtil.drawString(graphics, "制作成功", GameConfig.centerX, GameConfig.centerY - 97 + 132, 2, 0);
            GameUtil.drawString(graphics, "装备升级", GameConfig.centerX, GameConfig.centerY - 97 + 132 + 20, 2, 0);
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY - 97 + 175, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY - 97 + 176, 17, 11, 19, 22);
        } else if (option == 4) {
            if (action == craftMode) {
                GameUtil.drawString(graphics, "制作失败", GameConfig.centerX, GameConfig.centerY - 97 + 132, 2, 0);
                GameUtil.drawString(graphics, "装备破损", GameConfig.centerX, GameConfig.centerY - 97 + 132 + 20, 2, 0);
            } else {
                GameUtil.drawString(graphics, "拆解失败", GameConfig.centerX, GameConfig.centerY - 97 + 132, 2, 0);
                GameUtil.drawString(graphics, "装备破损", GameConfig.centerX, GameConfig.centerY - 97 + 132 + 20, 2, 0);
            }
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY - 97 + 175, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY - 97 + 176, 17, 11, 19, 22);
        } else if (option == 5) {
            // Here material holds the powder item id (10, 11 or 12) set by tryDisassemble, used as
            // an itemData index rather than a slot, and choice holds the count.
            switch (material) {
                case 10:
                    GameUtil.drawRegion(graphics, controller.itemManager.iconImages[GameConfig.itemData[material][8] / 10], GameConfig.centerX - 88 + 13, GameConfig.centerY - 55, 18, 18, GameConfig.itemData[material][8] % 10 * 18, 0);
                    GameUtil.drawString(graphics, "获得" + choice + "个武器制炼粉", GameConfig.centerX, GameConfig.centerY - 97 + 132 + 1, 2, 0);
                    break;
                case 11:
                    GameUtil.drawRegion(graphics, controller.itemManager.iconImages[GameConfig.itemData[material][8] / 10], GameConfig.centerX - 88 + 13, GameConfig.centerY - 55, 18, 18, GameConfig.itemData[material][8] % 10 * 18, 0);
                    GameUtil.drawString(graphics, "获得" + choice + "个防具锻造粉", GameConfig.centerX, GameConfig.centerY - 97 + 132 + 1, 2, 0);
                    break;
                case 12:
                    GameUtil.drawRegion(graphics, controller.itemManager.iconImages[GameConfig.itemData[material][8] / 10], GameConfig.centerX - 88 + 13, GameConfig.centerY - 55, 18, 18, GameConfig.itemData[material][8] % 10 * 18, 0);
                    GameUtil.drawString(graphics, "获得" + choice + "个饰物锻造粉", GameConfig.centerX, GameConfig.centerY - 97 + 132 + 1, 2, 0);
                    break;
            }
            GameUtil.drawString(graphics, "装备拆解成功", GameConfig.centerX, GameConfig.centerY - 97 + 132 + 20, 2, 0);
            GameUtil.fillRect(graphics, GameConfig.centerX - 10, GameConfig.centerY - 97 + 175, 21, 13, 1643533);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 8, GameConfig.centerY - 97 + 176, 17, 11, 19, 22);
        }
    }

    /**
     * Draws the shared frame: header tab, body panels, footer bar and the money display at the top
     * right.
     */
    void paintFrame(Graphics graphics) {
        graphics.setColor(1643533);
        graphics.fillRoundRect(GameConfig.centerX - 88, GameConfig.centerY - 97, 176, 194, 8, 8);
        graphics.setColor(14536121);
        graphics.fillRoundRect(GameConfig.centerX - 88 + 2, GameConfig.centerY - 97 + 2, 107, 26, 8, 8);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 3, GameConfig.centerY - 97 + 19, 170, 9, 14536121);
        graphics.setColor(10781788);
        graphics.fillRoundRect(GameConfig.centerX - 88 + 2 + 2, GameConfig.centerY - 97 + 2 + 2, 103, 22, 8, 8);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 2 + 3, GameConfig.centerY - 97 + 21, 166, 5, 10781788);
        graphics.setColor(9730649);
        graphics.fillRoundRect(GameConfig.centerX - 88 + 2, GameConfig.centerY - 97 + 169, 172, 23, 8, 8);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 3, GameConfig.centerY - 97 + 31, 170, 154, 9730649);
        GameUtil.fillRect(graphics, GameConfig.centerX - 88 + 5, GameConfig.centerY - 97 + 37, 166, 153, 14536121);

        // money display, capped at 99999.99
        GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 116, GameConfig.centerY - 97 + 2 + 9, 6, 6, 44, 21);
        // Above 9999999 both parts are fixed at their largest values.
        if (GameConfig.money > 9999999) {
            GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], 99999, GameConfig.centerX - 88 + 116 + 27, GameConfig.centerY - 97 + 1 + 9, 3, 5, 0, 1);
            GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 116 + 29, GameConfig.centerY - 97 + 9, 6, 7, 19, 43);
            GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], 99, GameConfig.centerX - 88 + 116 + 29 + 16, GameConfig.centerY - 97 + 1 + 9, 3, 5, 0, 1);
        } else {
            // Money splits like prices; e.g. 12345 shows as 123 and 45, and the larger part is
            // left out up to 99.
            if (GameConfig.money > 99) {
                GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], GameConfig.money / 100, GameConfig.centerX - 88 + 116 + 27, GameConfig.centerY - 97 + 1 + 9, 3, 5, 0, 1);
                GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 116 + 29, GameConfig.centerY - 97 + 9, 6, 7, 19, 43);
            }
            GameUtil.drawNumber(graphics, controller.itemManager.digitImages[3], GameConfig.money % 100, GameConfig.centerX - 88 + 116 + 29 + 16, GameConfig.centerY - 97 + 1 + 9, 3, 5, 0, 1);
        }
        GameUtil.drawRegion(graphics, controller.itemManager.uiImages[5], GameConfig.centerX - 88 + 116 + 29 + 18, GameConfig.centerY - 97 + 9, 6, 7, 25, 43);
    }

    /**
     * Sets itemBase and itemCount for a store and tab; any other store or tab leaves them
     * unchanged.
     */
    void setRange(int group, int tab) {
        switch (group) {
            case 9:
                switch (tab) {
                    case 0:
                        // Store 9 covers ids 13 to 64: tab 0 holds 12 items (13 to 24), the others
                        // 10 each.
                        itemBase = 13;
                        itemCount = 12;
                        break;
                    case 1:
                        itemBase = 25;
                        itemCount = 10;
                        break;
                    case 2:
                        itemBase = 35;
                        itemCount = 10;
                        break;
                    case 3:
                        itemBase = 45;
                        itemCount = 10;
                        break;
                    case 4:
                        itemBase = 55;
                        itemCount = 10;
                        break;
                }
                break;
            case 10:
                switch (tab) {
                    case 0:
                        // Store 10 covers ids 65 to 114 in five tabs of 10.
                        itemBase = 65;
                        itemCount = 10;
                        break;
                    case 1:
                        itemBase = 75;
                        itemCount = 10;
                        break;
                    case 2:
                        itemBase = 85;
                        itemCount = 10;
                        break;
                    case 3:
                        itemBase = 95;
                        itemCount = 10;
                        break;
                    case 4:
                        itemBase = 105;
                        itemCount = 10;
                        break;
                }
                break;
            case 11:
                switch (tab) {
                    case 0:
                        // Store 11 tab 0 lists items 0 to 4; tab 1 takes its names from
                        // paidItemNames and uses only the count 9 for scrolling.
                        itemBase = 0;
                        itemCount = 5;
                        break;
                    case 1:
                        itemBase = 0;
                        itemCount = 9;
                        break;
                }
                break;
        }
    }

    /**
     * Builds the bottom text of the stock list: ids 0 to 12 read a text file, other ids join each
     * stat above 0 as label and value with a trailing space, e.g. attack 12 and hit 3 give the two
     * labels with 12 and 3.
     */
    String describeItem(int itemId) {
        String text = "";
        if (itemId >= 0 && itemId <= 12) {
            text = game.readResourceText("/text/item_" + itemId + ".txt");
        } else {
            for (int statIndex = 1; statIndex < 7; statIndex++) {
                if (GameConfig.itemData[itemId][statIndex] > 0) {
                    short value = GameConfig.itemData[itemId][statIndex];
                    switch (statIndex) {
                        case 1:
                            text += "攻";
                            break;
                        case 2:
                            text += "命中";
                            break;
                        case 3:
                            text += "致命";
                            break;
                        case 4:
                            text += "防";
                            break;
                        case 5:
                            text += "体";
                            break;
                        case 6:
                            text += "行动";
                            break;
                    }
                    text = text + value + " ";
                }
            }
        }
        return text;
    }

    /**
     * Resolves a craft: takes the fee, rolls against a chance set by the upgrade count, raises
     * stats and upgrade count on success, and always uses up powder; on failure one of the
     * equipment is removed. Returns whether it succeeded.
     */
    boolean tryCraft() {
        boolean success = false;
        // Fee (upgrade + 1) * 90 is taken before the roll, so it is paid on failure too.
        GameConfig.money -= (GameConfig.inventory[selected][3] + 1) * 90;

        int chance = 0;
        // Chance is 90 - 10 * upgrade down to 10 at upgrade 8 and stays 10 beyond; e.g. upgrade 3
        // gives 60.
        if (GameConfig.inventory[selected][3] > 8) {
            chance = 10;
        } else {
            chance = 90 - GameConfig.inventory[selected][3] * 10;
        }

        // An assistant adds 20, e.g. 30 instead of 10 at upgrade 8.
        if (assistant != 99) {
            chance += 20;
        }

        // GameUtil.random(100) must come under chance to succeed.
        if (GameUtil.random(100) < chance) {
            // Powder 10 adds 3 to bonus column 4 (stat 1), powder 11 adds 1 to column 7 (stat 4),
            // powder 12 picks column 4 to 9 by GameUtil.random(6).
            if (GameConfig.inventory[material][1] == 10) {
                GameConfig.inventory[selected][4] += 3;
            } else if (GameConfig.inventory[material][1] == 11) {
                GameConfig.inventory[selected][7] += 1;
            } else if (GameConfig.inventory[material][1] == 12) {
                int statPick = 4 + GameUtil.random(6);
                int statGain = 0;
                // Columns 4 to 7 gain 2, column 8 gains 5 and column 9 gains 3.
                switch (statPick) {
                    case 4:
                        statGain = 2;
                        break;
                    case 5:
                        statGain = 2;
                        break;
                    case 6:
                        statGain = 2;
                        break;
                    case 7:
                        statGain = 2;
                        break;
                    case 8:
                        statGain = 5;
                        break;
                    case 9:
                        statGain = 3;
                        break;
                }
                GameConfig.inventory[selected][statPick] += statGain;
            }

            // The upgrade count rises before the powder is taken, so the removal below takes the
            // new count, equal to old upgrade + 1.
            GameConfig.inventory[selected][3] += 1;

            // the equipment slot moves down when the used-up powder slot before it is removed
            int shift = 0;
            // Tests with the new count whether the powder stack empties; e.g. 3 powder at new
            // upgrade 3 leaves 0, and with equipment in slot 10 and powder in slot 4, selected
            // becomes 9.
            if (GameConfig.inventory[material][0] - GameConfig.inventory[selected][3] < 1 && selected > material) {
                shift = 1;
            }
            // The assistant's slot moves down the same way, so update removes the assistant.
            if (GameConfig.inventory[material][0] - GameConfig.inventory[selected][3] < 1 && assistant != 99 && assistant > material) {
                assistant -= 1;
            }
            // The index fixes are decided before this call because afterwards the powder slot may
            // hold a different item.
            controller.itemManager.removeItem(material, GameConfig.inventory[selected][3], false);
            if (shift != 0) {
                selected -= 1;
            }
            success = true;
        } else {
            // On failure the upgrade count is unchanged, so old upgrade + 1 is used up, the same
            // number a success takes.
            int shift = 0;
            if (GameConfig.inventory[material][0] - (GameConfig.inventory[selected][3] + 1) < 1 && selected > material) {
                shift = 1;
            }
            if (GameConfig.inventory[material][0] - (GameConfig.inventory[selected][3] + 1) < 1 && assistant != 99 && assistant > material) {
                assistant -= 1;
            }
            // selected is lowered only after the removal, as the shift test needs the slot
            // contents from before.
            controller.itemManager.removeItem(material, GameConfig.inventory[selected][3] + 1, false);
            if (shift != 0) {
                selected -= 1;
            }
            // A failed craft removes one of the equipment, so paintProgress stops drawing its data
            // for option 4. An emptied equipment slot moves the assistant's down as well.
            if (GameConfig.inventory[selected][0] - 1 < 1 && assistant != 99 && assistant > selected) {
                assistant -= 1;
            }
            controller.itemManager.removeItem(selected, 1, false);
        }
        return success;
    }

    /**
     * Resolves a disassembly: rolls by the equipment's level column, removes the equipment either
     * way, and on success takes 50 and adds the matching powder; material and choice are left for
     * paintProgress to show.
     */
    boolean tryDisassemble() {
        boolean found = false;
        // Level bands: under 10 succeeds when GameUtil.random(10) is under 4 and gives 1 powder,
        // under 20 under 5 for 2 + random(2), under 30 under 6 for 3 + random(3), otherwise under
        // 7 for 4 + random(4).
        if (GameConfig.itemData[GameConfig.inventory[selected][1]][0] < 10) {
            if (GameUtil.random(10) < 4) {
                choice = 1;
                found = true;
            }
        } else if (GameConfig.itemData[GameConfig.inventory[selected][1]][0] < 20) {
            if (GameUtil.random(10) < 5) {
                // e.g. random(2) returning 1 gives 3 powder.
                choice = 2 + GameUtil.random(2);
                found = true;
            }
        } else if (GameConfig.itemData[GameConfig.inventory[selected][1]][0] < 30) {
            if (GameUtil.random(10) < 6) {
                choice = 3 + GameUtil.random(3);
                found = true;
            }
        } else if (GameUtil.random(10) < 7) {
            choice = 4 + GameUtil.random(4);
            found = true;
        }

        if (found) {
            // The powder type follows the same id ranges the crafting check uses (13 to 34, 35 to
            // 64, 65 to 114), read before the equipment is removed because its slot may change
            // afterwards.
            if (GameConfig.inventory[selected][1] >= 13 && GameConfig.inventory[selected][1] <= 34) {
                material = 10;
            } else if (GameConfig.inventory[selected][1] >= 35 && GameConfig.inventory[selected][1] <= 64) {
                material = 11;
            } else if (GameConfig.inventory[selected][1] >= 65 && GameConfig.inventory[selected][1] <= 114) {
                material = 12;
            }
            // The 50 fee is taken only on success; a failed roll still removes the equipment.
            GameConfig.money -= 50;
            controller.itemManager.removeItem(selected, 1, false);
            // Here material holds an item id, not a slot, until progressMode resets it to 126.
            controller.addItem(material, choice, false, false, null);
        } else {
            // choice is cleared so no stale powder count remains after a failure.
            choice = 0;
            controller.itemManager.removeItem(selected, 1, false);
        }
        return found;
    }
}
