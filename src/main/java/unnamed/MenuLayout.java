package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A grid of elements in rows. A row's height is -1 (as tall as its tallest element), 0 (hidden)
 * or a weight sharing the height that is left; a cell's width is -1 (as wide as its element) or a
 * weight sharing the width that is left, and cells with no weight are centred as a group. A cell's
 * alignment is 0 to fill the cell, or bits 1 and 2 to centre the element across and down in it.
 * With an owner the layout fills the screen.
 */
public class MenuLayout extends MenuElement {

    public GameCanvas owner;
    private final MenuElement[][] cells;
    private final int[][] cellWidths;
    private final int[][] cellAligns;
    private final int[] rowHeights;
    private final int[] rowGaps;

    public MenuLayout(final int rows) {
        cells = new MenuElement[rows][];
        cellWidths = new int[rows][];
        cellAligns = new int[rows][];
        rowHeights = new int[rows];
        rowGaps = new int[rows];
    }

    public void setRow(final int row, final int cols, final int height, final int gap) {
        cells[row] = new MenuElement[cols];
        cellWidths[row] = new int[cols];
        cellAligns[row] = new int[cols];
        setRowMode(row, height, gap);
    }

    public void setRowMode(final int row, final int height, final int gap) {
        rowHeights[row] = height;
        rowGaps[row] = gap;
    }

    public void setCell(final int row, final int col, final MenuElement element, final int width, final int align) {
        cells[row][col] = element;
        cellWidths[row][col] = width;
        cellAligns[row][col] = align;
    }

    private int rowHeight(final int row) {
        int height = 0;
        for (int i = 0; i < cells[row].length; ++i) {
            if (cells[row][i] != null) {
                height = Math.max(height, cells[row][i].getPreferredHeight());
            }
        }
        return height;
    }

    private int rowWidth(final int row) {
        int width = rowGaps[row] * (cells[row].length - 1);
        for (int i = 0; i < cells[row].length; ++i) {
            if (cells[row][i] != null) {
                width += cells[row][i].getPreferredWidth();
            }
        }
        return width;
    }

    public int getPreferredWidth() {
        int width = 0;
        for (int r = 0; r < cells.length; ++r) {
            width = Math.max(width, rowWidth(r));
        }
        return width;
    }

    public int getPreferredHeight() {
        int height = 0;
        for (int r = 0; r < cells.length; ++r) {
            height += rowHeights[r] == 0 ? 0 : rowHeight(r);
        }
        return height;
    }

    public void arrange() {
        if (owner != null) {
            bounds.left = 0;
            bounds.top = 0;
            bounds.width = (short) GameCanvas.screenWidth;
            bounds.height = (short) GameCanvas.screenHeight;
        }
        int free = bounds.height;
        int weights = 0;
        for (int r = 0; r < cells.length; ++r) {
            if (rowHeights[r] < 0) {
                free -= rowHeight(r);
            } else {
                weights += rowHeights[r];
            }
        }
        int y = bounds.top;
        for (int r = 0; r < cells.length; ++r) {
            final int height = rowHeights[r] < 0 ? rowHeight(r) : (weights == 0 ? 0 : Math.max(free, 0) * rowHeights[r] / weights);
            arrangeRow(r, y, height);
            y += height;
        }
    }

    private void arrangeRow(final int row, final int y, final int height) {
        int free = bounds.width - rowGaps[row] * (cells[row].length - 1);
        int weights = 0;
        for (int i = 0; i < cells[row].length; ++i) {
            if (cellWidths[row][i] < 0 && cells[row][i] != null) {
                free -= cells[row][i].getPreferredWidth();
            } else if (cellWidths[row][i] > 0) {
                weights += cellWidths[row][i];
            }
        }
        int x = bounds.left + (weights == 0 ? free / 2 : 0);
        for (int i = 0; i < cells[row].length; ++i) {
            final MenuElement element = cells[row][i];
            int width = cellWidths[row][i] < 0 ? 0 : Math.max(free, 0) * cellWidths[row][i] / Math.max(weights, 1);
            if (element != null) {
                if (cellWidths[row][i] < 0) {
                    width = element.getPreferredWidth();
                }
                final int align = cellAligns[row][i];
                final Bounds b = element.bounds;
                b.width = (short) ((align & 1) != 0 ? element.getPreferredWidth() : width);
                b.height = (short) ((align & 2) != 0 ? element.getPreferredHeight() : height);
                b.left = (short) (x + (width - b.width) / 2);
                b.top = (short) (y + (height - b.height) / 2);
            }
            x += width + rowGaps[row];
        }
    }

    /** Hidden rows are not drawn. A layout with no owner is laid out again in its bounds first. */
    public void paint(final Graphics g) {
        if (owner == null) {
            arrange();
        }
        for (int r = 0; r < cells.length; ++r) {
            for (int i = 0; rowHeights[r] != 0 && i < cells[r].length; ++i) {
                if (cells[r][i] != null) {
                    cells[r][i].paint(g);
                }
            }
        }
    }
}
