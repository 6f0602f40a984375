/*
 * Abstract base with priority and weight; subclasses set a mode, take new pixels and return the
 * engine's texture object.
 */
package unnamed;

public abstract class ImageData {
    public int priority;
    public int weight;

    public abstract void setMode(int mode);

    public abstract void setPixels(TextureData data);

    public abstract Object getData();
}
