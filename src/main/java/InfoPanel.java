import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text box that wraps a text to a width and shows it a page at a time.
 */
public class InfoPanel {

    static final int linesPerPage = 5;

    Vector lines = new Vector();
    int lineHeight;
    int pageIndex;
    int pageCount;
    boolean visible;

    InfoPanel(GameCanvas game) {
    }

    /**
     * Wraps text at width pixels and at line breaks. keepPage leaves the page index as it was;
     * otherwise the first page shows.
     */
    void showText(String text, boolean keepPage, int width, int lineHeight) {
        this.lineHeight = lineHeight;
        lines.removeAllElements();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r') {
                continue;
            }
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (GameUtil.gameFont.stringWidth(line.toString() + c) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        pageCount = Math.max(1, (lines.size() + linesPerPage - 1) / linesPerPage);
        if (!keepPage || pageIndex >= pageCount) {
            pageIndex = 0;
        }
        visible = true;
    }

    /**
     * Draws the current page with its first line's top at (x, y).
     */
    void draw(Graphics g, int x, int y, int colour) {
        if (!visible) {
            return;
        }
        for (int i = 0; i < linesPerPage; i++) {
            int index = pageIndex * linesPerPage + i;
            if (index >= lines.size()) {
                break;
            }
            GameUtil.drawText(g, (String) lines.elementAt(index), x, y + i * lineHeight, 0, colour);
        }
    }

    void pageUp() {
        if (pageIndex > 0) {
            pageIndex--;
        }
    }

    void pageDown() {
        if (pageIndex < pageCount - 1) {
            pageIndex++;
        }
    }

    void hide() {
        visible = false;
    }
}
