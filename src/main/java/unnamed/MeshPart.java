/*
 * Holds one mesh with a position offset and hands out its triangle vertices, uvs and colors. Until
 * freeze, each getter recomputes its array from the source mesh. freeze computes the arrays once
 * at the given offset, releases the source and makes every getter return the cached arrays.
 */
package unnamed;

public final class MeshPart {

	private MeshData source;
	private boolean loaded = false;

	private short[] cachedVertices;
	private short[] cachedUvs;
	private byte[] cachedColors;
	private int offsetX, offsetY, offsetZ;

	public MeshPart next;

	public byte group;

	public MeshPart(MeshData source, byte group) {
		this.source = source;
		this.group = group;
	}

	/**
	 * Calling setPosition after this no longer moves the vertices.
	 */
	public final void freeze(int offsetX, int offsetY, int offsetZ) {
		setPosition(offsetX, offsetY, offsetZ);

		cachedVertices = getVertices();
		cachedUvs = getUvs();
		cachedColors = getColors();

		source.release();
		source = null;

		loaded = true;
	}

	public final void setPosition(int offsetX, int offsetY, int offsetZ) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
	}

	public final short[] getVertices() {
		if (loaded) {
			return cachedVertices;
		} else {
			return source.getVertices(offsetX, offsetY, offsetZ);
		}
	}

	public final short[] getUvs() {
		if (loaded) {
			return cachedUvs;
		} else {
			return source.getUvs();
		}
	}

	public final byte[] getColors() {
		if (loaded) {
			return cachedColors;
		} else {
			return source.getColors();
		}
	}

}
