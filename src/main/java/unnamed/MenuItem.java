package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An entry of a MenuList. Its content is drawn in its bounds.
 */
public class MenuItem extends MenuElement {

    public MenuElement content;
    /** True leaves the item out of its list. */
    public boolean hidden;
    /** Titles are never selected. */
    final boolean selectable;
    /** The help or about screen that choosing the item opens, or null. */
    final Menu screen;
    /** The menu action that choosing the item fires, or -1. */
    public int action = -1;

    public MenuItem(final boolean selectable) {
        this.selectable = selectable;
        this.screen = null;
    }

    public MenuItem(final Menu screen) {
        this.selectable = true;
        this.screen = screen;
    }

    public int getPreferredWidth() {
        return content.getPreferredWidth();
    }

    public int getPreferredHeight() {
        return content.getPreferredHeight();
    }

    public void paint(final Graphics g) {
        content.bounds.left = bounds.left;
        content.bounds.top = bounds.top;
        content.bounds.width = bounds.width;
        content.bounds.height = bounds.height;
        content.paint(g);
    }
}
