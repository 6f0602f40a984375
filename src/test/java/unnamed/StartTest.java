package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The player's first steps: the MIDlet starts in MicroEmulator, shows its menu, starts a race. */
class StartTest {

	@Test
	void theMidletReachesTheMainMenuAndTheMenuStartsTheRaceItWasSetTo() throws Exception {
		GameState game = HeadlessGame.start();
		assertTrue(game.ready);
		assertEquals("RACE", GameAssets.getInstance().langTexts[130]);

		// Race, then down to the track row, one track on, down to the start entry.
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(303, GameState.gameState);
		HeadlessGame.press(HeadlessGame.DOWN);
		HeadlessGame.press(HeadlessGame.DOWN);
		HeadlessGame.press(HeadlessGame.RIGHT);
		for (int i = 0; i < 3; i++) {
			HeadlessGame.press(HeadlessGame.DOWN);
		}
		HeadlessGame.press(HeadlessGame.FIRE);

		assertEquals(0, game.mode.variant);
		assertEquals(0, game.mode.sub);
		assertEquals(1, game.mode.stage);
		assertEquals(GameConstants.lapCounts[1], game.mode.lapCount);
		assertEquals(6, game.mode.opponentCount);
		HeadlessGame.waitFor(501);
		assertEquals(7, game.physics.racers.length);
	}

	@Test
	void aMenuMoveSkipsDisabledEntriesAndStopsWhereNoneIsLeft() {
		MenuItem menu = new MenuItem(null, 0);
		menu.createItems(new int[] {1, 2, 3});
		menu.getItem(0).disable();
		menu.getItem(2).disable();
		menu.select(1);
		menu.movePrevious(false);
		assertEquals(1, menu.selected);
		menu.moveNext(false);
		assertEquals(1, menu.selected);
		menu.getItem(1).disable();
		menu.moveNext(true);
		assertEquals(1, menu.selected);
	}
}
