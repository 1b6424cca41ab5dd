/*
 * Draws one frame of an ImageAsset at the top-left of its bounds, and gives that frame's size as
 * its preferred size so layouts fit it exactly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite extends MenuElement {

    public int frame;
    private final ImageAsset image;

    public Sprite(final ImageAsset image, final int frame) {
        this.image = image;
        this.frame = frame;
    }

    public int getPreferredWidth() {
        return image.getWidth(frame);
    }

    public int getPreferredHeight() {
        return image.getHeight(frame);
    }

    public void paint(final Graphics g) {
        image.draw(g, frame, bounds.left, bounds.top);
    }
}
