/*
 * Runs one global screen wipe. start arms it for a number of frames, step advances it one frame
 * and ends it, and draw paints it over the GameAssets clip area. The time splits into three equal
 * phases: black grows from the left with countdown bars on its edge, the screen stays black, then
 * the black shrinks toward the right with the bars trailing. start is ignored while a wipe runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransitionEffect {
	public static TransitionEffect getInstance() {
		return instance;
	}

	private TransitionEffect() {
	}

	private boolean active;
	private int frame;
	private int duration;
	private static TransitionEffect instance = new TransitionEffect();

	public final void start(int duration) {
		if (!this.active) {
			this.active = true;
			this.frame = 0;
			this.duration = duration;
		}

	}

	public final boolean isActive() {
		return this.active;
	}

	public final void stop() {
		this.active = false;
	}

	public final void draw(Graphics g) {
		if (this.active) {
			// duration must be at least 3 or phaseLength is 0 and the division fails; with 60
			// frames each phase is 20 and stepWidth is clipWidth / 20, e.g. 12 on a 240-pixel
			// clip.
			int phaseLength = this.duration / 3;
			int stepWidth = GameAssets.clipWidth / phaseLength;
			int offset;
			int i;
			if (this.frame < phaseLength) {
				offset = this.frame * stepWidth;
				g.setColor(0);
				g.fillRect(GameAssets.clipX, GameAssets.clipY, offset,
						GameAssets.clipHeight);

				for (i = 0; i < GameAssets.getInstance().countdownBars.length; ++i) {
					GameAssets.getInstance().countdownBars[i].draw(g,
							GameAssets.clipX + offset + i
									* GameAssets.getInstance().countdownBars[i]
											.width, GameAssets.clipY, 0);
				}
			} else if (this.frame < phaseLength * 2) {
				g.setColor(0);
				g.fillRect(GameAssets.clipX, GameAssets.clipY,
						GameAssets.clipWidth, GameAssets.clipHeight);
			} else {
				g.setColor(0);
				offset = (this.frame - phaseLength * 2) * stepWidth;
				g.fillRect(GameAssets.clipX + offset, GameAssets.clipY,
						GameAssets.clipWidth - offset, GameAssets.clipHeight);
				int count = GameAssets.getInstance().countdownBars.length;

				for (i = 0; i < count; ++i) {
					// Bars are drawn last-first leftward from the black edge, mirroring the first
					// phase's order.
					int index = count - 1 - i;
					GameAssets.getInstance().countdownBars[index].draw(g,
							GameAssets.clipX + offset - index
									* GameAssets.getInstance().countdownBars[index]
											.width, GameAssets.clipY, 0);
				}
			}

		}
	}

	public final void step() {
		if (this.active) {
			++this.frame;
			// Ends after duration frames; step must be called once per frame for the timing to
			// hold.
			if (this.frame >= this.duration) {
				this.active = false;
			}

		}
	}
}
