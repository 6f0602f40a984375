package unnamed;

/**
 * Position is kept as a Vec2; radius is set by callers.
 */
public final class PositionedObject extends BlendBase {
	public Vec2 position = new Vec2();
	public int radius;

	public final void setPosition(int x, int y) {
		this.position.set(x, y);
	}

}
