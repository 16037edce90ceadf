/**
 * Battle state for one unit. Slot 0 of each four-int array holds the total and slots 1 to 3 hold
 * the three lines, all scaled by 10. counts comes from unitIndex's row. maxCounts and liveCounts
 * come from attackerIndex's row, or are rolled when attackerIndex is 99.
 */
public class Squad {
	/**
	 * Attacker line index 0 to 2, read at slot attackLine + 1 of the line arrays; 99 means none
	 * picked, and resolveRound treats 3 and 4 as special attacks.
	 */
	byte attackLine;
	/**
	 * Defender line index 0 to 2, read at slot defendLine + 1; 99 means none picked.
	 */
	byte defendLine;

	byte reserve;
	byte unitIndex;
	byte attackerIndex;

	/**
	 * Written only by the constructor, as a copy of the starting counts.
	 */
	int[] initialCounts = new int[4];
	int[] maxCounts = new int[4];
	int[] counts = new int[4];

	int[] liveCounts = new int[4]; //储存剩余兵力数

	public Squad(byte unitIndex, byte attackerIndex) {
		this.unitIndex = unitIndex;
		this.attackerIndex = attackerIndex;

		// A row whose columns 1 to 3 hold 4, 3 and 2 gives counts of 90, 40, 30 and 20.
		counts[0] = (GameConfig.unitStats[unitIndex][1] +
					 GameConfig.unitStats[unitIndex][2] +
					 GameConfig.unitStats[unitIndex][3]) * 10;
		initialCounts[0] = counts[0];

		counts[1] = GameConfig.unitStats[unitIndex][1] * 10;
		initialCounts[1] = counts[1];

		counts[2] = GameConfig.unitStats[unitIndex][2] * 10;
		initialCounts[2] = counts[2];

		counts[3] = GameConfig.unitStats[unitIndex][3] * 10;
		initialCounts[3] = counts[3];

		// attackerIndex 99 rolls a random force from unitStats[unitIndex][0]. A zero there returns
		// early and leaves maxCounts and liveCounts all zero, which writeBack reads as
		// liveCounts[0] == 0.
		if (attackerIndex == 99) {
			if (GameConfig.unitStats[unitIndex][0] == 0) {
				return;
			}

			// The total is half of column 0 plus random(half + 1), times 10; column 0 of 10 gives
			// (5 + random(6)) * 10.
			maxCounts[0] = (GameConfig.unitStats[unitIndex][0] / 2 +
							GameUtil.random(GameConfig.unitStats[unitIndex][0] / 2 +
											1)) * 10;
			liveCounts[0] = maxCounts[0];

			maxCounts[1] = (1 + GameUtil.random(liveCounts[0] / 10 / 2)) * 10;
			liveCounts[1] = maxCounts[1];

			maxCounts[2] = GameUtil.random(liveCounts[0] / 10 - liveCounts[1] / 10) * 10;
			liveCounts[2] = maxCounts[2];

			maxCounts[3] = (liveCounts[0] / 10 - liveCounts[1] / 10 - liveCounts[2] / 10) * 10;
			liveCounts[3] = maxCounts[3];
		} else {
			// Here maxCounts[0] comes from column 0 of attackerIndex's row, not from the sum of
			// columns 1 to 3.
			maxCounts[0] = GameConfig.unitStats[attackerIndex][0] * 10;
			liveCounts[0] = maxCounts[0];

			maxCounts[1] = GameConfig.unitStats[attackerIndex][1] * 10;
			liveCounts[1] = maxCounts[1];

			maxCounts[2] = GameConfig.unitStats[attackerIndex][2] * 10;
			liveCounts[2] = maxCounts[2];

			maxCounts[3] = GameConfig.unitStats[attackerIndex][3] * 10;
			liveCounts[3] = maxCounts[3];
		}
	} //Squad()

