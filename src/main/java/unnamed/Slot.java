/*
 * Abstract holder of an ImageSource, used as the owner type of Decoder.
 */
package unnamed;

public abstract class Slot {
    public ImageSource content;
}
