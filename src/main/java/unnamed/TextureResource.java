/*
 * Builds a MascotCapsule Texture from an indexed bitmap and a matching ".head" spec file. Each
 * load writes one byte array: the spec bytes, then four bytes for each palette color, then the
 * pixel indices with the rows in reverse order. The spec bytes are kept in data, so appendBitmap
 * can dispose the current texture and build a new one from another bitmap. getTexture returns
 * whichever texture was built last.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Texture;

import java.io.DataInputStream;

/**
 * 画像联携用
 */
public final class TextureResource extends ImageSource {

	/**
	 * Holds the spec bytes from the .head file. appendBitmap reads it, so a constructor load must
	 * have reached the end of its try block first.
	 */
	public byte[] data;

	/** 內部的 Texture */
	public Texture texture;

	/**
	 * 构造函数<br>
	 * 填写与资源同名的文件名.
	 * @param filename 文件名
	 */
	public TextureResource(String filename) {
		loadTexture(filename);
	}

	/**
	 * 构造函数<br>
	 * 第 1 引数的文件名只用于读进 *.head 文件<br>
	 * 第 2 引数是要贴的贴图.
	 * @see #appendBitmap
	 * @param filename 文件名
	 * @param bitmap 贴图
	 */
	public TextureResource(String filename, TextureData bitmap) {
		// The bitmap is already loaded here, so the filename is used only to find the .head file.
		loadTextureFromBitmap(filename, bitmap);
	}

	/**
	 * 废弃掉之前保持的内部 texture
	 */
	private void releaseTexture() {
		if (texture != null) {
			texture.dispose();
			texture = null;
		}
	}

