package unnamed;

public final class ViewState {	
	public static void setViewport(int x, int y, int width, int height) {
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
	}

	/**
	 * Read once on first start; the returned string is not kept.
	 */
	public static String getM3gVersion() {
		return System.getProperty("microedition.m3g.version");
	}

	public static int viewX = 0;
	public static int viewY = 0;
	public static int viewWidth = 100;
	public static int viewHeight = 100;
	/**
	 * -1 is the starting orientation value before anything sets it.
	 */
	public static byte orientation = -1;
	/**
	 * The depth-buffer flag given to Graphics3D.bindTarget.
	 */
	public static boolean depthBufferEnabled = true;
	/**
	 * Intensity of the ambient light the renderer adds once.
	 */
	public static float lightIntensity = 1f;
}
