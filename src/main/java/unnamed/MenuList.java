package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of MenuItems, centred in its bounds, all as wide as the widest. Hidden items
 * are left out; when the rest do not fit, a window of them starting at startIndex is shown, and
 * it follows the selection.
 */
public class MenuList extends Menu {

    public Vector items = new Vector();
    public int selected = -1;
    public int startIndex;
    private int endIndex;

    public void add(final MenuItem item) {
        items.addElement(item);
    }

    private MenuItem item(final int i) {
        return (MenuItem) items.elementAt(i);
    }

    private boolean isSelectable(final int i) {
        return !item(i).hidden && item(i).selectable;
    }

    public MenuItem getSelectedItem() {
        return selected < 0 ? null : item(selected);
    }

    /** Selects the first selectable item. */
    public void reset() {
        selected = -1;
        refresh();
    }

    /** Moves the selection by step to the next selectable item, wrapping around. */
    public void move(final int step) {
        final int n = items.size();
        int i = selected;
        for (int k = 0; k < n; ++k) {
            i = (i + step + n) % n;
            if (isSelectable(i)) {
                selected = i;
                break;
            }
        }
        refresh();
    }

    /** Keeps the selection on a selectable item and lays the items out again. */
    public void refresh() {
        if (selected < 0 || selected >= items.size() || !isSelectable(selected)) {
            final int from = selected < 0 ? -1 : selected;
            selected = -1;
            for (int k = 1; k <= items.size() && selected == -1; ++k) {
                if (isSelectable((from + k) % items.size())) {
                    selected = (from + k) % items.size();
                }
            }
        }
        final int gap = GameCanvas.scaleY(6);
        int width = 0;
        int total = 0;
        for (int i = 0; i < items.size(); ++i) {
            if (!item(i).hidden) {
                width = Math.max(width, item(i).getPreferredWidth());
                total += item(i).getPreferredHeight() + gap;
            }
        }
        if (total <= bounds.height) {
            startIndex = 0;
        } else if (selected >= 0 && selected < startIndex) {
            startIndex = selected;
        }
        while (true) {
            int y = total <= bounds.height ? bounds.top + (bounds.height - total) / 2 : bounds.top;
            endIndex = startIndex;
            for (int i = startIndex; i < items.size(); ++i) {
                final MenuItem menuItem = item(i);
                if (menuItem.hidden) {
                    continue;
                }
                if (y + menuItem.getPreferredHeight() > bounds.top + bounds.height) {
                    break;
                }
                menuItem.bounds.left = (short) (bounds.left + (bounds.width - width) / 2);
                menuItem.bounds.top = (short) y;
                menuItem.bounds.width = (short) width;
                menuItem.bounds.height = (short) menuItem.getPreferredHeight();
                y += menuItem.bounds.height + gap;
                endIndex = i + 1;
            }
            if (selected < endIndex || startIndex >= selected) {
                return;
            }
            ++startIndex;
        }
    }

    public void paint(final Graphics g) {
        for (int i = startIndex; i < endIndex; ++i) {
            if (!item(i).hidden) {
                item(i).paint(g);
            }
        }
    }
}
