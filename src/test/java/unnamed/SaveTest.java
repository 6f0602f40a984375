package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * Saves in the record stores: what the game saves during play is what GameProgress.load reads at
 * the next start.
 */
class SaveTest {

	private static List<String> actions(RacerAi racer) {
		List<String> list = new ArrayList<>();
		for (ActionNode node = racer.actionHead; node != null; node = node.next) {
			list.add(node.tick + ":" + node.flags);
		}
		return list;
	}

	@Test
	void pointsChampionshipBestTimeAndGhostAreReadBackAtTheNextStart() throws Exception {
		GameState game = HeadlessGame.start();
		GameProgress progress = GameAssets.getInstance().progress;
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

		RacerAi ghost = game.physics.racers[0];
		assertNotSame(player, ghost);
		assertTrue(next.loadGhost(ghost, stage));
		assertEquals(driven, actions(ghost));
	}

	@Test
	void aSaveThatFindsTheDataStoreFullLosesNoLaterSave() throws Exception {
		HeadlessGame.start();
		Common emulator = (Common) MIDletBridge.getMicroEmulator();
		RecordStoreManager stores = emulator.getRecordStoreManager();
		final RecordStore[] full = new RecordStore[1];
		emulator.setRecordStoreManager(new MemoryRecordStoreManager() {
			public int getSizeAvailable(RecordStoreImpl store) {
				return store == full[0] ? 0 : super.getSizeAvailable(store);
			}
		});
		try {
			// A save that finds the data store full, then two names saved and the second saved again.
			full[0] = RecordStore.openRecordStore("lq_3dvr46_db", true);
			RecordStorage storage = RecordStorage.getInstance();
			storage.saveInts("points", new int[] {1});
			full[0] = null;
			storage.saveInts("times", new int[] {2});
			storage.saveInts("ghost", new int[] {3});
			storage.saveInts("ghost", new int[] {4});
			assertArrayEquals(new int[] {2}, storage.loadInts("times"));
		} finally {
			emulator.setRecordStoreManager(stores);
		}
	}
}
