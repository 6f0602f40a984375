package unnamed;

/**
 * A reference to an appearance object. The concrete object depends on
 * the rendering engine and is obtained through getData().
 */
public abstract class AppearanceRef {

    /**
     * The image data of the appearance
     */
    public ImageData imageData;

    /**
     * Change the mode, this will be implemented on a case-by-case basis
     * @param culling the new culling mode
     */
    public abstract void setCulling(int culling);
    
    /**
     * This returns the appearance object to render
     * @return the appearance object
     */
    public abstract Object getData();
}
