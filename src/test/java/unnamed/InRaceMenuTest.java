package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The in-race menu: the left soft key pauses the race; continue, sound and quit race. */
class InRaceMenuTest {

	@Test
	void theLeftSoftKeyPausesTheRaceAndItsMenuResumesTogglesSoundAndQuits() throws Exception {
		GameState game = HeadlessGame.start();
		// Race, up to its start entry, start; run it until the riders move.
		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.press(HeadlessGame.UP);
		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.waitFor(501);
		for (int i = 0; i < 100 && game.physics.phase < 2; i++) {
			HeadlessGame.frames(5);
		}

		HeadlessGame.press(HeadlessGame.LEFT_SOFT);
		assertEquals(202, GameState.gameState);
		int tick = game.physics.tick;
		HeadlessGame.frames(10);
		assertEquals(tick, game.physics.tick);

		// Sound off, then on again with its jingle.
		HeadlessGame.press(HeadlessGame.DOWN);
		HeadlessGame.press(HeadlessGame.FIRE);
		assertFalse(GameState.isAudioOn());
		HeadlessGame.press(HeadlessGame.FIRE);
		assertTrue(GameState.isAudioOn());
		assertEquals(GameAssets.musicSoundOn, GameAssets.soundManager.currentTrack);

		HeadlessGame.press(HeadlessGame.UP);
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(501, GameState.gameState);
		HeadlessGame.frames(10);
		assertTrue(game.physics.tick > tick);

		// Quit race: no goes back to the menu, yes leaves for the race menu.
		HeadlessGame.press(HeadlessGame.LEFT_SOFT);
		HeadlessGame.press(HeadlessGame.UP);
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(203, GameState.gameState);
		HeadlessGame.press(HeadlessGame.DOWN);
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(202, GameState.gameState);
		HeadlessGame.press(HeadlessGame.UP);
		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.waitFor(303);
	}
}
