package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import game.MainMIDlet;

/** The key combos GameState.handleInput reads, and GameCanvas' debug log toggle. */
class ComboTest {
	private static final int STAR = 42, POUND = 35;

	/** Presses a key while '#' is held. */
	private static void withPound(final int key) throws InterruptedException {
		HeadlessGame.serially(() -> {
			GameCanvas canvas = MainMIDlet.instance.canvas;
			Image screen = Image.createImage(240, 320);
			canvas.keyPressed(POUND);
			canvas.paint(screen.getGraphics());
			canvas.keyPressed(key);
			canvas.paint(screen.getGraphics());
			canvas.keyReleased(key);
			canvas.paint(screen.getGraphics());
			canvas.keyReleased(POUND);
			canvas.paint(screen.getGraphics());
		});
	}

	/** The colour of the frame's top left pixel. */
	private static int corner() throws InterruptedException {
		final Image screen = Image.createImage(240, 320);
		HeadlessGame.serially(() -> MainMIDlet.instance.canvas.paint(screen.getGraphics()));
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		return pixel[0] & 0xffffff;
	}

	@Test
	void theCombosGivePointsAdvanceTheCameraAndEffectsResetTheRaceShowTheLogAndEndTheRace()
			throws Exception {
		GameState game = HeadlessGame.start();
		GameProgress progress = GameAssets.getInstance().progress;
		int points = progress.getBikeProperty(4);
		// Typed in one turn: a combo breaks after ten idle frames.
		HeadlessGame.press(STAR, POUND, '3', POUND);
		assertEquals(points + 20, progress.getBikeProperty(4));
		assertEquals(points + 20, game.settings.points);

		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.press(HeadlessGame.UP);
		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.waitFor(501);

		// '#' with '1' moves the camera on from the start fly-by, with '9' raises the effect level.
		withPound('1');
		assertFalse(game.camera.isArrived());
		int level = GameState.effectLevel;
		withPound('9');
		assertEquals((level + 1) % 3, GameState.effectLevel);

		// '#' with the right soft key shows the message log over the race, and hides it.
		withPound(HeadlessGame.RIGHT_SOFT);
		assertEquals(0x331133, corner());
		withPound(HeadlessGame.RIGHT_SOFT);
		assertTrue(corner() != 0x331133);

		// '#' with '*' starts the race again.
		for (int i = 0; i < 100 && game.physics.tick == 0; i++) {
			HeadlessGame.frames(5);
		}
		assertTrue(game.physics.tick > 0);
		withPound(STAR);
		assertEquals(0, game.physics.tick);
		assertEquals(0, game.physics.phase);

		HeadlessGame.press(STAR, POUND, '1', POUND);
		assertTrue(GameState.gameState == 541 || GameState.gameState == 542);
	}
}
