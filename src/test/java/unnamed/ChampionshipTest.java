package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;


/**
 * A championship round from the main menu: the event GameProgress drew, then the race, its points
 * by finishing order, and the standings saved and shown on the championship screen.
 */
class ChampionshipTest {
	@Test
	void theEventThenTheRaceWhosePointsGoToTheStandingsByFinishingOrder() throws Exception {
		GameState game = HeadlessGame.start();
		GameProgress progress = GameAssets.getInstance().progress;
		HeadlessGame.press(HeadlessGame.DOWN);
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(21, GameState.gameState);
		int race = progress.currentRace;
		int event = progress.championshipIndices[0];
		assertTrue(event >= 60 && event <= 64);

		// The event, left to end on its own (the checkpoint run three times), back through the
		// state load to the championship screen.
		HeadlessGame.press(HeadlessGame.DOWN);
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(event, game.menuIndex);
		assertTrue(game.retrying);
		HeadlessGame.waitFor(501);
		while (GameState.gameState == 501) {
			HeadlessGame.play(3000, () -> GameState.gameState == 501);
			HeadlessGame.frames(2);
			assertEquals(542, GameState.gameState);
			HeadlessGame.press(HeadlessGame.LEFT_SOFT);
		}
		HeadlessGame.waitFor(21);
		assertFalse(game.retrying);
		// The event is played: the screen offers only the next race, so down and select start it.
		HeadlessGame.press(HeadlessGame.DOWN);
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(1, game.mode.variant);
		assertEquals(0, game.mode.sub);
		assertEquals(race, game.mode.stage);
		assertEquals(6, game.mode.opponentCount);
		HeadlessGame.waitFor(501);

		// The player rides its laps with the autopilot.
		PhysicsScene scene = game.physics;
		HeadlessGame.play(5000, () -> {
			HeadlessGame.steer(scene.player);
			return GameState.gameState == 501;
		});
		HeadlessGame.serially(HeadlessGame::releaseKeys);
		HeadlessGame.frames(2);
		assertEquals(542, GameState.gameState);
		assertTrue(scene.player.raceOver);

		// Leaving the result screen pays each rider the racers behind him plus one, in the order
		// of the frame that pays (the riders still racing go on until then).
		int[] before = progress.championshipStandings.clone();
		HeadlessGame.press(HeadlessGame.LEFT_SOFT);
		int[] order = scene.order;
		int[] standings = progress.championshipStandings;
		for (int place = 0; place < order.length; place++) {
			int rider = order[place];
			assertEquals(before[rider] + order.length - place, standings[rider], "rider " + rider);
		}
		assertEquals(race + 1, progress.currentRace);
		assertArrayEquals(standings, RecordStorage.getInstance().loadInts("3dvr46_champ_standings"));
		assertEquals(race + 1, RecordStorage.getInstance().loadInts("3dvr46_championship")[0]);

		// Back on the championship screen, the next race's event is offered again.
		HeadlessGame.waitFor(21);
		HeadlessGame.frames(2);
		HeadlessGame.press(HeadlessGame.DOWN);
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(progress.championshipIndices[0], game.menuIndex);
		assertTrue(game.retrying);
	}
}
