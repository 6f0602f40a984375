/*
 * Declares the contract for a decoder that decodes blocks into short and byte arrays, reads or
 * writes shorts at offsets, and records a mode and the Slot that owns it.
 */
package unnamed;

public abstract class Decoder {
    public int mode = 0;
    public Slot owner;

    public Decoder() {
    }

    public abstract int decodeBlock(short[] shorts, short[] shorts1, byte[] bytes, short[] shorts2);

    public abstract Object getState();

    public abstract int getOffset();

    public abstract void readShorts(short[] shorts);

    public abstract void readShortsAt(int n, short[] shorts);

    public abstract void writeShorts(short[] shorts);

    public abstract void writeShortsAt(int n, short[] shorts);

    public abstract void writeBytesAt(int n, byte[] bytes);
}
