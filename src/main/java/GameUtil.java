import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Drawing, random and record-store helpers shared by every screen. Where the screens call one
 * helper under two names, the second name calls the first.
 */
public class GameUtil {

    static Font gameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    private static Random rnd = new Random();

    /**
     * 0 to n - 1; 0 when n is not positive.
     */
    static int random(int n) {
        if (n <= 0) {
            return 0;
        }
        return (rnd.nextInt() >>> 1) % n;
    }

    /**
     * placement is 0 top-left, 1 top-right, 2 top-centre, 3 centre, 5 bottom-left. A missing
     * image draws nothing.
     */
    static void drawImage(Graphics g, Image img, int x, int y, int placement) {
        if (img == null) {
            return;
        }
        int anchor = Graphics.TOP | Graphics.LEFT;
        switch (placement) {
            case 1:
                anchor = Graphics.TOP | Graphics.RIGHT;
                break;
            case 2:
                anchor = Graphics.TOP | Graphics.HCENTER;
                break;
            case 3:
                anchor = Graphics.VCENTER | Graphics.HCENTER;
                break;
            case 5:
                anchor = Graphics.BOTTOM | Graphics.LEFT;
                break;
            default:
                break;
        }
        g.drawImage(img, x, y, anchor);
    }

    /**
     * Draws the w x h part at (sx, sy) of img with its top-left corner at (x, y).
     */
    static void drawImageClip(Graphics g, Image img, int x, int y, int w, int h, int sx, int sy) {
        if (img == null) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int sx, int sy) {
        drawImageClip(g, img, x, y, w, h, sx, sy);
    }

    static void fillRect(Graphics g, int x, int y, int w, int h, int colour) {
        g.setColor(colour);
        g.fillRect(x, y, w, h);
    }

    /**
     * align is 0 left, 1 right, 2 centre; y is the top of the text.
     */
    static void drawText(Graphics g, String text, int x, int y, int align, int colour) {
        int anchor = Graphics.TOP | Graphics.LEFT;
        if (align == 1) {
            anchor = Graphics.TOP | Graphics.RIGHT;
        } else if (align == 2) {
            anchor = Graphics.TOP | Graphics.HCENTER;
        }
        g.setFont(gameFont);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    /**
     * The text drawn over a one-pixel outline.
     */
    static void drawText(Graphics g, String text, int x, int y, int align, int colour, int outline) {
        drawText(g, text, x - 1, y, align, outline);
        drawText(g, text, x + 1, y, align, outline);
        drawText(g, text, x, y - 1, align, outline);
        drawText(g, text, x, y + 1, align, outline);
        drawText(g, text, x, y, align, colour);
    }

    static void drawString(Graphics g, String text, int x, int y, int align, int colour) {
        drawText(g, text, x, y, align, colour);
    }

    /**
     * Breaks the text every charsPerLine characters and at line breaks, one line every
     * lineHeight pixels.
     */
    static void drawWrappedText(Graphics g, String text, int x, int y, int align, int colour, int charsPerLine, int lineHeight) {
        int line = 0;
        int start = 0;
        while (start < text.length()) {
            int end = Math.min(start + charsPerLine, text.length());
            int br = text.indexOf('\n', start);
            if (br >= 0 && br < end) {
                end = br;
            }
            drawText(g, text.substring(start, end).trim(), x, y + line * lineHeight, align, colour);
            line++;
            start = (br == end) ? end + 1 : end;
        }
    }

    /**
     * Draws value with a strip of ten w x h digits. align 0 starts at x, 1 ends at x, -1 centres
     * on x; gap is the space between digits.
     */
    static void drawNumber(Graphics g, Image digits, int value, int x, int y, int w, int h, int gap, int align) {
        String text = String.valueOf(Math.abs(value));
        int width = text.length() * (w + gap) - gap;
        int left = x;
        if (align == 1) {
            left = x - width;
        } else if (align == -1) {
            left = x - width / 2;
        }
        for (int i = 0; i < text.length(); i++) {
            drawImageClip(g, digits, left + i * (w + gap), y, w, h, (text.charAt(i) - '0') * w, 0);
        }
    }

    static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    static long readLong(byte[] data, int offset) {
        return ((long) readInt(data, offset) << 32) | (readInt(data, offset + 4) & 0xffffffffL);
    }

    /**
     * The first record of the record store called name, or null when there is none.
     */
    static byte[] readBytes(String name) {
        if (!recordExists(name)) {
            return null;
        }
        byte[] data = null;
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    static boolean recordExists(String name) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    static void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void clearArray(byte[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = 0;
        }
    }


    static void clearArray(byte[][] array) {
        for (int i = 0; i < array.length; i++) {
            clearArray(array[i]);
        }
    }
}
