/*
 * Holds a font and a string; its preferred size is the string's width and the font's height, which
 * layouts read before painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** One line of text, centred in its bounds. */
public class TextItem extends MenuElement {

    private final Font font;
    private String text;

    public TextItem(final Font font, final String text) {
        this.font = font;
        this.text = text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public int getPreferredWidth() {
        return font.stringWidth(text);
    }

    public int getPreferredHeight() {
        return font.getHeight();
    }

    public void paint(final Graphics g) {
        // A 40-pixel string in 100-pixel bounds starts 30 pixels in; bounds narrower than the text
        // give a negative offset.
        font.drawString(g, text, bounds.left + (bounds.width - getPreferredWidth()) / 2,
                bounds.top + (bounds.height - getPreferredHeight()) / 2);
    }
}
