package unnamed;

import java.util.Random;

/**
 * Singleton that plays at most one walk, one turn and one step sequence at a time, advanced once
 * per update call.
 */
public final class MotionPlayer {

	private static MotionPlayer instance = new MotionPlayer();
	private static Random random = new Random();

	public Sequence walkSeq;
	public Sequence turnSeq;
	public Sequence stepSeq;

	private MotionPlayer() {
	}

	public static MotionPlayer getInstance() {
		return instance;
	}

	/**
	 * The step sequence is not cleared here and keeps playing.
	 */
	public final void reset() {
		walkSeq = null;
		turnSeq = null;
	}

	/**
	 * Ignored while a walk is already playing, so repeated calls never restart it; the position is
	 * copied.
	 */
	public final void startWalk(Vec2 pos) {
		if (walkSeq != null) {
			return;
		}
		walkSeq = new Sequence();
		walkSeq.pos = new Vec2(pos);
		walkSeq.count = 3;
		walkSeq.stepsPerPart = 1;
		walkSeq.decoder = GameAssets.getInstance().sparkSlot;
		walkSeq.parts = GameAssets.getInstance().sparkEffects;
	}

	public final void startTurn(Vec2 pos) {
		if (turnSeq != null) {
			return;
		}
		turnSeq = new Sequence();
		turnSeq.pos = new Vec2(pos);
		turnSeq.count = 2;
		turnSeq.stepsPerPart = 1;
		turnSeq.decoder = GameAssets.getInstance().sandSlot;
		turnSeq.parts = GameAssets.getInstance().sandEffects;
	}

	/**
	 * Each part is held for stepsPerPart updates, so 4 shows the single part for four frames.
	 */
	public final void startStep(Vec2 pos, int stepsPerPart) {
		if (stepSeq != null) {
			return;
		}
		stepSeq = new Sequence();
		stepSeq.pos = new Vec2(pos);
		stepSeq.count = 1;
		stepSeq.stepsPerPart = stepsPerPart;
		stepSeq.decoder = GameAssets.getInstance().smokeSlot;
		stepSeq.parts = GameAssets.getInstance().smokeEffects;
	}

	/**
	 * Each finished sequence is cleared so the next start call can begin a new one.
	 */
	public final void update(GameState state) {
		if (walkSeq != null && walkSeq.advance()) {
			walkSeq = null;
		}
		if (turnSeq != null && turnSeq.advance()) {
			// keep repeating the turn while the player is still turning fast enough
			if (!state.physics.player.isActive() || state.physics.player.getDistance() <= Collision.turnThreshold) {
				turnSeq = null;
			} else {
				// Restarting at index 1 skips the first turn part, so repeats loop only the later
				// parts at the player's current position.
				turnSeq.pos.set(state.physics.player.painter.getPosition());
				turnSeq.index = 1;
			}
		}
		if (stepSeq != null && stepSeq.advance()) {
			stepSeq = null;
		}
	}

	public static final class Sequence {
		public Vec2 pos;
		public MeshPart[] parts;
		public AbstractMesh decoder;
		public int index;
		private int counter;
		public int stepsPerPart;
		public int count;

		/**
		 * Returns true once every part has been shown; each call before that loads the current
		 * part's vertices and uvs into the decoder.
		 */
		public final boolean advance() {
			if (index >= count) {
				return true;
			}
			decoder.setAllPositions(parts[index].getVertices());
			decoder.setAllTexCoords(parts[index].getUvs());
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
