/*
 * Draws a vertical scroll indicator on a 176 by 220 screen: an outlined bar plus a filled thumb
 * whose position follows a step counter that stepForward and stepBack move, while draw keeps the
 * caller's clip intact.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;
    private int fillHeight;
    private int step = 0;
    private int total;

    public ProgressBar(int x, int y, int width, int height, int visible, int total) {
        this.barWidth = width;
        // The bar sits 6 pixels in from the right edge unless a positive x is given; 0 or less
        // keeps that default.
        this.barX = 176 - this.barWidth - 6;
        if (x > 0) {
            this.barX = x;
        }

        this.barY = y;
        this.barHeight = height;
        this.step = 0;
        this.total = total;
        if (this.total == 0) {
            this.fillHeight = this.barHeight;
        } else {
            this.fillHeight = visible * this.barHeight / this.total;
        }

        if (this.fillHeight > this.barHeight) {
            this.fillHeight = this.barHeight;
        }

        // The thumb height ends as four ninths of the bar height whatever visible and total were,
        // so a 90-pixel bar gets a 40-pixel thumb.
        this.fillHeight = this.barHeight * 4 / 9;
    }

    public final void draw(Graphics graphics) {
        int clipX = graphics.getClipX(), clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth(), clipHeight = graphics.getClipHeight();
        // The clip is widened to the full screen for drawing and restored after both rectangles
        // are drawn.
        graphics.setClip(0, 0, 176, 220);
        int thumbY;
        if (this.total == 0) {
            thumbY = this.barY;
        } else {
            // Positive steps move the thumb down from barY, to the bottom at step total;
            // total 0 keeps it at the top.
            thumbY = this.barY + (this.barHeight - this.fillHeight) * this.step / this.total;
        }

        graphics.setColor(11297560);
        graphics.drawRect(this.barX, this.barY, this.barWidth, this.barHeight);
        graphics.setColor(11297560);
        graphics.fillRect(this.barX, thumbY, this.barWidth, this.fillHeight);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void stepBack() {
        --this.step;
    }

    public final void stepForward() {
        ++this.step;
    }
}
