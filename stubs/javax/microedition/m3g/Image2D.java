/*
 * Stand-in for the M3G renderer (JSR-184), which no registry serves. It holds only the members
 * the game calls; drawing does nothing.
 */
package javax.microedition.m3g;

/** Stores its size and pixels. */
public class Image2D extends Object3D {
	public static final int RGB = 99;
	public static final int RGBA = 100;

	private final int format;
	private final int width;
	private final int height;
	private final byte[] pixels;

	public Image2D(int format, int width, int height, byte[] pixels) {
		this.format = format;
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	public int getFormat() {
		return format;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Not M3G API: lets a reader see the pixels that were handed in. */
	public byte[] getPixels() {
		return pixels;
	}
}
