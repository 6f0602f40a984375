/*
 * Wraps an M3G Transform as a 4×4 matrix. translate and rotateZ pre-multiply, so the new operation
 * applies after the existing matrix, in world space. translateLocal, rotateX, rotateY, scale and
 * multiply post-multiply, so they apply in local space before the existing matrix.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public final class RenderConfig {

    public Transform matrix = null;

    public RenderConfig() {
        matrix = new Transform();
    }

    public RenderConfig(
            RenderConfig other) {
        matrix = new Transform(other.matrix);
    }

    public final void setIdentity() {
        matrix.setIdentity();
    }

    public final void translate(float tx, float ty, float tz) {
        // Builds temp = T × M. For example, after rotateZ(90), translate(1, 0, 0) still moves
        // along world x.
        Transform temp = new Transform();
        temp.postTranslate(tx, ty, tz);
        temp.postMultiply(matrix);
        matrix.set(temp);
    }

    public final void translateLocal(float tx, float ty, float tz) {
        matrix.postTranslate(tx, ty, tz);
    }

    public final void rotateZ(float angle) {
        Transform temp = new Transform();
        temp.postRotate(angle, 0, 0, 1);
        temp.postMultiply(matrix);
        matrix.set(temp);
    }

    public final void rotateX(float angle) {
        matrix.postRotate(angle, 1, 0, 0);
    }

    public final void rotateY(float angle) {
        matrix.postRotate(angle, 0, 1, 0);
    }

    public final void scale(float sx, float sy, float sz) {
        matrix.postScale(sx, sy, sz);
    }

    public final void multiply(RenderConfig rhs) {
        matrix.postMultiply(rhs.matrix);
    }

    public final void setElements(float[] elements) {
        matrix.set(elements);
    }

    public final void copyFrom(
            RenderConfig src) {
        // Copies the values, so later changes to src do not affect this matrix.
        matrix.set((Transform) src.getNative());
    }

    public final Object getNative() {
        return matrix;
    }

    public final void getElements(float[] elements) {
        matrix.get(elements);
    }

    public final String toString() {
        // Transform.get fills 16 floats in row-major order, printed here as four rows.
        float[] m = new float[8 * 2];
        getElements(m);
        return m[0] + " " + m[1] + " " + m[2] + " " + m[3] + "\n" + m[4] + " " + m[5] + " " + m[6] + " " + m[7] + "\n" + m[8] + " " + m[9] + " " + m[10] + " " + m[11] + "\n" + m[12] + " " + m[13] + " " + m[14] + " " + m[15];
    }
}
