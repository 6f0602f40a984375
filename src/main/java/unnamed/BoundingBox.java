/*
 * Integer rectangle; intersects reports overlap, treating boxes that only share an edge as
 * disjoint.
 */
package unnamed;

public final class BoundingBox {

	public int minX, minY;
	public int maxX, maxY;

	public final boolean intersects(BoundingBox other) {
		if (minX >= other.maxX || maxX <= other.minX ||
		  minY >= other.maxY || maxY <= other.minY) {
			return false;
		}
		return true;
	}

}
