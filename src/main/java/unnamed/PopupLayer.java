/*
 * One message box over the race: a hint shown for a short time, or a message that stays until a
 * key is pressed. GameState draws it every race frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PopupLayer {
	private static PopupLayer instance = new PopupLayer();

	/** Frames a hint stays on screen. */
	private static final int HINT_FRAMES = 30;

	private BitmapFont font;
	private String text;
	private boolean modal;
	private int framesLeft;

	public static PopupLayer getInstance() {
		return instance;
	}

	private PopupLayer() {
	}

	/**
	 * Shows the text with the given index of txt.lang as a hint.
	 */
	public final void show(int textIndex) {
		show(GameAssets.fontMid, GameAssets.getInstance().langTexts[textIndex], false, HINT_FRAMES);
	}

	/**
	 * A modal message, or one with a negative frame count, stays until a key is pressed.
	 */
	public final void show(BitmapFont font, String text, boolean modal, int frames) {
		this.font = font;
		this.text = text;
		this.modal = modal || frames < 0;
		this.framesLeft = frames;
	}

	public final void draw(Graphics g) {
		if (this.text == null) {
			return;
		}
		if (this.modal ? KeyInput.justPressed != 0 : this.framesLeft-- <= 0) {
			this.text = null;
			return;
		}
		if (this.font == null) {
			GameAssets.getInstance().loadFontMid();
			this.font = GameAssets.fontMid;
		}
		int width = GameAssets.clipWidth - 40;
		int height = GameAssets.clipHeight / 4;
		int x = GameAssets.clipX + 20;
		int y = GameAssets.clipY + (GameAssets.clipHeight - height) / 2;
		g.setColor(0);
		g.fillRect(x, y, width, height);
		g.setColor(0xffffff);
		g.drawRect(x, y, width - 1, height - 1);
		this.font.drawWrappedRaw(g, this.text, x + 4, y, width - 8, height,
				Graphics.HCENTER | Graphics.VCENTER);
	}
}
