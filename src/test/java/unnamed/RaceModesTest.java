package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Texture2D;

import org.junit.jupiter.api.Test;

import game.MainMIDlet;

/**
 * The race modes played in the real MIDlet from the race menu to the result screen and back to the
 * race menu, on the shipped ring (track 1). The player rides with the keys of
 * HeadlessGame's autopilot. Last, two bikes that bump.
 */
class RaceModesTest {
	private static final int WIN = GameAssets.musicWin, LOSE = GameAssets.musicLose;

	private GameState game;
	private GameProgress progress;
	/** The last race tick that race() saw in state 501. */
	private int lastTick;
	private Image view;
	private final int[] pixels = new int[240 * 320];

	/** From the main menu or the race menu: sets the rows mode, type, track, riders, weather; starts. */
	private void startRace(int sub, int riders, int rain) throws Exception {
		game = HeadlessGame.start();
		if (view == null) {
			view = Image.createImage(240, 320);
		}
		progress = GameAssets.getInstance().progress;
		if (GameState.gameState == 542) {
			backToTheMenu();
		}
		if (GameState.gameState == 11) {
			HeadlessGame.press(HeadlessGame.FIRE);
		}
		assertEquals(303, GameState.gameState);
		java.lang.reflect.Field field = Settings.class.getDeclaredField("raceChoice");
		field.setAccessible(true);
		int[] choice = (int[]) field.get(game.settings);
		int[] rows = { sub, 0, 0, riders, rain };
		for (int row = 0; row < rows.length; row++) {
			while (choice[row] != rows[row]) {
				HeadlessGame.press(HeadlessGame.RIGHT);
			}
			HeadlessGame.press(HeadlessGame.DOWN);
		}
		HeadlessGame.press(HeadlessGame.FIRE);
		HeadlessGame.waitFor(501);
	}

	/** Runs frames until the race leaves 501 (riding, or idle); then the result screen is up. */
	private void race(boolean ride, int maxFrames) throws Exception {
		play(maxFrames, ride, () -> true);
		HeadlessGame.serially(HeadlessGame::releaseKeys);
		frame();
		assertEquals(542, GameState.gameState);
	}

	/**
	 * Runs up to max frames while the race is in 501 and the step, run before each frame, allows,
	 * in one turn of the event thread so that no frame of the canvas thread comes between: with
	 * the autopilot's keys when riding, each frame drawn into view, whose pixels are then read.
	 */
	private void play(int max, boolean ride, BooleanSupplier step) throws Exception {
		HeadlessGame.serially(() -> {
			for (int i = 0; i < max && GameState.gameState == 501 && step.getAsBoolean(); i++) {
				if (ride) {
					HeadlessGame.steer(game.physics.player);
				}
				lastTick = game.physics.tick;
				draw();
			}
		});
	}

	/** One frame the way the host runs it, drawn into view, whose pixels are then read. */
	private void frame() throws Exception {
		HeadlessGame.serially(this::draw);
	}

	/** Draws a frame into view and reads its pixels (on the event thread). */
	private void draw() {
		MainMIDlet.instance.canvas.paint(view.getGraphics());
		view.getRGB(pixels, 0, 240, 0, 0, 240, 320);
	}

	/** Confirms the result screen with the left soft key and waits for the race menu. */
	private void backToTheMenu() throws Exception {
		HeadlessGame.press(HeadlessGame.LEFT_SOFT);
		HeadlessGame.waitFor(303);
	}

	@Test
	void aSingleRaceEndsWithThePlayersLastLapAndPaysItsStars() throws Exception {
		startRace(0, 6, 0);
		int points = progress.getBikeProperty(4);
		race(true, 3000);

		RacerAi player = game.physics.player;
		assertTrue(player.raceOver);
		assertEquals(GameConstants.lapCounts[0], player.lap);
		// The opponents follow the track: none circles a point of it.
		for (int i = 0; i < 6; i++) {
			assertTrue(game.physics.racers[i].lap >= 2, "rider " + i + " did " + game.physics.racers[i].lap + " laps");
		}
		int cleanLaps = 0;
		for (int i = 0; i < player.crashCounts.length; i++) {
			cleanLaps += player.crashCounts[i] == 0 ? 1 : 0;
		}
		int place = player.lastPosition;
		assertTrue(game.starCount >= cleanLaps + Math.max(0, 3 - place) + player.overtakes);
		assertEquals(points + game.starCount, progress.getBikeProperty(4));
		assertEquals(place < 3 ? WIN : LOSE, GameAssets.soundManager.currentTrack);
		backToTheMenu();
	}

	@Test
	void aTimeLimitRaceEndsAtTheLimitOrWhenThePlayerFinishesInTime() throws Exception {
		// Standing still: the race ends when the ticks reach laps times the stage's delay.
		startRace(1, 1, 0);
		int limit = game.mode.lapCount * GameConstants.delays[0];
		int points = progress.getBikeProperty(4);
		race(false, limit + 300);
		assertTrue(lastTick >= limit - 2 && lastTick <= limit, "ended after tick " + lastTick);
		assertEquals(0, game.physics.player.lap);
		for (int i = 0; i < game.physics.racers.length; i++) {
			assertTrue(game.physics.racers[i].raceOver);
		}
		assertEquals(points, progress.getBikeProperty(4));
		assertEquals(LOSE, GameAssets.soundManager.currentTrack);
		backToTheMenu();

		// Riding: the player's last lap ends it in time, for 5 points.
		startRace(1, 1, 0);
		race(true, limit);
		assertTrue(lastTick < limit);
		assertEquals(game.mode.lapCount, game.physics.player.lap);
		assertEquals(points + 5, progress.getBikeProperty(4));
		assertEquals(WIN, GameAssets.soundManager.currentTrack);
		backToTheMenu();
	}

