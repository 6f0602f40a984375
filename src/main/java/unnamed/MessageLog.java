/*
 * Keeps a fixed number of text rows in static fields and draws them as a filled panel. init must
 * run first, because it sets the area, fills each row with an empty string and picks the font that
 * addMessage and paint both use. addMessage scrolls the rows up one place, and paint draws them
 * from top to bottom over a background box.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 信息的显示
 */
public final class MessageLog {

	// エリアの位置、幅、行数設定
	private static int x;
	private static int y;
	private static int width;
	private static int rows;

	// 表示する文字列
	private static String[] lines;

	// 文字を表示する際のフォント
	private static Font font;

	/**
	 * 表示領域の設定を行う。
	 */
	public static void init(int x, int y, int width, int rows) {
		MessageLog.x = x;
		MessageLog.y = y;
		MessageLog.width = width;
		MessageLog.rows = rows;
		lines = new String[MessageLog.rows];
		for (int i = 0; i < MessageLog.rows; i++) {
			lines[i] = "";
		}
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * 表示エリアにメッセージを追加する。
	 * @param message
	 */
	public static void addMessage(String message) {
		if (font.stringWidth(message) <= width) {
		}
		pushLine(message);
	}

	private static void pushLine(String message) {
		// The rows move up one place, so row 0 is dropped and the new message takes the last row.
		// For example, with 3 rows holding a, b and c, adding d gives b, c and d.
		for (int i = 0; i < rows - 1; ++i) {
			lines[i] = lines[i + 1];
		}
		lines[rows - 1] = message;
	}

	/**
	 * Graphics に対して表示を行う。
	 */
	public static void paint(Graphics g) {

		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		g.setClip(0, 0, 1000, 1000);

		Font oldFont = g.getFont();
		int oldColor = g.getColor();

		g.setFont(font);
		g.setColor(0x331133);
		// The box is rows times the font height tall, and row i is drawn at y plus i times that
		// height. For example, 4 rows with a 12 pixel font fill 48 pixels.
		g.fillRect(x, y, width, rows * font.getHeight());

		g.setColor(0xFFFFFF);

		for (int i = 0; i < rows; ++i) {
			g.drawString(lines[i], x, y + i * font.getHeight(), Graphics.LEFT | Graphics.TOP);
		}

		// Restores the caller's font, color and clip so the panel does not change other drawing.
		g.setFont(oldFont);
		g.setColor(oldColor);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

}
