package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A race on the small ring in src/test/resources/race: 16 tiles on the border of a 5x5 grid (320
 * units each), cell 0 at the origin, run through +x, +y, -x and -y back to it; seven start points
 * on the last tile facing cell 0, the last point at the front of the grid.
 */
class RaceTest {
	private static final int UP = 1;
	private static final int LEFT = 4;
	private static final int CELLS = 16;

	private GameState game;

	@BeforeEach
	void setUp() {
		GameAssets.createInstance();
		GameAssets.res3dPath = "/race/";
		GameAssets.getInstance().progress = new GameProgress();
		Settings.vibrationEnabled = false;
		KeyInput.reset();
		game = new GameState(null);
		game.setSession((byte) 0, (byte) 1);
		game.camera = new Camera(game);
	}

	/** A single race (sub 0) of two laps, already past the intro (phase 2). */
	private PhysicsScene race(int opponents) {
		game.setMode(0, 0, 0, 2, opponents, 0);
		PhysicsScene scene = new PhysicsScene(game, game.mode.opponentCount, 0);
		game.physics = scene;
		scene.phase = 2;
		return scene;
	}

	@Test
	void theLevelTurnsEachTileShapeByItsMatrix() {
		Level2 level = new Level2(0);

		assertEquals(CELLS, level.objects.length);
		assertEquals(1280, level.objects[4].x);
		assertEquals(0, level.getGroundCollide(0).length);
		// Tile 1's wall (-150,170) (0,100) (170,150) is snapped to +-160 and placed in slot 1 turned
		// a quarter to the left: (x, y) becomes (-y, x).
		int[] expected = { -160, -160, -100, 0, -160, 160 };
		for (int i = 0; i < expected.length; i++) {
			expected[i] = FixedMath.fromInt(expected[i]);
		}
		assertArrayEquals(expected, level.getGroundCollide(1)[0].points);
		assertEquals(1, level.getGroundCollide(1)[0].flags);
	}

	@Test
	void aTimeLimitRaceResetAfterItsEndEndsAgain() {
		game.setMode(0, 1, 0, 2, 0, 0);
		PhysicsScene scene = new PhysicsScene(game, game.mode.opponentCount, 0);
		game.physics = scene;
		for (int round = 0; round < 2; round++) {
			GameState.gameState = 501;
			scene.phase = 2;
			scene.tick = 100000;
			scene.update();
			assertEquals(541, GameState.gameState, "round " + round);
			scene.reset();
		}
	}

	@Test
	void thePlayerDrivesWithTheKeys() {
		PhysicsScene scene = race(0);
		RacerAi player = scene.player;
		assertEquals(RacerAi.MODE_PLAYER, player.mode);
		float startY = player.getY();

		for (int t = 0; t < 30; t++) {
			scene.update();
		}
		assertEquals(-50f, player.getX(), 0.01f);
		assertEquals(startY, player.getY(), 0.01f);

		// Up drives along the start direction (-y); left turns it towards +x.
		KeyInput.keysDown = UP;
		for (int t = 0; t < 30; t++) {
			scene.update();
		}
		assertTrue(player.getY() < startY - 20f);
		assertEquals(-50f, player.getX(), 1f);
		KeyInput.keysDown = UP | LEFT;
		for (int t = 0; t < 20; t++) {
			scene.update();
		}
		assertTrue(player.getX() > -40f);
	}

	@Test
	void theRacersFollowTheCellsAndThePlayerLapsAndPlacesChange() {
		PhysicsScene scene = race(6);
		RacerAi player = scene.player;
		assertSame(scene.racers[scene.racers.length - 1], player);
		for (int i = 0; i < scene.racers.length; i++) {
			assertEquals(CELLS - 1, scene.racers[i].segment);
			assertEquals(-1, scene.racers[i].waypoint);
		}
		assertEquals(0, player.lastPosition);
		// The player drives itself the way the opponents do.
		player.mode = RacerAi.MODE_FOLLOW;

		boolean[][] visited = new boolean[scene.racers.length][CELLS];
		boolean[] placed = new boolean[scene.racers.length];
		int playerLaps = 0;
		for (int t = 0; t < 3000; t++) {
			scene.update();
			for (int i = 0; i < scene.racers.length; i++) {
				visited[i][scene.racers[i].segment] = true;
			}
			assertSame(player, scene.racers[scene.order[player.lastPosition]]);
			placed[player.lastPosition] = true;
			if (player.lap > playerLaps) {
				assertEquals(playerLaps + 1, player.lap);
				assertEquals(0, player.segment);
				playerLaps = player.lap;
			}
		}

		// Every opponent ran the two laps through every cell and stopped counting.
		for (int i = 0; i < scene.racers.length - 1; i++) {
			RacerAi racer = scene.racers[i];
			assertTrue(racer.raceOver, "racer " + i);
			assertEquals(2, racer.lap);
			for (int cell = 0; cell < CELLS; cell++) {
				assertTrue(visited[i][cell], "racer " + i + " missed cell " + cell);
			}
			assertTrue(racer.getTotalLapTime() > 0);
		}
		assertTrue(playerLaps >= 1);
		int places = 0;
		for (int i = 0; i < placed.length; i++) {
			places += placed[i] ? 1 : 0;
		}
		assertTrue(places >= 2, "the player held " + places + " places");
	}
}
