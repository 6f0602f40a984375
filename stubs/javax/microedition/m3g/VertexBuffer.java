/*
 * Stand-in for the M3G renderer (JSR-184), which no registry serves. It holds only the members
 * the game calls; drawing does nothing.
 */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	public void setPositions(VertexArray positions, float scale, float[] bias) {
	}

	public void setNormals(VertexArray normals) {
	}

	public void setColors(VertexArray colors) {
	}

	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
	}
}