	/**
	 * Picks which attacker line fights which defender line in the next round. When random(2)
	 * returns 0, pairFrontLines runs first, otherwise pairBackLines does. The other rule runs only
	 * if the first leaves a side at 99, and a fixed preference list backs both up.
	 */
	void choosePairing(int[] attackerLines, int[] defenderLines) {
		// 99 marks the pairing as unset, so each call starts fresh and the checks below can see
		// whether a rule picked anything.
		attackLine = defendLine = 99;
		
		if(GameUtil.random(2) == 0) {
			//总体思路是,尽量比较各自战线间兵力关系;
			pairFrontLines(attackerLines, defenderLines);

			if (attackLine == 99 || defendLine == 99) {
				pairBackLines(attackerLines, defenderLines);
			}
		} else {
			pairBackLines(attackerLines, defenderLines);

			if (attackLine == 99 || defendLine == 99) {
				pairFrontLines(attackerLines, defenderLines);
			}
		}

		// The list tries the attacker's 3:7 favorable pairings first, then equal lines, then the
		// unfavorable ones. Its nine cases cover every pair of lines, so both stay 99 only when
		// one side has no line above zero.
		if (attackLine == 99 || defendLine == 99) {
			if (defenderLines[1] > 0 && attackerLines[3] > 0) {
				attackLine = 2;
				defendLine = 0;
			} else if (defenderLines[2] > 0 && attackerLines[1] > 0) {
				attackLine = 0;
				defendLine = 1;
			} else if (defenderLines[3] > 0 && attackerLines[2] > 0) {
				attackLine = 1;
				defendLine = 2;
			} else if (defenderLines[1] > 0 && attackerLines[1] > 0) {
				attackLine = 0;
				defendLine = 0;
			} else if (defenderLines[2] > 0 && attackerLines[2] > 0) {
				attackLine = 1;
				defendLine = 1;
			} else if (defenderLines[3] > 0 && attackerLines[3] > 0) {
				attackLine = 2;
				defendLine = 2;
			} else if (defenderLines[1] > 0 && attackerLines[2] > 0) {
				attackLine = 1;
				defendLine = 0;
			} else if (defenderLines[2] > 0 && attackerLines[3] > 0) {
				attackLine = 2;
				defendLine = 1;
			} else if (defenderLines[3] > 0 && attackerLines[1] > 0) {
				attackLine = 0;
				defendLine = 2;
			}
		}
	} //choosePairing()

	/**
	 * Aims at the defender's largest line with the attacker line that has the 3:7 edge over it in
	 * resolveRound, provided that attacker line has troops. Defender lines of 50, 20 and 10 at
	 * slots 1 to 3 give attackLine 2 against defendLine 0 when attacker slot 3 is above zero. Some
	 * ties between the defender's largest lines are settled by the attacker's larger candidate
	 * line, and an equal attacker pair then picks nothing.
	 */
	void pairFrontLines(int[] attackerLines, int[] defenderLines) {
		if (defenderLines[1] > defenderLines[2]) {
			if (defenderLines[1] > defenderLines[3]) {
				if (attackerLines[3] > 0) {
					attackLine = 2;
					defendLine = 0;
				}
			} else if (defenderLines[1] < defenderLines[3]) {
				if (attackerLines[2] > 0) {
					attackLine = 1;
					defendLine = 2;
				}
			} else if (defenderLines[1] == defenderLines[3]) {
				if (attackerLines[3] == 0 && attackerLines[2] == 0) {
					return;
				}

				if (attackerLines[3] > 0 && attackerLines[3] > attackerLines[2]) {
					attackLine = 2;
					defendLine = 0;
				} else if (attackerLines[2] > 0 && attackerLines[3] < attackerLines[2]) {
					attackLine = 1;
					defendLine = 2;
				}
			}
		} else if (defenderLines[2] > defenderLines[3]) {
			if (attackerLines[1] > 0) {
				attackLine = 0;
				defendLine = 1;
			}
		} else if (defenderLines[2] < defenderLines[3]) {
			if (attackerLines[2] > 0) {
				attackLine = 1;
				defendLine = 2;
			}
		} else if (defenderLines[2] == defenderLines[3]) {
			if (attackerLines[1] == 0 && attackerLines[2] == 0) {
				return;
			}

			if (attackerLines[1] > 0 && attackerLines[1] > attackerLines[2]) {
				attackLine = 0;
				defendLine = 1;
			} else if (attackerLines[2] > 0 && attackerLines[1] < attackerLines[2]) {
				attackLine = 1;
				defendLine = 2;
			}
		}
	} //pairFrontLines()

