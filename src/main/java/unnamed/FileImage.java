package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

/**
 * M3G texture made from *.tex data.<br>
 * Indexed pixels are expanded with the palette the data holds at the time, so a new palette takes
 * effect through setPixels.
 */
public final class FileImage extends ImageData {

	/** The texture handed to the Appearance; setPixels changes its image in place. */
	public Texture2D texture;

	/**
	 * Reads the texture from the resource of this name.
	 * @param filename file name
	 */
	public FileImage(String filename) {
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(filename));
		TextureData bitmap = new TextureData(in);
		try {
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		texture = new Texture2D(createImage(bitmap));
	}

	/**
	 * The file name is not opened: the image comes from the texture data given.
	 * @param filename file name (not read)
	 * @param bitmap texture data
	 */
	public FileImage(String filename, TextureData bitmap) {
		texture = new Texture2D(createImage(bitmap));
	}

	/**
	 * RGB, or RGBA when the data has alpha. Indexed data is looked up in its current palette; the
	 * alpha does not depend on the palette and is taken from the pixels as read.
	 */
	private static Image2D createImage(TextureData bitmap) {
		boolean alpha = bitmap.alphas != null;
		int size = alpha ? 4 : 3;
		byte[] pixels = bitmap.pixels;
		if (bitmap.hasPalette()) {
			pixels = new byte[bitmap.width * bitmap.height * size];
			for (int i = 0; i < bitmap.width * bitmap.height; ++i) {
				final int color = bitmap.palette[bitmap.indices[i] & 0xFF];
				pixels[i * size + 0] = (byte) (color >> 16 & 0xFF);
				pixels[i * size + 1] = (byte) (color >> 8 & 0xFF);
				pixels[i * size + 2] = (byte) (color >> 0 & 0xFF);
				if (alpha) {
					pixels[i * size + 3] = bitmap.pixels[i * size + 3];
				}
			}
		}
		return new Image2D(alpha ? Image2D.RGBA : Image2D.RGB, bitmap.width, bitmap.height, pixels);
	}

	/**
	 * The texture keeps its settings; nothing depends on the mode.
	 */
	public final void setMode(int mode) {
	}

	/**
	 * Rebuilds the image from the data given, on the same Texture2D that the Appearance holds.
	 * @param bitmap texture data
	 */
	public final void setPixels(TextureData bitmap) {
		texture.setImage(createImage(bitmap));
	}

	public final Object getData() {
		return texture;
	}
}
