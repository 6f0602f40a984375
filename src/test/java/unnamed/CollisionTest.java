package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The collision world's rules, run through Collision.step: walls stop or turn a body unless their
 * contact is disabled, and two bodies that meet do not pass through each other.
 */
class CollisionTest {

	private static GameState game;

	/** RacerAi reads the mode's lap count and the level's path cells (the test ring). */
	@BeforeAll
	static void setUp() {
		GameAssets.res3dPath = "/race/";
		game = new GameState(null);
		game.setMode(0, 0, 0, 2, 0, 0);
		GameState.level = new Level2(0);
	}

	private static int fx(int n) {
		return FixedMath.fromInt(n);
	}

	/** Painter.update asks its controller for the boost once the body moves, so each body gets one. */
	private static Painter body(Collision world, int x, int y, int vx, int vy) {
		Painter p = world.getBody(world.addBody(new Vec2(fx(x), fx(y)), fx(7), new Vec2(fx(vx), fx(vy))));
		attach(p);
		return p;
	}

	private static void attach(Painter p) {
		new RacerAi(game, p);
	}

	/**
	 * A wall at x = 20 from (20,50) down to (20,-50), so its right-hand normal faces the body
	 * coming from the left; its contact belongs to owner 3.
	 */
	private static Collision wallWorld(int vx, int vy) {
		Collision world = new Collision(1, 1);
		body(world, 0, 0, vx, vy);
		world.getContact(world.addSegment(new Vec2(fx(20), fx(50)), new Vec2(fx(20), fx(-50)))).setPriority(3);
		world.enableContactsOf(3);
		return world;
	}

	@Test
	void wallStopsOrTurnsBodyUnlessItsContactIsDisabled() {
		// Head-on: the normal part of the motion is taken away and the body stays short of the wall.
		Collision world = wallWorld(10, 0);
		Painter p = world.getBody(0);
		for (int i = 0; i < 10; i++) {
			world.step();
			assertTrue(p.getPosition().x + p.getRadius() <= fx(20), "step " + i + " x=" + p.getPosition());
		}
		assertEquals(0, p.speed);

		// At an angle: the body is turned along the wall and keeps moving in y.
		world = wallWorld(7, 7);
		p = world.getBody(0);
		for (int i = 0; i < 10; i++) {
			world.step();
			assertTrue(p.getPosition().x + p.getRadius() <= fx(20), "step " + i + " x=" + p.getPosition());
		}
		assertTrue(p.getPosition().y > fx(40), "slid to y=" + p.getPosition());
		assertTrue(p.netForce.x <= 0, "still pushing into the wall: " + p.netForce);

		// Disabling the owner's contacts lets the same body run through the wall.
		world = wallWorld(10, 0);
		p = world.getBody(0);
		world.disableContactsOf(3);
		for (int i = 0; i < 10; i++) {
			world.step();
		}
		assertTrue(p.getPosition().x > fx(40), "x=" + p.getPosition());
	}

	/** A trigger line on the x axis from 20 to 60: the body runs along it into its end. */
	@Test
	void aBodyRunningAlongATriggerLineIntoItsEndEntersIt() {
		Collision world = new Collision(1, 1);
		body(world, 0, 0, 10, 0);
		DrawShape line = world.getContact(world.addSegment(new Vec2(fx(20), 0), new Vec2(fx(60), 0)));
		final int[] entered = new int[1];
		line.configure((byte) 0, new MessageHandler() {
			public void onEnter(byte action, Painter vehicle, DrawShape shape) {
				entered[0]++;
			}

			public void onLeave(byte action, Painter vehicle, DrawShape shape) {
			}
		});
		line.trigger = true;
		line.enable();
		for (int i = 0; i < 3; i++) {
			world.step();
		}
		assertEquals(1, entered[0]);
	}

	@Test
	void bodiesThatMeetDoNotPassThroughEachOther() {
		Collision world = new Collision(2, 0);
		Painter a = body(world, 0, 0, 10, 0);
		Painter b = world.getBody(world.addBody(new Vec2(fx(30), 0), fx(7), null));
		attach(b);
		for (int i = 0; i < 20; i++) {
			world.step();
			assertTrue(a.getPosition().x < b.getPosition().x, "step " + i + " a=" + a.getPosition() + " b=" + b.getPosition());
		}
		// The hit set b moving.
		assertTrue(b.getPosition().x > fx(60), "b=" + b.getPosition());
	}
}
