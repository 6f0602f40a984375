package unnamed;

/**
 * Renderer abstraction; delegates instructions to the engine's API
 *
 */
public abstract class AbstractRenderer {

    /**
     * Transforms the points
     * @param p_ the points
     * @param b1_ the target array
     * @param m_ the transform
     */
    public abstract void transformPoints(float[] p_, float[] b1_, float[] m_);

    /**
     * Transforms the normals
     * @param n_ the normals
     * @param b1_ the target array
     * @param m_ the transform
     */
    public abstract void transformNormals(float[] n_, float[] b1_, float[] m_);

    /**
     * Draws at the given position
     * @param x_ x
     * @param y_ y
     * @param z_ z
     * @param t_ type
     * @param d_ depth
     */
    public abstract void drawAt(float x_, float y_, float z_, int t_, int d_);

    /**
     * getting the concrete (non-abstract) object associated with the class
     * @return the native object
     */
    public abstract Object getNative();

    /**
     * Setting the orientation/rotation of the renderer to the required values
     * @param r_ the orientation
     */
    public abstract void setOrientation(float[] r_);

    /**
     * Returns a copy of the vector rotated according to the current axis mode
     * @param p_ the vector
     * @return the rotated copy
     */
    public static float[] rotateByAxis(float[] p_) {
        float[] M_ = new float[3];
        // The input vector is copied, so the caller's array is never modified.
        M_[0] = p_[0]; M_[1] = p_[1]; M_[2] = p_[2];
        switch (ViewState.orientation) {
            case 0:
                M_[0] = -p_[2]; M_[2] = p_[0]; break;

            case 1:
                M_[0] = -p_[0]; M_[1] = -p_[1]; break;
            case 2:
                M_[0] = p_[1]; M_[1] = -p_[0]; break;
        }
        return M_;
    }
}
