/*
 * A mutable 3D point that can be multiplied in place by a RenderConfig matrix.
 */
package unnamed;

public final class Vector3 {

    private static float[] tmpMatrix = new float[8 * 2];

    public float posX;
    public float posY;
    public float posZ;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public final void set(float x, float y, float z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    /**
     * Uses only the upper-left 3×3 of the row-major matrix and ignores translation (elements 3, 7
     * and 11). tmpMatrix is a static buffer shared by all instances.
     */
    public final void transform(RenderConfig matrix) {
        float mx = posX;
        float my = posY;
        float mz = posZ;
        matrix.getElements(tmpMatrix);

        posX = (mx * tmpMatrix[0]) + (my * tmpMatrix[1]) + (mz * tmpMatrix[2]);
        posY = (mx * tmpMatrix[4]) + (my * tmpMatrix[5]) + (mz * tmpMatrix[6]);
        posZ = (mx * tmpMatrix[8]) + (my * tmpMatrix[9]) + (mz * tmpMatrix[10]);
    }

    public final String toString() {
        return "[" + posX + ", " + posY + ", " + posZ + "]";
    }
}
