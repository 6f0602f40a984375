/*
 * Integer 2D vector. Scaling, products, length and arbitrary rotation go through FixedMath's
 * fixed-point helpers, while add, subtract, negate and the quarter-turn rotations work on the raw
 * integers.
 */
package unnamed;

public final class Vec2 {

	public int x;
	public int y;

	public Vec2() {
	}

	public Vec2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Vec2(Vec2 other) {
		this.x = other.x;
		this.y = other.y;
	}

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void set(Vec2 v) {
		this.x = v.x;
		this.y = v.y;
	}

	public final boolean isZero() {
		if (x == 0 && y == 0) {
			return true;
		}
		return false;
	}

	public final void add(Vec2 v) {
		x += v.x;
		y += v.y;
	}

	public final void subtract(Vec2 v) {
		x -= v.x;
		y -= v.y;
	}

	public final void multiply(int s) {
		x = FixedMath.mulFixed(x, s);
		y = FixedMath.mulFixed(y, s);
	}

	public final void divide(int s) {
		x = FixedMath.divFixed(x, s);
		y = FixedMath.divFixed(y, s);
	}

	/**
	 * Returns the z component of the 2D cross product, x*v.y - y*v.x, with each product computed
	 * through mulFixed.
	 */
	public final int cross(Vec2 v) {
		return FixedMath.mulFixed(x, v.y) - FixedMath.mulFixed(y, v.x);
	}

	public final static int dot(Vec2 a, Vec2 b) {
		return FixedMath.mulFixed(a.x, b.x) + FixedMath.mulFixed(a.y, b.y);
	}

	public final int length() {
		return FixedMath.sqrt(FixedMath.mulFixed(x, x) + FixedMath.mulFixed(y, y));
	}

	/**
	 * (1, 0) becomes (0, 1), and rotateRight maps (0, 1) back to (1, 0).
	 */
	public final void rotateLeft() {
		final int xTemp = x;
		x = -y;
		y = xTemp;
	}

	public final void rotateRight() {
		final int xTemp = x;
		x = y;
		y = -xTemp;
	}

	public final void multiplyComplex(Vec2 v) {
		final int xTemp = x;
		final int yTemp = y;
		// Multiplies by the conjugate of v: with v = (c, s) the result is (x*c + y*s, y*c - x*s).
		x = FixedMath.mulFixed(xTemp, v.x) + FixedMath.mulFixed(yTemp, v.y);
		y = FixedMath.mulFixed(v.x, yTemp) - FixedMath.mulFixed(xTemp, v.y);
	}

	public final void rotate(int angle) {
		final int c = FixedMath.cosDeg(FixedMath.toInt(angle));
		final int s = FixedMath.sinDeg(FixedMath.toInt((angle)));
		multiplyComplex(new Vec2(c, s));
	}

	public final void negate() {
		x = -x;
		y = -y;
	}

	/**
	 * Returns the length measured before dividing; a zero vector is left unchanged and 0 is
	 * returned.
	 */
	public final int normalize() {
		int length = length();
		if (length == 0) {
			return length;
		}
		x = FixedMath.divFixed(x, length);
		y = FixedMath.divFixed(y, length);
		return length;
	}

	public final String toString() {
		return "[" + FixedMath.toFixedString(x) + ", " + FixedMath.toFixedString(y) + "]";
	}

}
