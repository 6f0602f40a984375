package unnamed;

/**
 * Renderer abstraction; delegates instructions to the engine's API
 *
 */
public abstract class AbstractRenderer {

    /**
     * Transforms the points
     * @param points the points
     * @param out the target array
     * @param matrix the transform
     */
    public abstract void transformPoints(float[] points, float[] out, float[] matrix);

    /**
     * Transforms the normals
     * @param normals the normals
     * @param out the target array
     * @param matrix the transform
     */
    public abstract void transformNormals(float[] normals, float[] out, float[] matrix);

    /**
     * Draws at the given position
     * @param x x
     * @param y y
     * @param z z
     * @param type type
     * @param depth depth
     */
    public abstract void drawAt(float x, float y, float z, int type, int depth);

    /**
     * getting the concrete (non-abstract) object associated with the class
     * @return the native object
     */
    public abstract Object getNative();

    /**
     * Setting the orientation/rotation of the renderer to the required values
     * @param orientation the orientation
     */
    public abstract void setOrientation(float[] orientation);

    /**
     * Returns a copy of the vector rotated according to the current axis mode
     * @param vector the vector
     * @return the rotated copy
     */
    public static float[] rotateByAxis(float[] vector) {
        float[] result = new float[3];
        // The input vector is copied, so the caller's array is never modified.
        result[0] = vector[0]; result[1] = vector[1]; result[2] = vector[2];
        switch (ViewState.orientation) {
            case 0:
                result[0] = -vector[2]; result[2] = vector[0]; break;

            case 1:
                result[0] = -vector[0]; result[1] = -vector[1]; break;
            case 2:
                result[0] = vector[1]; result[1] = -vector[0]; break;
        }
        return result;
    }
}
