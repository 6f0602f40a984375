/*
 * Reads a mesh from a binary stream, then turns its polygons into one flat triangle index list.
 * read fills per-vertex positions, normals, colors and uvs, each section opened by a vertex count
 * and a per-vertex stride, then reads the polygon index lists. triangulate replaces the polygons
 * with triangleIndices. The get methods expand the per-vertex data into one entry per triangle
 * index, so shared vertices are duplicated. release drops every array, and the getters cannot be
 * used after it.
 */
package unnamed;

import java.io.DataInputStream;

public final class MeshData {

	private short[] positions;
	public short[] normals;
	private short[] uvs;
	private byte[] colors;

	private short[][] polygons;
	public short[] triangleIndices;

	/**
	 * A failure while reading is only printed, and triangulation still runs on whatever read
	 * managed to fill.
	 */
	public MeshData(DataInputStream dataInputStream, RenderConfig transform) {
		try {
			read(dataInputStream, transform);
		} catch (Exception e) {
			e.printStackTrace();
		}
		triangulate();
	}

	public final void release() {
		positions = null;
		normals = null;
		colors = null;
		uvs = null;
		polygons = null;
		triangleIndices = null;
	}

	// splits each polygon strip into triangles, flipping every second one to keep the winding
	private void triangulate() {
		int numIndices = 0;

		// A polygon of n indices yields n - 2 triangles of 3 indices each, and Math.max keeps
		// polygons of fewer than three indices at zero; polygons of lengths 5 and 3 give 9 + 3 =
		// 12 indices.
		for (int i = 0; i < polygons.length; i++) {
			numIndices += Math.max(polygons[i].length - 2, 0) * 3;
		}

		System.out.println("vertNum:" + numIndices);
		this.triangleIndices = new short[numIndices];

		int index = 0;

		for (int i = 0; i < polygons.length; i++) {
			boolean reverseOrder = false;
			// For a 5-index polygon this emits (0,1,2), then (2,1,3) with the first two swapped,
			// then (2,3,4).
			for (int p = 0; p < polygons[i].length - 2; p++) {
				if (reverseOrder) {
					triangleIndices[index++] = polygons[i][p + 1];
					triangleIndices[index++] = polygons[i][p + 0];
					triangleIndices[index++] = polygons[i][p + 2];
				} else {
					triangleIndices[index++] = polygons[i][p + 0];
					triangleIndices[index++] = polygons[i][p + 1];
					triangleIndices[index++] = polygons[i][p + 2];
				}

				reverseOrder = !reverseOrder;
			}
		}

		polygons = null;
	}

	private void read(DataInputStream dataInputStream, RenderConfig transform) throws Exception {
		// The version byte is read so that the stream moves on to the first vertex count.
		final int version = dataInputStream.readByte();

		int numVertices;

		numVertices = dataInputStream.readInt();
		if (numVertices > 0) {
			int size = dataInputStream.readInt();

			// Only the first three slots of each stride-sized block are written, and getVertices
			// reads positions with a stride of 3.
			positions = new short[numVertices * size];

			for (int i = 0; i < numVertices; i++) {
				Vector3 pos = new Vector3();
				pos.posX = dataInputStream.readFloat();
				pos.posY = dataInputStream.readFloat();
				pos.posZ = dataInputStream.readFloat();

				if (transform != null) {
					pos.transform(transform);
				}

				positions[i * size + 0] = (short)(MathUtil.round(pos.posX));
				positions[i * size + 1] = (short)(MathUtil.round(pos.posY));
				positions[i * size + 2] = (short)(MathUtil.round(pos.posZ));
			}
		}

		numVertices = dataInputStream.readInt();
		if (numVertices > 0) {
			int size = dataInputStream.readInt();

			normals = new short[numVertices * size];

			for (int i = 0; i < numVertices; i++) {
				normals[i * size + 0] = dataInputStream.readShort();
				normals[i * size + 1] = dataInputStream.readShort();
				normals[i * size + 2] = dataInputStream.readShort();
			}
		}

		numVertices = dataInputStream.readInt();
		if (numVertices > 0) {
			int size = dataInputStream.readInt();

			// Colors are always stored as four bytes per vertex, whatever size the stream gives;
			// with size 3 the stream supplies r, g and b, and alpha is filled with 255.
			colors = new byte[numVertices * 4];

			for (int i = 0; i < numVertices; i++) {
				for (int j = 0; j < size; j++) {
					colors[i * 4 + j] = dataInputStream.readByte();
				}
				if (size < 4) {
					colors[i * 4 + 3] = (byte)255;
				}
			}
		}

		numVertices = dataInputStream.readInt();
		if (numVertices > 0) {
			int size = dataInputStream.readInt();

			uvs = new short[numVertices * size];

			for (int i = 0; i < numVertices; i++) {
				uvs[i * size + 0] = dataInputStream.readShort();
				uvs[i * size + 1] = dataInputStream.readShort();
			}
		}

		int numPolygons = dataInputStream.readInt();
		polygons = new short[numPolygons][];

		for (int i = 0; i < numPolygons; i++) {
			// Each polygon is a 16-bit length followed by that many 16-bit vertex indices.
			int polySize = dataInputStream.readShort();
			polygons[i] = new short[polySize];

			for (int p = 0; p < polySize; p++) {
				polygons[i][p] = dataInputStream.readShort();
			}
		}

	}

	public final short[] getVertices(int offsetX, int offsetY, int offsetZ) {
		int numIndices = triangleIndices.length;
		short[] vertices = new short[numIndices * 3];

		for (int i = 0; i < numIndices; i++) {
			// Index 4 reads positions 12 to 14; adding the offset and casting back to short wraps
			// any sum outside the short range.
			final int posIndex = triangleIndices[i] * 3;
			vertices[i * 3 + 0] = (short)(positions[posIndex + 0] + offsetX);
			vertices[i * 3 + 1] = (short)(positions[posIndex + 1] + offsetY);
			vertices[i * 3 + 2] = (short)(positions[posIndex + 2] + offsetZ);
		}

		return vertices;
	}

	public final short[] getUvs() {
		if (uvs == null) {
			return null;
		}

		int numIndices = triangleIndices.length;
		short[] uvs = new short[numIndices * 2];

		for (int i = 0; i < numIndices; i++) {
			final int texIndex = triangleIndices[i] * 2;
			uvs[i * 2 + 0] = this.uvs[texIndex + 0];
			uvs[i * 2 + 1] = this.uvs[texIndex + 1];
		}

		return uvs;
	}

	public final byte[] getColors() {
		if (colors == null) {
			return null;
		}

		int numIndices = triangleIndices.length;
		byte[] colors = new byte[numIndices * 4];

		for (int i = 0; i < numIndices; i++) {
			final int colorIndex = triangleIndices[i] * 4;
			colors[i * 4 + 0] = this.colors[colorIndex + 0];
			colors[i * 4 + 1] = this.colors[colorIndex + 1];
			colors[i * 4 + 2] = this.colors[colorIndex + 2];
			colors[i * 4 + 3] = this.colors[colorIndex + 3];
		}

		return colors;
	}

}
