/*
 * Tracks a selected index and a scroll offset over a list built from an int array, and draws a
 * ProgressBar in paint. The list entries are ScrollMenu objects whose constructor ignores both
 * arguments, so only the array's length matters. moveDown and moveUp change the selection, scroll
 * so it stays at least visibleMargin rows from the window edge, and step the bar unless the move
 * ran past an end. setItems creates the bar, so it must run before paint or any move.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {
    private ScrollMenu[] items;
    public byte selected;
    public int scrollOffset;
    private int visibleMargin;
    public int visibleCount;
    private ProgressBar cursor;

    /**
     * Starts with six visible rows and a margin of three. Compact screens get three rows, but the
     * margin stays three.
     */
    public ScrollMenu(final ScrollMenu parent, final int value) {
        this.visibleMargin = 3;
        this.visibleCount = 6;
        if (GameAssets.isCompact()) {
            this.visibleCount = 3;
        }
    }

    /**
     * Resets the selection to 0 but leaves scrollOffset unchanged.
     */
    public final void setItems(final int[] values) {
        this.items = null;
        this.selected = 0;
        if (values != null) {
            this.items = new ScrollMenu[values.length];
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i] = new ScrollMenu(this, values[i]);
            }
        }
        // The cursor range is set from 1 to size() - 1; with a null array size() is 0.
        this.cursor = new ProgressBar(-1, GameAssets.scaleX(32), 5, GameAssets.scaleX(160), 1, this.size() - 1);
    }

    public final void paint(final Graphics graphics) {
        this.cursor.draw(graphics);
    }

    public final int size() {
        return this.items == null ? 0 : this.items.length;
    }

    public final void moveDown(final boolean wrap) {
        boolean wrapped = false;
        ++this.selected;
        if (this.selected < this.size()) {
            if (this.scrollOffset + this.visibleCount < this.size()) {
                // With six visible rows and a margin of 3, the window scrolls once the selection
                // passes offset + 2. For example, at offset 0, moving to 3 sets the offset to 1,
                // as long as offset + 6 is still below size.
                if (this.selected > this.scrollOffset + (this.visibleCount - 1) - this.visibleMargin) {
                    ++this.scrollOffset;
                }
            }
        }
        // Past the end, the selection wraps to 0 or clamps to the last entry. scrollOffset is not
        // reset either way.
        if (this.selected >= this.size()) {
            wrapped = true;
            if (wrap) {
                this.selected = 0;
            }
            else {
                this.selected = (byte) (this.size() - 1);
            }
        }
        if (!wrapped) {
            this.cursor.stepBack();
        }
    }

    public final void moveUp(final boolean wrap) {
        boolean wrapped = false;
        --this.selected;
        if (this.selected >= 0 && this.scrollOffset > 0) {
            // Scrolls up when the selection gets within the margin of the window top. For example,
            // with offset 2 and margin 3, selecting 4 sets the offset to 1.
            if (this.selected < this.scrollOffset + this.visibleMargin) {
                --this.scrollOffset;
            }
        }
        // Below the start, the selection wraps to the last entry or clamps to 0, and the bar is
        // not stepped.
        if (this.selected < 0) {
            wrapped = true;
            if (wrap) {
                this.selected = (byte) (this.size() - 1);
            }
            else {
                this.selected = 0;
            }
        }
        if (!wrapped) {
            this.cursor.stepForward();
        }
    }

    public final void setVisibleCount(final int visibleCount) {
        this.visibleCount = visibleCount;
        // The margin is half the count, rounded down; for example, a count of 5 gives a margin of
        // 2.
        this.visibleMargin = this.visibleCount / 2;
    }
}
