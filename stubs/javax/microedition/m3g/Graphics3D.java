/*
 * Stand-in for the M3G renderer (JSR-184), which no registry serves. It holds only the members
 * the game calls; drawing does nothing.
 */
package javax.microedition.m3g;

/** One instance; every drawing call does nothing. */
public class Graphics3D {
	private static Graphics3D instance;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public int addLight(Light light, Transform transform) {
		return 0;
	}

	public void bindTarget(Object target, boolean depthBuffer, int hints) {
	}

	public void releaseTarget() {
	}

	public void clear(Background background) {
	}

	public void setCamera(Camera camera, Transform transform) {
	}

	public void render(Node node, Transform transform) {
	}

	public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
	}
}
