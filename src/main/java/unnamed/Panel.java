package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text in several fonts, wrapped to the panel's width and centred line by line. Layout 0 centres
 * the text down the panel, layout 1 starts it at the top. scrollPos (16.16) is 0 at the top and
 * goes below 0 as the text moves up.
 */
public class Panel extends Menu {

    public int layout;
    public int scrollPos;
    public Bounds textBounds = new Bounds();
    /** Font and text of each appended run. */
    private final Vector runs = new Vector();
    /** Font and text of each wrapped line. */
    private final Vector lines = new Vector();
    private int formattedWidth = -1;

    public void clear() {
        runs.removeAllElements();
        scrollPos = 0;
        format();
    }

    public void append(final Font font, final String text) {
        runs.addElement(font);
        runs.addElement(text);
        formattedWidth = -1;
    }

    /** Wraps the text: at a newline, else after the last space that fits, else before the character that does not fit. */
    public void format() {
        formattedWidth = bounds.width;
        final int width = bounds.width - GameCanvas.scale(8);
        lines.removeAllElements();
        Font font = null;
        final StringBuffer line = new StringBuffer();
        for (int r = 0; r < runs.size(); r += 2) {
            final String text = (String) runs.elementAt(r + 1);
            for (int i = 0; i < text.length(); ++i) {
                if (line.length() == 0) {
                    font = (Font) runs.elementAt(r);
                }
                final char c = text.charAt(i);
                if (c == '\n') {
                    addLine(font, line, line.length());
                    continue;
                }
                line.append(c);
                if (line.length() > 1 && font.stringWidth(line.toString()) > width) {
                    final int space = line.toString().lastIndexOf(' ', line.length() - 2);
                    addLine(font, line, space > 0 ? space + 1 : line.length() - 1);
                }
            }
        }
        if (line.length() > 0) {
            addLine(font, line, line.length());
        }
        textBounds.height = 0;
        for (int i = 0; i < lines.size(); i += 2) {
            textBounds.height += ((Font) lines.elementAt(i)).getHeight();
        }
    }

    /** Moves the first count characters of line into a line of their own. */
    private void addLine(final Font font, final StringBuffer line, final int count) {
        lines.addElement(font);
        lines.addElement(line.toString().substring(0, count));
        final String rest = line.toString().substring(count);
        line.setLength(0);
        line.append(rest);
    }

    /** Returns false when the text has reached either end. */
    public boolean scroll(final int delta) {
        final int end = -(Math.max(textBounds.height - bounds.height, 0) << 16);
        scrollPos += delta;
        if (scrollPos > 0 || scrollPos < end) {
            scrollPos = scrollPos > 0 ? 0 : end;
            return false;
        }
        return true;
    }

    public void paint(final Graphics g) {
        if (formattedWidth != bounds.width) {
            format();
        }
        int y = bounds.top + (scrollPos >> 16);
        if (layout == 0 && textBounds.height < bounds.height) {
            y += (bounds.height - textBounds.height) / 2;
        }
        g.setClip(bounds.left, bounds.top, bounds.width, bounds.height);
        ImageAsset.clipPending = false;
        for (int i = 0; i < lines.size(); i += 2) {
            final Font font = (Font) lines.elementAt(i);
            final String text = (String) lines.elementAt(i + 1);
            if (y + font.getHeight() > bounds.top && y < bounds.top + bounds.height) {
                font.drawString(g, text, bounds.left + (bounds.width - font.stringWidth(text)) / 2, y);
            }
            y += font.getHeight();
        }
        ImageAsset.clipPending = true;
    }
}
