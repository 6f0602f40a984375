package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransitionEffect {
	/**
	 * One shared instance; every caller starts and draws the same transition.
	 */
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
		// A new start is ignored until the running transition ends, so its length cannot be reset
		// partway through.
		if (!this.active) {
			this.active = true;
			this.frame = 0;
			this.duration = duration;
		}

	}

	public final void render(Graphics g) {
		if (this.active) {
			// Three equal phases: black slides in from the left, the screen stays black, then
			// black slides out to the right. Duration must be at least 3 or the division below is
			// by zero; with 60, each phase is 20 frames.
			int phaseLength = this.duration / 3;
			// Screen width split across one phase; with 240 pixels and 20 frames each step is 12.
			int stepWidth = GameWorld.screenWidth / phaseLength;
			int offset;
			int i;
			if (this.frame < phaseLength) {
				offset = this.frame * stepWidth;
				g.setColor(0);
				g.fillRect(GameWorld.screenX, GameWorld.screenY, offset,
						GameWorld.screenHeight);

				// The sprites are drawn one after another at the moving edge of the black area.
				for (i = 0; i < GameWorld.getInstance().sprites.length; ++i) {
					GameWorld.getInstance().sprites[i].draw(g,
							GameWorld.screenX + offset + i
									* GameWorld.getInstance().sprites[i]
											.getWidth(), GameWorld.screenY, 0);
				}
			} else if (this.frame < phaseLength * 2) {
				g.setColor(0);
				g.fillRect(GameWorld.screenX, GameWorld.screenY,
						GameWorld.screenWidth, GameWorld.screenHeight);
			} else {
				g.setColor(0);
				offset = (this.frame - phaseLength * 2) * stepWidth;
				g.fillRect(GameWorld.screenX + offset, GameWorld.screenY,
						GameWorld.screenWidth - offset, GameWorld.screenHeight);
				int count = GameWorld.getInstance().sprites.length;

				for (i = 0; i < count; ++i) {
					int index = count - 1 - i;
					GameWorld.getInstance().sprites[index].draw(g,
							GameWorld.screenX + offset - index
									* GameWorld.getInstance().sprites[index]
											.getWidth(), GameWorld.screenY, 0);
				}
			}

			++this.frame;
			// Ends after duration frames; render must be called once per frame for the timing to
			// hold.
			if (this.frame >= this.duration) {
				this.active = false;
			}

		}
	}
}
