package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text screen: a Panel sharing the scene's bounds, with a scroll bar down the right edge while
 * the text is taller than the scene.
 */
public class Scene extends Menu {

    public final Panel panel = new Panel();
    public final ScrollBar scrollBar = new ScrollBar();

    public Scene() {
        panel.bounds = bounds;
    }

    public void paint(final Graphics g) {
        panel.paint(g);
        final int text = panel.textBounds.height;
        if (text > bounds.height) {
            ImageAsset.resetClip(g);
            final int x = bounds.left + bounds.width - GameCanvas.scale(4);
            final int thumb = bounds.height * bounds.height / text;
            g.setColor(0x404040);
            g.fillRect(x, bounds.top, 2, bounds.height);
            g.setColor(0xFFFFFF);
            g.fillRect(x, bounds.top + (int) (((long) scrollBar.offset * (bounds.height - thumb) >> 16) / (text - bounds.height)), 2, thumb);
        }
    }

    /** Where the scroll bar's thumb stands: how far the text has moved up, in 16.16 pixels. */
    public static class ScrollBar {

        int offset;

        public void setOffset(final int offset) {
            this.offset = offset;
        }
    }
}