	/**
	 * Chooses by the attacker's own lines instead, sending a smaller line into the pairing it wins
	 * at 3:7 when the defender has troops there. Attacker lines of 20, 50 and 40 at slots 1 to 3,
	 * with defender troops at slot 2, give attackLine 0 against defendLine 1.
	 */
	void pairBackLines(int[] attackerLines, int[] defenderLines) {
		if (attackerLines[1] > 0 && attackerLines[1] < attackerLines[2]) {
			if (attackerLines[1] < attackerLines[3]) {
				if (defenderLines[2] > 0) {
					attackLine = 0;
					defendLine = 1;
				}
			} else if (attackerLines[3] > 0 && attackerLines[1] > attackerLines[3]) {
				if (defenderLines[1] > 0) {
					attackLine = 2;
					defendLine = 0;
				}
			} else if (attackerLines[1] == attackerLines[3]) {
				if (defenderLines[2] == 0 && defenderLines[1] == 0) {
					return;
				}

				if (defenderLines[2] > 0 && defenderLines[2] > defenderLines[1]) {
					attackLine = 0;
					defendLine = 1;
				} else if (defenderLines[1] > 0 && defenderLines[2] < defenderLines[1]) {
					attackLine = 2;
					defendLine = 0;
				}
			}
		} else if (attackerLines[2] > 0) {
			if (attackerLines[2] < attackerLines[3]) {
				if (defenderLines[3] > 0) {
					attackLine = 1;
					defendLine = 2;
				}
			} else if (attackerLines[3] > 0 && attackerLines[2] > attackerLines[3]) {
				if (defenderLines[1] > 0) {
					attackLine = 2;
					defendLine = 0;
				}
			} else if (attackerLines[2] == attackerLines[3]) {
				if (defenderLines[3] == 0 && defenderLines[1] == 0) {
					return;
				}

				if (defenderLines[3] > 0 && defenderLines[3] > defenderLines[1]) {
					attackLine = 1;
					defendLine = 2;
				} else if (defenderLines[1] > 0 && defenderLines[3] < defenderLines[1]) {
					attackLine = 2;
					defendLine = 0;
				}
			}
		}
	} //pairBackLines()

