package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list with up/down selection and optional wrapping.
 */
public final class ScrollList {

    // Child items
    private ScrollList[] items;

    // Selected index
    public byte selected;

    // Scroll offset
    public int scrollOffset;

    // Scroll margin, half the visible count
    private int margin;

    // Visible rows
    public int visibleCount;

    // Scroll bar
    private ProgressBar scrollBar;

    /**
     * Neither argument is stored. In compact mode 3 rows show, but the margin stays at 3.
     */
    public ScrollList(ScrollList parent, int value) {
        margin = 3;
        visibleCount = 6;
        if (GameAssets.isCompact()) {
            visibleCount = 3;
        }
    }

    /**
     * Set items and reset selection.
     *
     * @param itemTypes Array of item values
     */
    public final void setItems(int[] itemTypes) {
        items = null;
        selected = 0;
        if (itemTypes != null) {
            items = new ScrollList[itemTypes.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = new ScrollList(this, itemTypes[i]);
            }
        }
        // The bar range is 1 to size() - 1, so items must be set before this line.
        scrollBar = new ProgressBar(
            -1,
            GameAssets.scaleX(32),
            5,
            GameAssets.scaleX(160),
            1,
            size() - 1
        );
    }

    /**
     * Draw menu to graphics context.
     *
     * @param g MIDP Graphics context
     */
    public final void render(Graphics g) {
        scrollBar.draw(g);
    }

    /**
     * Get total items.
     *
     * @return Array length
     */
    public final int size() {
        // setItems() must have run first.
        return items == null ? 0 : items.length;
    }

    /**
     * Move cursor up with wrapping.
     * Enabled: wrap to bottom. Disabled: stay at top.
     *
     * @param wrap Enable wrapping
     */
    public final void moveUp(boolean wrap) {
        boolean wrapped = false;
        --selected;

        // Scroll up when the cursor enters the top margin
        if (selected >= 0 && scrollOffset > 0 && selected < scrollOffset + margin) {
            scrollOffset--;
        }

        // Wrap to bottom if needed
        if (selected < 0) {
            wrapped = true;
            if (wrap) {
                // selected is a byte, so lists must stay within 127 items.
                selected = (byte) (size() - 1);
            } else {
                selected = 0;
            }
        }

        // Move the scroll bar if not wrapped
        if (!wrapped) {
            // On a wrap the bar is not moved, even though the selection jumps to the other end.
            scrollBar.stepForward();
        }
    }

    /**
     * Move cursor down with wrapping.
     * Enabled: wrap to top. Disabled: stay at bottom.
     */
    public final void moveDown(boolean wrap) {
        boolean wrapped = false;
        ++selected;

        // Scroll down when the cursor enters the bottom margin
        if (selected < size() && scrollOffset + visibleCount < size()
                && selected > scrollOffset + (visibleCount - 1) - margin) {
            scrollOffset++;
        }

        // Wrap to top if needed
        if (selected >= size()) {
            wrapped = true;
            if (wrap) {
                selected = 0;
            } else {
                selected = (byte) (size() - 1);
            }
        }

        // Move the scroll bar if not wrapped
        if (!wrapped) {
            scrollBar.stepBack();
        }
    }

    /**
     * Set the number of visible rows; the scroll margin becomes half of it.
     *
     * @param rows Number of visible rows
     */
    public final void setVisibleCount(int rows) {
        visibleCount = rows;
        // Integer halving: 5 rows give a margin of 2.
        margin = visibleCount / 2;
    }
}
