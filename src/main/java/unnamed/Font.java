package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text font named by its font set. The text is Chinese, so it is drawn with the phone's system
 * font in the set's size and colour.
 */
public class Font {

    private final javax.microedition.lcdui.Font font;
    private final int color;

    public Font(final String bankName) {
        final String[] spec = ImageBank.find(bankName).fontSpec;
        int size = javax.microedition.lcdui.Font.SIZE_MEDIUM;
        if (spec[0].equals("small")) {
            size = javax.microedition.lcdui.Font.SIZE_SMALL;
        } else if (spec[0].equals("large")) {
            size = javax.microedition.lcdui.Font.SIZE_LARGE;
        }
        font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
                javax.microedition.lcdui.Font.STYLE_PLAIN, size);
        color = Integer.parseInt(spec[1], 16);
    }

    public Font(final Font other) {
        font = other.font;
        color = other.color;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(final String text) {
        return font.stringWidth(text);
    }

    public void drawString(final Graphics g, final String text, final int x, final int y) {
        ImageAsset.resetClip(g);
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
