package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

import game.MainMIDlet;

/** Pause on interrupt: hiding the canvas pauses into 601, or into the in-race menu in a race. */
class PauseTest {

	private static void hide() throws InterruptedException {
		HeadlessGame.serially(() -> MainMIDlet.instance.canvas.hideNotify());
	}

	private static int menuMusic() {
		return GameAssets.soundManager.players[GameAssets.musicMenu].getState();
	}

	@Test
	void hidingTheCanvasPausesUntilTheLeftSoftKeyWithMusicAsTheStateDecides() throws Exception {
		GameState game = HeadlessGame.start();
		HeadlessGame.frames(1);
		assertEquals(Player.STARTED, menuMusic());
		hide();
		assertEquals(601, GameState.gameState);
		assertEquals(11, game.nextState);
		assertEquals(Player.PREFETCHED, menuMusic());
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(601, GameState.gameState);
		HeadlessGame.press(HeadlessGame.LEFT_SOFT);
		assertEquals(11, GameState.gameState);
		assertEquals(Player.STARTED, menuMusic());

		// The host pausing the MIDlet (MicroEmulator on minimize) hides the canvas too; on the
		// exit question the music stays off on resume.
		HeadlessGame.press(HeadlessGame.RIGHT_SOFT);
		assertEquals(22, GameState.gameState);
		MainMIDlet.instance.pauseApp();
		HeadlessGame.frames(1);
		assertEquals(601, GameState.gameState);
		HeadlessGame.press(HeadlessGame.LEFT_SOFT);
		assertEquals(22, GameState.gameState);
		assertEquals(Player.PREFETCHED, menuMusic());

		// In a race the in-race menu is the pause, and hiding it again keeps it.
		HeadlessGame.press(HeadlessGame.DOWN);
		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.press(HeadlessGame.UP);
		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.waitFor(501);
		hide();
		HeadlessGame.frames(1);
		assertEquals(202, GameState.gameState);
		hide();
		assertEquals(202, GameState.gameState);
	}
}