	@Test
	void anEliminationRaceDropsTheLastRiderEachLapUntilThePlayerOrOneOpponentIsLeft() throws Exception {
		// Six opponents: a lap for each and one more, so that the drops can end the race.
		startRace(2, 6, 0);
		assertEquals(7, game.mode.lapCount);
		int points = progress.getBikeProperty(4);
		// Before each frame the last rider is noted; after it, a drop must have taken him.
		PhysicsScene scene = game.physics;
		RacerAi[] last = new RacerAi[1];
		int[] riders = { scene.racers.length };
		Runnable dropped = () -> {
			if (scene.racers.length < riders[0]) {
				assertEquals(riders[0] - 1, scene.racers.length);
				for (int i = 0; i < scene.racers.length; i++) {
					assertNotEquals(last[0], scene.racers[i]);
				}
				assertTrue(last[0].raceOver);
			}
		};
		play(7000, true, () -> {
			if (last[0] != null) {
				dropped.run();
			}
			last[0] = scene.racers[scene.order[scene.order.length - 1]];
			riders[0] = scene.racers.length;
			return scene.tick < 6000;
		});
		dropped.run();
		race(false, 0);

		// The race ends with the player's drop (lost) or with one opponent left (won, 5 points).
		boolean lost = last[0] == game.physics.player;
		assertTrue(lost || game.physics.racers.length == 2);
		assertEquals(lost ? points : points + 5, progress.getBikeProperty(4));
		assertEquals(lost ? LOSE : WIN, GameAssets.soundManager.currentTrack);
		backToTheMenu();
	}

	@Test
	void aGhostRaceSavesTheBestRunAndReplaysItAsTheGhostNextTime() throws Exception {
		// No ghost yet: the player wins, and its run and time are saved.
		startRace(3, 0, 0);
		assertEquals(2, game.physics.racers.length);
		assertFalse(progress.hasGhost(0));
		race(true, 3000);
		int best = game.physics.player.getTotalLapTime();
		assertEquals(0, game.physics.player.lastPosition);
		assertTrue(progress.hasGhost(0));
		assertEquals(best, progress.getBestTime(0));
		assertEquals(WIN, GameAssets.soundManager.currentTrack);
		backToTheMenu();

		// Next time the ghost rides that run; the player starts late and loses to it.
		startRace(3, 0, 0);
		RacerAi ghost = game.physics.racers[0];
		assertEquals(RacerAi.MODE_REPLAY, ghost.mode);
		play(1000, false, () -> game.physics.tick < 30);
		race(true, 3000);
		assertTrue(ghost.raceOver);
		assertEquals(best, ghost.getTotalLapTime());
		assertEquals(1, game.physics.player.lastPosition);
		assertEquals(best, progress.getBestTime(0));
		assertEquals(LOSE, GameAssets.soundManager.currentTrack);
		backToTheMenu();
	}

	@Test
	void inTheRainTheTrackTakesTheRainPaletteAndStreaksAndLightningAreDrawn() throws Exception {
		startRace(0, 0, 1);
		assertEquals(1, game.mode.rain);
		byte[] track = ((Texture2D) GameAssets.getInstance().mapTex.getData()).getImage().getPixels();
		DataInputStream pal = new DataInputStream(getClass().getResourceAsStream("/res/res_3d/map_0_rain.pal"));
		pal.readShort();
		int rain = pal.readInt();
		assertEquals(rain & 0xffffff, (track[0] & 0xff) << 16 | (track[1] & 0xff) << 8 | (track[2] & 0xff));

		// Each step looks at the frame before it.
		Arrays.fill(pixels, 0);
		boolean[] streaks = new boolean[1], flash = new boolean[1];
		play(700, true, () -> {
			for (int p = 0; p < pixels.length && !streaks[0]; p++) {
				streaks[0] = (pixels[p] & 0xffffff) == 0x99aaaa;
			}
			flash[0] |= (pixels[120 * 240 + 120] & 0xffffff) == 0xffffff;
			return true;
		});
		assertTrue(streaks[0]);
		assertTrue(flash[0]);
		race(true, 3000);
		backToTheMenu();
	}

	@Test
	void bikesThatBumpGoOnTogetherAtTheirMeanSpeed() throws Exception {
		game = HeadlessGame.start();
		// The riders read the race's laps and the track's cells.
		if (game.mode == null) {
			game.setMode(0, 0, 0, 3, 1, 0);
		}
		if (GameState.level == null) {
			GameState.level = new Level2(0);
		}
		// A bike at 10 units a step runs into one standing 30 units ahead.
		Collision world = new Collision(2, 0);
		Painter a = world.getBody(world.addBody(new Vec2(0, 0), FixedMath.fromInt(7), new Vec2(FixedMath.fromInt(10), 0)));
		Painter b = world.getBody(world.addBody(new Vec2(FixedMath.fromInt(30), 0), FixedMath.fromInt(7), null));
		new RacerAi(game, a);
		new RacerAi(game, b);
		for (int i = 0; i < 5; i++) {
			world.step();
		}
		// Both go on at about half the speed: none is gained, and the front one is not passed.
		assertTrue(b.netForce.x > FixedMath.fromInt(4) && b.netForce.x <= FixedMath.fromInt(5), "b " + b.netForce);
		assertTrue(a.netForce.x > FixedMath.fromInt(4) && a.netForce.x <= FixedMath.fromInt(5), "a " + a.netForce);
		assertTrue(a.getPosition().x < b.getPosition().x);
	}
}
