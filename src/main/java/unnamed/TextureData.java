/*
 * Reads a texture from a stream in one pass. The stream holds a short width and height, then an
 * optional alpha section (a table plus one index byte per pixel), then either a palette with one
 * index byte per pixel or raw 4-byte pixels. Pixels come out as 3 bytes each, or 4 when alpha data
 * is present, with the fourth byte looked up in the alpha table. Read errors are only printed, and
 * the fields stay as far as reading got.
 */
package unnamed;

import java.io.DataInputStream;

public final class TextureData {
    public int width;
    public int height;
    public byte[] pixels;
    public byte[] indices;
    public byte[] alphas;
    public int[] palette;

    public TextureData(final DataInputStream in) {
        readTexture(in);
    }

    /**
     * True once a palette section has been read, or after setPalette is called with a non-null
     * array.
     */
    public final boolean hasPalette() {
        return this.palette != null;
    }

    /**
     * Replaces the palette; pixels keeps the colours of the palette it was read with.
     */
    public final void setPalette(final int[] palette) {
        this.palette = palette;
    }

    private void readTexture(final DataInputStream in) {
        try {
            // Width and height are read as signed shorts, so values above 32767 come out negative.
            this.width = in.readShort();
            this.height = in.readShort();
            // A flag byte greater than 0 means an alpha section follows.
            final boolean hasAlphaData = in.readByte() > 0;
            byte[] alphaTable = null;
            if (hasAlphaData) {
                final int tableSize = in.readShort();
                alphaTable = new byte[tableSize];
                for (int i = 0; i < tableSize; ++i) {
                    alphaTable[i] = in.readByte();
                }
                // One byte per pixel, used later as an index into alphaTable rather than as an
                // alpha value itself.
                this.alphas = new byte[this.width * this.height];
                for (int i = 0; i < this.alphas.length; ++i) {
                    this.alphas[i] = (byte) in.readUnsignedByte();
                }
            }
            // A second flag byte greater than 0 means a palette section follows.
            if (in.readByte() > 0) {
                final int paletteSize = in.readShort();
                this.palette = new int[paletteSize];
                for (int i = 0; i < paletteSize; ++i) {
                    this.palette[i] = in.readInt();
                }
                // Keeps each pixel's palette index alongside the expanded colour bytes.
                this.indices = new byte[this.width * this.height];
                if (this.alphas != null) {
                    // 4 bytes per pixel: palette RGB plus the looked-up alpha
                    this.pixels = new byte[this.width * this.height * 4];
                    for (int i = 0; i < this.width * this.height; ++i) {
                        final int index = in.readUnsignedByte();
                        this.indices[i] = (byte) index;
                        // The byte cast keeps only bits 16 to 23, so no mask is needed here.
                        this.pixels[i * 4 + 0] = (byte) (this.palette[index] >> 16);
                        this.pixels[i * 4 + 1] = (byte) ((this.palette[index] >> 8 & 0xFF));
                        this.pixels[i * 4 + 2] = (byte) ((this.palette[index] >> 0 & 0xFF));
                        // The & 0xFF makes the index run from 0 to 255, so a stored byte of -56
                        // looks up entry 200 instead of going negative.
                        this.pixels[i * 4 + 3] = alphaTable[this.alphas[i] & 0xFF];
                    }
                } else {
                    this.pixels = new byte[this.width * this.height * 3];
                    for (int i = 0; i < this.width * this.height; ++i) {
                        final int index = in.readUnsignedByte();
                        this.indices[i] = (byte) index;
                        this.pixels[i * 3 + 0] = (byte) (this.palette[index] >> 16);
                        this.pixels[i * 3 + 1] = (byte) ((this.palette[index] >> 8 & 0xFF));
                        this.pixels[i * 3 + 2] = (byte) ((this.palette[index] >> 0 & 0xFF));
                    }
                }
            } else if (this.alphas == null) {
                // Raw 4-byte pixels are reduced to 3 bytes with the first and third byte swapped
                final byte[] rawPixels = new byte[this.width * this.height * 4];
                // readFully waits for the whole array, which a single read() may not deliver.
                in.readFully(rawPixels, 0, rawPixels.length);
                this.pixels = new byte[this.width * this.height * 3];
                for (int i = 0; i < this.width * this.height; ++i) {
                    // Output byte 0 comes from input byte 2 and the reverse, byte 1 stays in
                    // place, and each input's fourth byte is dropped.
                    this.pixels[i * 3 + 0] = rawPixels[i * 4 + 2];
                    this.pixels[i * 3 + 1] = rawPixels[i * 4 + 1];
                    this.pixels[i * 3 + 2] = rawPixels[i * 4 + 0];
                }
            } else {
                // With alpha data but no palette, pixels are read in place and fixed up in 4-byte
                // groups.
                this.pixels = new byte[this.width * this.height * 4];
                in.readFully(this.pixels, 0, this.pixels.length);
                for (int i = 0; i < this.pixels.length; i += 4) {
                    final byte b = this.pixels[i + 0];
                    this.pixels[i + 0] = this.pixels[i + 2];
                    this.pixels[i + 2] = b;
                    // The fourth byte read from the stream is replaced by the looked-up alpha; i /
                    // 4 is the pixel number, so i = 8 is pixel 2.
                    this.pixels[i + 3] = alphaTable[this.alphas[i / 4] & 0xFF];
                }
            }
        }
        catch (Exception ex) {
            ("Failed to create texture. Error: " + ex).toString();
            // Any exception, including a stream that ends early, stops reading. The constructor
            // still returns, and later fields stay null.
            ex.printStackTrace();
        }
    }
}
