/*
 * Stand-in for the M3G renderer (JSR-184), which no registry serves. It holds only the members
 * the game calls; drawing does nothing.
 */
package javax.microedition.m3g;

/** Stores what is set and returns it. */
public class Appearance extends Object3D {
	private Texture2D[] textures = new Texture2D[2];
	private CompositingMode compositingMode;
	private PolygonMode polygonMode;

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	public Texture2D getTexture(int index) {
		return textures[index];
	}

	public CompositingMode getCompositingMode() {
		return compositingMode;
	}

	public void setCompositingMode(CompositingMode mode) {
		compositingMode = mode;
	}

	public PolygonMode getPolygonMode() {
		return polygonMode;
	}

	public void setPolygonMode(PolygonMode mode) {
		polygonMode = mode;
	}
}
