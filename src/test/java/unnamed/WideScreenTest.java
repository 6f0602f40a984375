package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import game.MainMIDlet;

/** A canvas wider than 240 shows the notice and holds the game; back at 240 the game pauses. */
class WideScreenTest {

	/** What the emulator's resize does: a new display size, then the displayable is told. */
	private static void resize(Rectangle display, int width, int height) throws InterruptedException {
		display.width = width;
		display.height = height;
		HeadlessGame.serially(
				() -> MIDletBridge.getMIDletAccess(MainMIDlet.instance).getDisplayAccess().sizeChanged());
	}

	@Test
	void aWideCanvasShowsTheNoticeAndHoldsTheGameUntilItIsNarrowAgainThenPauses() throws Exception {
		GameState game = HeadlessGame.start();
		Rectangle display = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
				.getDisplayRectangle();
		int width = display.width;
		int height = display.height;
		final Image screen = Image.createImage(320, 240);
		int[] pixels = new int[320 * 240];
		try {
			resize(display, 320, 240);
			HeadlessGame.press(HeadlessGame.FIRE);
			HeadlessGame.serially(() -> MainMIDlet.instance.canvas.paint(screen.getGraphics()));
			assertEquals(11, GameState.gameState);
		} finally {
			resize(display, width, height);
		}
		// The notice: light text on black, nothing of the menu.
		screen.getRGB(pixels, 0, 320, 0, 0, 320, 240);
		int light = 0;
		for (int i = 0; i < pixels.length; i++) {
			int r = pixels[i] >> 16 & 0xff, g = pixels[i] >> 8 & 0xff, b = pixels[i] & 0xff;
			assertTrue(r == g && g == b, "colour " + Integer.toHexString(pixels[i]));
			light += r > 128 ? 1 : 0;
		}
		assertTrue(light > 100);

		HeadlessGame.frames(1);
		assertEquals(601, GameState.gameState);
		assertEquals(11, game.nextState);
	}
}