	/**
	 * attackerLines and defenderLines are changed in place. Slot 0 of each is recomputed
	 * at the end from slots 1 to 3.
	 */
	void resolveRound(int attackerStrength, int[] attackerLines, int[] defenderLines) {
		// The damage unit is 10 percent of attackerStrength. For example, 250 gives 25, so an
		// equal-line round costs each side 125.
		int roundDamage = (attackerStrength * 10) / 100;

		// The cut is half of this Squad's maxCounts for that line, not of the defender's own
		// count: maxCounts of 60 takes 30 from a defender line of 50, leaving 20.
		if (attackLine == 3) { //特殊攻击: 对方该战线减去最大兵力的一半
			defenderLines[defendLine + 1] -= (maxCounts[defendLine + 1] * 50) / 100;

			if (defenderLines[defendLine + 1] < 0) {
				defenderLines[defendLine + 1] = 0;
			}

			defenderLines[defendLine + 1] = (defenderLines[defendLine + 1] / 10) * 10;
		} else if (attackLine == 4) { //特殊攻击: 对方三条战线各减去最大兵力的20%
			defenderLines[1] -= (maxCounts[1] * 20) / 100;
			defenderLines[2] -= (maxCounts[2] * 20) / 100;
			defenderLines[3] -= (maxCounts[3] * 20) / 100;

			if (defenderLines[1] < 0) {
				defenderLines[1] = 0;
			}

			if (defenderLines[2] < 0) {
				defenderLines[2] = 0;
			}

			if (defenderLines[3] < 0) {
				defenderLines[3] = 0;
			}

			defenderLines[1] = (defenderLines[1] / 10) * 10;
			defenderLines[2] = (defenderLines[2] / 10) * 10;
			defenderLines[3] = (defenderLines[3] / 10) * 10;
		} else {
			// Equal lines each lose 5 damage units when both can pay them. Otherwise the smaller
			// line is wiped and the larger loses that much. With a unit of 25, lines of 80 and 200
			// end at 0 and 120.
			if (attackLine == defendLine) {
				if (attackerLines[attackLine + 1] >= 5 * roundDamage &&
					defenderLines[defendLine + 1] >= 5 * roundDamage) {
					//两个攻击伤害都小于等于本轮己方在本战线的攻击.
					attackerLines[attackLine + 1] -= 5 * roundDamage;
					defenderLines[defendLine + 1] -= 5 * roundDamage;
				} else if (attackerLines[attackLine + 1] >= defenderLines[defendLine + 1]) {
					attackerLines[attackLine + 1] -= defenderLines[defendLine + 1];
					defenderLines[defendLine + 1] = 0;
				} else {
					defenderLines[defendLine + 1] -= attackerLines[attackLine + 1];
					attackerLines[attackLine + 1] = 0;
				}
			} else if ((attackLine == 0 && defendLine == 1) ||
			           (attackLine == 1 && defendLine == 2) ||
			           (attackLine == 2 && defendLine == 0)) {
				// These pairings favor the attacker, which loses 3 units to the defender's 7. When
				// either side cannot pay, the counts are weighed as attacker * 7 against defender
				// * 3. With a unit of 25, lines of 30 and 100 give 210 against 300, so the
				// attacker is wiped and the defender keeps (300 - 210) / 3 = 30.
				if (attackerLines[attackLine + 1] >= 3 * roundDamage &&
					defenderLines[defendLine + 1] >= 7 * roundDamage) {
					attackerLines[attackLine + 1] -= 3 * roundDamage;
					defenderLines[defendLine + 1] -= 7 * roundDamage;
				} else if (attackerLines[attackLine + 1] * 7 == defenderLines[defendLine + 1] * 3) {
					attackerLines[attackLine + 1] = 0;
					defenderLines[defendLine + 1] = 0;
				} else if (attackerLines[attackLine + 1] * 7 > defenderLines[defendLine + 1] * 3) {
					// Lines of 100 and 100 with a unit of 25: the defender cannot pay 175, and 700
					// > 300 leaves the attacker (700 - 300) / 7 = 57, rounded to 50 below.
					attackerLines[attackLine + 1] = ((attackerLines[attackLine + 1] * 7) -
					                                      (defenderLines[defendLine + 1] *
					                                       3)) / 7;
					defenderLines[defendLine + 1] = 0;
				} else if (attackerLines[attackLine + 1] * 7 < defenderLines[defendLine + 1] * 3) {
					defenderLines[defendLine + 1] = ((defenderLines[defendLine + 1] *
					                                     3) -
					                                    (attackerLines[attackLine + 1] *
					                                     7)) / 3;
					attackerLines[attackLine + 1] = 0;
				}
			} else {
				// The remaining pairings mirror the case above, with the attacker paying 7 units
				// to the defender's 3 and the weights swapped.
				if (attackerLines[attackLine + 1] >= 7 * roundDamage &&
					defenderLines[defendLine + 1] >= 3 * roundDamage) {
					attackerLines[attackLine + 1] -= 7 * roundDamage;
					defenderLines[defendLine + 1] -= 3 * roundDamage;
				} else if (attackerLines[attackLine + 1] * 3 == defenderLines[defendLine + 1] * 7) {
					attackerLines[attackLine + 1] = 0;
					defenderLines[defendLine + 1] = 0;
				} else if (attackerLines[attackLine + 1] * 3 > defenderLines[defendLine + 1] * 7) {
					attackerLines[attackLine + 1] = ((attackerLines[attackLine + 1] * 3) -
					                                      (defenderLines[defendLine + 1] *
					                                       7)) / 3;
					defenderLines[defendLine + 1] = 0;
				} else if (attackerLines[attackLine + 1] * 3 < defenderLines[defendLine + 1] * 7) {
					defenderLines[defendLine + 1] = ((defenderLines[defendLine + 1] *
					                                     7) -
					                                    (attackerLines[attackLine + 1] *
					                                     3)) / 7;
					attackerLines[attackLine + 1] = 0;
				}
			}

			// Both fighting lines are cut down to a multiple of 10, keeping the times-10 scale.
			attackerLines[attackLine + 1] = (attackerLines[attackLine + 1] / 10) * 10;

			defenderLines[defendLine + 1] = (defenderLines[defendLine + 1] / 10) * 10;
		}

		// Slot 0 is rebuilt from the lines so it matches after any branch, including the special
		// attacks.
		attackerLines[0] = (attackerLines[1] + attackerLines[2] + attackerLines[3]);
		defenderLines[0] = (defenderLines[1] + defenderLines[2] + defenderLines[3]);
	} //resolveRound()

