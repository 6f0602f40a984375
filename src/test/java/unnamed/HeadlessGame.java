package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import game.MainMIDlet;

/**
 * Starts the real MIDlet in MicroEmulator's headless launcher (once per test JVM, with its
 * record stores in memory) and runs frames and key presses on the emulator's event thread,
 * serialized with the frames the game's own canvas thread asks for.
 */
final class HeadlessGame {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static Graphics screen;

	private HeadlessGame() {
	}

	/** Starts the MIDlet and waits for the main menu. */
	static synchronized GameState start() throws Exception {
		if (MainMIDlet.instance == null) {
			Thread launcher = new Thread(() -> Headless.main(new String[] { "--appclassloader", "system",
					"--propertiesjad", "game.jad", "game.MainMIDlet" }));
			launcher.setDaemon(true);
			launcher.start();
			waitFor(11);
			screen = Image.createImage(240, 320).getGraphics();
		}
		return game();
	}

	static GameState game() {
		return GameAssets.getOwner(GameAssets.getInstance());
	}

	/** Waits, in real time, until the game is in the state. */
	static void waitFor(int state) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (GameState.gameState != state && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(state, GameState.gameState);
	}

	/** Runs what the host does on each repaint: GameCanvas.paint, with input and update. */
	static void frames(final int count) throws InterruptedException {
		serially(() -> {
			for (int i = 0; i < count; i++) {
				MainMIDlet.instance.canvas.paint(screen);
			}
		});
	}

	/**
	 * Presses and releases each key the way the phone sends them, a frame apart, in one turn of
	 * the event thread.
	 */
	static void press(final int... keyCodes) throws InterruptedException {
		serially(() -> {
			for (int keyCode : keyCodes) {
				MainMIDlet.instance.canvas.keyPressed(keyCode);
				MainMIDlet.instance.canvas.paint(screen);
				MainMIDlet.instance.canvas.keyReleased(keyCode);
				MainMIDlet.instance.canvas.paint(screen);
			}
		});
	}

	/**
	 * Runs up to max frames in one turn of the event thread, so that no other frame comes between
	 * them; before each frame the step runs (it may press or release keys on the canvas) and
	 * returns false to stop.
	 */
	static void play(final int max, final BooleanSupplier step) throws InterruptedException {
		serially(() -> {
			for (int i = 0; i < max && step.getAsBoolean(); i++) {
				MainMIDlet.instance.canvas.paint(screen);
			}
		});
	}

	private static final Set<Integer> held = new HashSet<Integer>();

	/** Presses or releases a key on the canvas when that changes its state (on the event thread). */
	static void key(boolean down, int code) {
		if (down && held.add(code)) {
			MainMIDlet.instance.canvas.keyPressed(code);
		} else if (!down && held.remove(code)) {
			MainMIDlet.instance.canvas.keyReleased(code);
		}
	}

	/** Lets go of every key held (on the event thread). */
	static void releaseKeys() {
		for (Integer code : held.toArray(new Integer[0])) {
			key(false, code);
		}
	}

	/**
	 * The player's autopilot for one frame (on the event thread): holds left or right towards the
	 * next cell's centre, and up, or down to brake when that centre is more than about 25 degrees
	 * off at speed; one key event a frame, so that the key queue follows the frames.
	 */
	static void steer(RacerAi player) {
		Level2.MapCell next = GameState.level.objects[GameState.level.nextIndex(player.segment)];
		float dx = next.x - player.getX(), dy = next.y - player.getY();
		float d = (float) Math.hypot(dx, dy) * FixedMath.ONE;
		float side = (player.painter.forwardVec.x * dy - player.painter.forwardVec.y * dx) / d;
		float ahead = (player.painter.forwardVec.x * dx + player.painter.forwardVec.y * dy) / d;
		Set<Integer> want = new HashSet<Integer>();
		if (side > 0.05f || ahead < 0 && side >= 0) {
			want.add(LEFT);
		} else if (side < -0.05f || ahead < 0) {
			want.add(RIGHT);
		}
		want.add(ahead < 0.9f && player.getSpeed() > FixedMath.fromInt(10) ? DOWN : UP);
		for (Integer code : held) {
			if (!want.contains(code)) {
				key(false, code);
				return;
			}
		}
		for (Integer code : want) {
			if (!held.contains(code)) {
				key(true, code);
				return;
			}
		}
	}

	/** Runs the work on the event thread and waits for it; what it throws is thrown here. */
	static void serially(Runnable work) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		final Throwable[] thrown = new Throwable[1];
		Display.getDisplay(MainMIDlet.instance).callSerially(() -> {
			try {
				work.run();
			} catch (Throwable e) {
				thrown[0] = e;
			} finally {
				done.countDown();
			}
		});
		done.await(60, TimeUnit.SECONDS);
		if (thrown[0] instanceof Error) {
			throw (Error) thrown[0];
		}
		if (thrown[0] != null) {
			throw (RuntimeException) thrown[0];
		}
	}
}
