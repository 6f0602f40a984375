package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;


/**
 * The five events of the events menu (menu 60-64 through state 561), each played through the
 * game's own frames and keys to its end condition, its result screen and back to the menu.
 */
class EventsTest {
	private GameState game;

	/** Frames the intro (camera, screen transition, countdown) takes at most before racing. */
	private static final int INTRO = 300;

	/** The player's speed on the step that ended the race. */
	private int endSpeed;

	/** From the main menu or the events menu, starts the event on the given row; waits for it. */
	private PhysicsScene start(int row, int sub) throws Exception {
		game = HeadlessGame.start();
		if (GameState.gameState == 11) {
			HeadlessGame.press(HeadlessGame.DOWN);
			HeadlessGame.press(HeadlessGame.DOWN);
			HeadlessGame.press(HeadlessGame.FIRE);
		}
		HeadlessGame.waitFor(131);
		for (int i = 0; i < row; i++) {
			HeadlessGame.press(HeadlessGame.DOWN);
		}
		HeadlessGame.press(HeadlessGame.FIRE);
		assertEquals(60 + row, game.menuIndex);
		HeadlessGame.waitFor(501);
		assertEquals(sub, game.mode.sub);
		return game.physics;
	}

	/**
	 * Plays the race from its intro until it leaves state 501 on its own, in one turn of the event
	 * thread, so that no frame of the canvas thread comes between: the step runs before each
	 * racing frame from the first, and the end is read right after the frame that ended the race
	 * (the result screen keeps the world running). Returns the step that ended it.
	 */
	private int untilResult(int max, BooleanSupplier step) throws Exception {
		PhysicsScene race = game.physics;
		int[] end = new int[1];
		HeadlessGame.play(INTRO + max, () -> {
			if (GameState.gameState != 501) {
				end[0] = race.tick - 1;
				endSpeed = race.player.getSpeed();
				return false;
			}
			return race.phase != 2 || step.getAsBoolean();
		});
		HeadlessGame.serially(HeadlessGame::releaseKeys);
		HeadlessGame.frames(2);
		assertEquals(542, GameState.gameState);
		return end[0];
	}

	/** The result screen's left soft key; waits for the state it leads to. */
	private static void next(int state) throws Exception {
		HeadlessGame.press(HeadlessGame.LEFT_SOFT);
		HeadlessGame.waitFor(state);
	}

	private static int points() {
		return GameAssets.getInstance().progress.getBikeProperty(4);
	}

	/** Presses fire at the given offset from the middle of each shift's timing window. */
	private int shiftGears(int late) throws Exception {
		PhysicsScene race = start(0, 7);
		int before = points();
		int end = untilResult(400, () -> {
			RacerAi player = race.player;
			HeadlessGame.key(player.selectedGear < 6 && race.tick == GameConfig.stepTable[player.selectedGear]
					- GameConfig.bonusTable[player.selectedGear] + late, HeadlessGame.FIRE);
			return true;
		});
		// The event ends on the 17th step in sixth gear.
		assertEquals(6, race.player.selectedGear);
		assertEquals(GameConfig.stepTable[5] + 16, end);
		assertEquals(before + game.starCount, points());
		next(131);
		return game.starCount;
	}

	@Test
	void gearShiftScoresTwoStarsPerShiftOnTheMarkAndOneWithinThreeSteps() throws Exception {
		assertEquals(10, shiftGears(0));
		// A second round starts from no stars.
		assertEquals(5, shiftGears(-2));
	}

	@Test
	void stopAtTheMarkGivesFiveStarsForStoppingWithin100OfTheMark() throws Exception {
		PhysicsScene race = start(1, 8);
		// Fire brakes: held from 2200 past the start line.
		untilResult(500, () -> {
			float distance = race.player.getX() - game.baseline;
			HeadlessGame.key(race.tick > 60 && distance >= 2200f, HeadlessGame.FIRE);
			return true;
		});
		assertEquals(0, endSpeed);
		float distance = race.player.getX() - game.baseline;
		assertTrue(Math.abs(distance - 3120f) <= 100f, "stopped at " + distance);
		assertEquals(5, game.starCount);
		next(131);
	}

	@Test
	void balanceEndsAfterTenWaypointsWithTheWaypointsPastFourAsStars() throws Exception {
		PhysicsScene race = start(2, 6);
		int before = points();
		// Fire raises the lean; it is held while the lean is under 40.
		untilResult(2000, () -> {
			HeadlessGame.key(game.tilt < 40f, HeadlessGame.FIRE);
			return true;
		});
		// Held in balance, it ends on the eleventh waypoint.
		assertEquals(11, race.player.waypoint);
		assertEquals(7, game.starCount);
		assertEquals(before + 7, points());
		next(131);
	}

	@Test
	void checkpointRunIsPlayedThreeTimesAndPaysTwoPointsForReachingTheTwentiethCheckpoint()
			throws Exception {
		PhysicsScene race = start(3, 4);
		assertEquals(16, game.mode.stage);
		int before = points();
		int end = untilResult(1000, () -> {
			HeadlessGame.key(true, HeadlessGame.UP);
			return true;
		});
		assertEquals(20, race.player.waypoint);
		assertTrue(end < 600);
		assertEquals(before + 2, points());

		// Two retries, left to run out of time: no points.
		for (int retry = 0; retry < 2; retry++) {
			next(501);
			RacerAi player = game.physics.player;
			assertFalse(player.raceOver);
			assertEquals(600, untilResult(1000, () -> true));
			assertTrue(player.waypoint < 20);
		}
		assertEquals(before + 2, points());
		next(131);
	}

	@Test
	void timedLapsEndAfter1680StepsWithALapLessThanTheLapsDoneAsStars() throws Exception {
		PhysicsScene race = start(4, 5);
		assertEquals(15, game.mode.stage);
		int before = points();
		// The autopilot rides the laps.
		int end = untilResult(2000, () -> {
			HeadlessGame.steer(race.player);
			return true;
		});
		assertEquals(1680, end);
		assertTrue(race.player.lap >= 2, "laps " + race.player.lap);
		assertEquals(race.player.lap - 1, game.starCount);
		assertEquals(before + game.starCount, points());
		next(131);
	}
}