	/**
	 * When liveCounts[0] is 0, returns 0 and stores counts back into unitIndex's row. Otherwise
	 * clears unitIndex, gives it attackerIndex's kind, sprite and a freshly split force (kind 0
	 * and the default sprite for attackerIndex 99), and returns 1.
	 */
	int writeBack() {
		if (liveCounts[0] == 0) {
			// Column 0 of unitIndex's row keeps its value; only the three lines are stored back.
			GameConfig.unitStats[unitIndex][1] = (byte) (counts[1] / 10);
			GameConfig.unitStats[unitIndex][2] = (byte) (counts[2] / 10);
			GameConfig.unitStats[unitIndex][3] = (byte) (counts[3] / 10);

			// Rerolls attackerIndex's line split. Line 2 reads the line 1 just stored and line 3 takes
			// the rest, so the three sum to maxCounts[0] / 10, and the order of these stores matters.
			if (attackerIndex != 99) {
				GameConfig.unitStats[attackerIndex][1] = (byte) (2 +
										 GameUtil.random(maxCounts[0] /
															   10 / 2));
				GameConfig.unitStats[attackerIndex][2] = (byte) (GameUtil.random(maxCounts[0] /
																  10 -
																  GameConfig.unitStats[attackerIndex][1]));
				GameConfig.unitStats[attackerIndex][3] = (byte) (maxCounts[0] /
											  10 -
											  GameConfig.unitStats[attackerIndex][1] -
											  GameConfig.unitStats[attackerIndex][2]);
			}

			return 0;
		}

		// Column 0 is zeroed first. The non-99 branch rewrites it, while attackerIndex 99 leaves the
		// whole row zero.
		GameConfig.unitStats[unitIndex][0] = 0;

		GameConfig.unitStats[unitIndex][1] = 0;
		GameConfig.unitStats[unitIndex][2] = 0;
		GameConfig.unitStats[unitIndex][3] = 0;

		if (attackerIndex == 99) {
			GameConfig.unitKinds[unitIndex] = 0;
			GameConfig.unitSprites[unitIndex] = GameConfig.defaultSprite;
		} else {
			GameConfig.unitKinds[unitIndex] = GameConfig.unitKinds[attackerIndex];
			GameConfig.unitSprites[unitIndex] = GameConfig.unitSprites[attackerIndex];

			// The row takes attackerIndex's total, then lines split by the same rule as the reroll
			// above, so they sum to it.
			GameConfig.unitStats[unitIndex][0] = (byte) (maxCounts[0] / 10);

			GameConfig.unitStats[unitIndex][1] = (byte) (2 +
											GameUtil.random(maxCounts[0] /
															  10 / 2));
			GameConfig.unitStats[unitIndex][2] = (byte) (GameUtil.random(maxCounts[0] /
																 10 -
																 GameConfig.unitStats[unitIndex][1]));
			GameConfig.unitStats[unitIndex][3] = (byte) (maxCounts[0] /
											 10 - GameConfig.unitStats[unitIndex][1] -
											 GameConfig.unitStats[unitIndex][2]);
		}

		// Focus moves only here, on the path where unitIndex's row has been cleared or taken over.
		if (GameConfig.focusUnit == unitIndex) { //焦点战败转移。
			GameConfig.focusUnit = 23;
		}

		return 1;
	}
}
