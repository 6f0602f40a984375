package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.microemu.app.ui.Message;

import game.MainMIDlet;

/** The last entries of the main menu: about with the version, more games, exit. */
class AboutExitTest {

	private static void down(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			HeadlessGame.press(HeadlessGame.DOWN);
		}
	}

	@Test
	void aboutShowsTheVersionMoreGamesAsksForTheDescriptorsUrlAndExitQuits() throws Exception {
		HeadlessGame.start();
		// The descriptor's MIDlet-Version replaces the character after VERSION.
		assertTrue(GameAssets.getInstance().langTexts[26].contains("\nVERSION: 1.0.0\nRace on"));
		down(5);
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(13, GameState.gameState);
		HeadlessGame.press(HeadlessGame.RIGHT_SOFT);
		assertEquals(11, GameState.gameState);

		// MicroEmulator tells of a platform request in a message.
		final List<String> messages = new CopyOnWriteArrayList<>();
		Message.addListener((level, title, text, error) -> messages.add(text));
		down(6);
		HeadlessGame.press(HeadlessGame.FIRE);
		for (int i = 0; i < 100 && messages.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(MainMIDlet.isSupportGMG);
		assertTrue(messages.get(0).endsWith(" http://localhost/"), messages.get(0));

		down(1);
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(22, GameState.gameState);
		// Yes: state 103 calls quitApp, which lets the host destroy the MIDlet.
		HeadlessGame.press(HeadlessGame.FIRE);
		assertNull(MainMIDlet.instance);
	}
}
