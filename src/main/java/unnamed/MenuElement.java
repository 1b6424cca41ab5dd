package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something a layout places and animate moves: it is drawn inside its bounds.
 */
public class MenuElement {

    public Bounds bounds = new Bounds();

    public int getPreferredWidth() {
        return bounds.width;
    }

    public int getPreferredHeight() {
        return bounds.height;
    }

    public void paint(final Graphics g) {
    }
}
