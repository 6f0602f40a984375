/*
 * Abstract base with priority and weight; subclasses handle stage, asset events and snapshots.
 */
package unnamed;

public abstract class ImageData {
    public int priority;
    public int weight;

    public abstract void setStage(int stage);

    public abstract void handleEvent(TextureFile asset);

    public abstract Object snapshot();
}
