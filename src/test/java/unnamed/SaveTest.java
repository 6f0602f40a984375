package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Saves in the record stores: what the game saves during play is what GameProgress.load reads at
 * the next start.
 */
class SaveTest {

	private static List<String> actions(RacerAi racer) {
		List<String> list = new ArrayList<>();
		for (ActionNode node = racer.actionHead; node != null; node = node.next) {
			list.add(node.code + ":" + node.flags);
		}
		return list;
	}

	@Test
	void pointsChampionshipBestTimeAndGhostAreReadBackAtTheNextStart() throws Exception {
		GameState game = HeadlessGame.start();
		GameProgress progress = GameAssets.getInstance().audioPlayer;
		progress.championshipStandings[2] = 9;

		// Championship, next race: starting it saves the championship.
		HeadlessGame.press(HeadlessGame.DOWN);
		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.waitFor(501);
		RacerAi player = game.physics.player;
		// The player's steering is recorded once the race runs.
		for (int i = 0; i < 300 && game.physics.phase < 2; i++) {
			Thread.sleep(100);
		}
		for (int i = 0; i < 3; i++) {
			HeadlessGame.press(HeadlessGame.LEFT);
			HeadlessGame.frames(5);
		}
		List<String> driven = actions(player);
		assertTrue(driven.size() >= 3);

		// A finished event's points, and a won time trial's best time and ghost, between frames.
		int[] time = new int[1];
		HeadlessGame.serially(() -> {
			game.enableResults();
			game.enableBestLap();
			time[0] = player.getTotalLapTime();
		});

		// What the menu load of the next start does.
		GameProgress next = new GameProgress();
		next.load();
		for (int i = 0; i < 5; i++) {
			assertEquals(progress.getBikeProperty(i), next.getBikeProperty(i));
		}
		assertEquals(12, next.getBikeProperty(4));
		assertTrue(next.isRaceStarted());
		assertEquals(progress.currentRace, next.currentRace);
		assertEquals(progress.reverseFlag, next.reverseFlag);
		// The championship keeps three of the five shuffled events.
		assertArrayEquals(Arrays.copyOf(progress.championshipIndices, 3), next.championshipIndices);
		assertEquals(9, next.championshipStandings[2]);
		int stage = game.mode.stage;
		assertEquals(time[0], next.getBestTime(stage));
		assertTrue(next.hasGhost(stage));

		RacerAi ghost = game.physics.bodies[0];
		assertNotSame(player, ghost);
		assertTrue(next.loadGhost(ghost, stage));
		assertEquals(driven, actions(ghost));
	}
}