	/**
	 * 读进 texture (仅支持 indexed BMP)
	 * @param filename
	 */
	private void loadTexture(String filename) {
		if (filename == null) {
			return;
		}

		// bitmap
		DataInputStream head = new DataInputStream(getClass().getResourceAsStream(filename));
		TextureData bitmap = new TextureData(head);
		try {
			head.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A bitmap without a palette stops the load, which leaves both texture and data null.
		if (!bitmap.hasPalette()) {
			System.out.println("error: texture file is not indexed bmp.");
			return;
		}

		// *.head 读进
		String name = filename.substring(0, filename.lastIndexOf('.'));
		// The name is cut at the last '.', so "img/a.bmp" gives "img/a.head".
		String specfile = name + ".head";
		head = new DataInputStream(getClass().getResourceAsStream(specfile));

		byte[] all = null;
		try {
			// The .head stream starts with a big-endian int giving the spec length, and that many
			// spec bytes follow.
			byte[] spec = new byte[head.readInt()];
			head.readFully(spec);
			all = new byte[spec.length + bitmap.palette.length * 4 + bitmap.indices.length];
			System.arraycopy(spec, 0, all, 0, spec.length);

			// palette
			byte[] pal = new byte[bitmap.palette.length * 4];
			for (int i = 0; i < bitmap.palette.length; i++) {
				final int color = bitmap.palette[i];
				// Each palette int is written low byte first. For example, 0x11223344 becomes 44,
				// 33, 22, 11.
				pal[i * 4 + 0] = (byte) (color >> 0 & 0xFF);
				pal[i * 4 + 1] = (byte) (color >> 8 & 0xFF);
				pal[i * 4 + 2] = (byte) (color >> 16 & 0xFF);
				pal[i * 4 + 3] = (byte) (color >> 24 & 0xFF);
			}
			System.arraycopy(pal, 0, all, spec.length, pal.length);

			// indices
			for (int y = 0; y < bitmap.height; ++y) {
				// Output row y takes source row height-1-y. For example, with width 8 and height
				// 4, output row 0 copies the 8 bytes that start at source offset 24.
				int srcSt = bitmap.width * (bitmap.height - 1 - y);
				int idxSt = spec.length + pal.length + bitmap.width * y;
				System.arraycopy(bitmap.indices, srcSt, all, idxSt, bitmap.width);
			}
			head.close();

			// 保持资源
			data = spec;
		} catch (Exception e) {
			e.printStackTrace();
		}

		texture = new Texture(all, true);
	}

	/**
	 * 由已读进的 BMP (只支持 indexed BMP) 和 *.head 读进 texture.<br>
	 * *.head 的文件名由第 1 引数求得.
	 * @see #loadTexture
	 */
	private void loadTextureFromBitmap(String filename, TextureData bitmap) {

		if (!bitmap.hasPalette()) {
			System.out.println("error: texture file is not indexed bmp.");
			return;
		}

		// *.head を読み込み
		String name = filename.substring(0, filename.indexOf('.'));
		// This cut uses the first '.', so "tex.v2.bmp" looks for "tex.head", while loadTexture
		// would look for "tex.v2.head".
		String specfile = name + ".head";
		DataInputStream sp = new DataInputStream(getClass().getResourceAsStream(specfile));

		byte[] all = null;
		try {
			byte[] spec = new byte[sp.readInt()];
			sp.readFully(spec);
			all = new byte[spec.length + bitmap.palette.length * 4 + bitmap.indices.length];
			System.arraycopy(spec, 0, all, 0, spec.length);

			// palette
			byte[] pal = new byte[bitmap.palette.length * 4];
			for (int i = 0; i < bitmap.palette.length; i++) {
				final int color = bitmap.palette[i];
				pal[i * 4 + 0] = (byte) (color >> 0 & 0xFF);
				pal[i * 4 + 1] = (byte) (color >> 8 & 0xFF);
				pal[i * 4 + 2] = (byte) (color >> 16 & 0xFF);
				pal[i * 4 + 3] = (byte) (color >> 24 & 0xFF);
			}
			System.arraycopy(pal, 0, all, spec.length, pal.length);

			// indices
			for (int y = 0; y < bitmap.height; ++y) {
				int srcSt = bitmap.width * (bitmap.height - 1 - y);
				int idxSt = spec.length + pal.length + bitmap.width * y;
				System.arraycopy(bitmap.indices, srcSt, all, idxSt, bitmap.width);
			}
			sp.close();

			// リソースを保持
			data = spec;
		} catch (Exception e) {
			e.printStackTrace();
		}

		texture = new Texture(all, true);
	}

	/* （非 Javadoc）
	 * @see ImageSource#getTexture()
	 */
	public final Object getTexture() {
		return texture;
	}

	/**
	 * 用保持的头部和新的贴图重新生成 texture.
	 * @param bitmap 要贴什么样的
	 */
	public final void appendBitmap(TextureData bitmap) {

		// 废弃掉内部的 texture
		releaseTexture();

		// The spec bytes come from the earlier load and go in front of the palette and indices of
		// the new bitmap.
		byte[] all = new byte[data.length + bitmap.palette.length * 4 + bitmap.indices.length];
		System.arraycopy(data, 0, all, 0, data.length);

		// palette
		byte[] pal = new byte[bitmap.palette.length * 4];
		for (int i = 0; i < bitmap.palette.length; i++) {
			final int color = bitmap.palette[i];
			pal[i * 4 + 0] = (byte) (color >> 0 & 0xFF);
			pal[i * 4 + 1] = (byte) (color >> 8 & 0xFF);
			pal[i * 4 + 2] = (byte) (color >> 16 & 0xFF);
			pal[i * 4 + 3] = (byte) (color >> 24 & 0xFF);
		}
		System.arraycopy(pal, 0, all, data.length, pal.length);

		// indices
		for (int y = 0; y < bitmap.height; ++y) {
			int srcSt = bitmap.width * (bitmap.height - 1 - y);
			int idxSt = data.length + pal.length + bitmap.width * y;
			System.arraycopy(bitmap.indices, srcSt, all, idxSt, bitmap.width);
		}

		texture = new Texture(all, true);
	}
}
