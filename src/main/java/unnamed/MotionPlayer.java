package unnamed;

import java.util.Random;

/**
 * Singleton that plays at most one spark, one sand and one smoke sequence at a time, advanced once
 * per update call.
 */
public final class MotionPlayer {

	private static MotionPlayer instance = new MotionPlayer();
	private static Random random = new Random();

	public Sequence sparkSeq;
	public Sequence sandSeq;
	public Sequence smokeSeq;

	private MotionPlayer() {
	}

	public static MotionPlayer getInstance() {
		return instance;
	}

	/**
	 * The smoke sequence is not cleared here and keeps playing.
	 */
	public final void reset() {
		sparkSeq = null;
		sandSeq = null;
	}

	/**
	 * Ignored while sparks are already playing, so repeated calls never restart it; the position is
	 * copied.
	 */
	public final void startSparks(Vec2 pos) {
		if (sparkSeq != null) {
			return;
		}
		sparkSeq = new Sequence();
		sparkSeq.pos = new Vec2(pos);
		sparkSeq.count = 3;
		sparkSeq.stepsPerPart = 1;
		sparkSeq.mesh = GameAssets.getInstance().sparkSlot;
		sparkSeq.parts = GameAssets.getInstance().sparkEffects;
	}

	public final void startSand(Vec2 pos) {
		if (sandSeq != null) {
			return;
		}
		sandSeq = new Sequence();
		sandSeq.pos = new Vec2(pos);
		sandSeq.count = 2;
		sandSeq.stepsPerPart = 1;
		sandSeq.mesh = GameAssets.getInstance().sandSlot;
		sandSeq.parts = GameAssets.getInstance().sandEffects;
	}

	/**
	 * Each part is held for stepsPerPart updates, so 4 shows the single part for four frames.
	 */
	public final void startSmoke(Vec2 pos, int stepsPerPart) {
		if (smokeSeq != null) {
			return;
		}
		smokeSeq = new Sequence();
		smokeSeq.pos = new Vec2(pos);
		smokeSeq.count = 1;
		smokeSeq.stepsPerPart = stepsPerPart;
		smokeSeq.mesh = GameAssets.getInstance().smokeSlot;
		smokeSeq.parts = GameAssets.getInstance().smokeEffects;
	}

	/**
	 * Each finished sequence is cleared so the next start call can begin a new one.
	 */
	public final void update(GameState state) {
		if (sparkSeq != null && sparkSeq.advance()) {
			sparkSeq = null;
		}
		if (sandSeq != null && sandSeq.advance()) {
			// keep repeating the sand while the player is still fast enough
			if (!state.physics.player.isActive() || state.physics.player.getSpeed() <= Collision.turnThreshold) {
				sandSeq = null;
			} else {
				// Restarting at index 1 skips the first sand part, so repeats loop only the later
				// parts at the player's current position.
				sandSeq.pos.set(state.physics.player.painter.getPosition());
				sandSeq.index = 1;
			}
		}
		if (smokeSeq != null && smokeSeq.advance()) {
			smokeSeq = null;
		}
	}

	public static final class Sequence {
		public Vec2 pos;
		public MeshPart[] parts;
		public AbstractMesh mesh;
		public int index;
		private int counter;
		public int stepsPerPart;
		public int count;

		/**
		 * Returns true once every part has been shown; each call before that loads the current
		 * part's vertices and uvs into the mesh.
		 */
		public final boolean advance() {
			if (index >= count) {
				return true;
			}
			mesh.setAllPositions(parts[index].getVertices());
			mesh.setAllTexCoords(parts[index].getUvs());
			counter++;
			if (counter >= stepsPerPart) {
				counter = 0;
				index++;
			}
			return false;
		}
	}

	public static Random getRandom() {
		return random;
	}
}
