/*
 * Wraps an M3G Camera and a RenderConfig in a Rig and builds look-at view matrices for it.
 * lookAlong takes a view direction, while lookAt takes a target point and derives the
 * direction. Both go through applyLookAt, which fills viewMatrix, right and normalizedUp and loads
 * viewMatrix into the rig's M3G Transform. setPerspective sets the perspective projection, and
 * getViewDirection reads the view direction back out of viewMatrix. The constructor starts at the
 * origin, looking down -z with +y up.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class LookAtCamera extends Transform3 {
    public Rig rig;
    public float[] viewMatrix;
    public float[] right;
    public float[] normalizedUp;

    public LookAtCamera() {
        this.viewMatrix = new float[16];
        this.right = new float[3];
        this.normalizedUp = new float[3];
        new Transform();
        this.rig = new Rig();
        float[] eye = new float[]{0f, 0f, 0f};
        float[] direction = new float[]{0f, 0f, -1f};
        float[] up = new float[]{0f, 1f, 0f};
        this.lookAlong(eye, direction, up);
    }

    /** Builds a camera matrix from the eye position, view direction and up vector. */
    private void applyLookAt(RenderConfig matrix, float[] eye, float[] direction, float[] up) {
        float[] rotatedUp = this.rotateAxis(up);
        float scale = ((float)(1 / Math.sqrt((direction[0] - 0f) * (direction[0] - 0f) + (direction[1] - 0f) * (direction[1] - 0f) + (direction[2] - 0f) * (direction[2] - 0f))));
        float dirX = (direction[0] - 0f) * scale;
        float dirY = (direction[1] - 0f) * scale;
        float dirZ = (direction[2] - 0f) * scale;
        scale = ((float)(1 / Math.sqrt((rotatedUp[0] - 0f) * (rotatedUp[0] - 0f) + (rotatedUp[1] - 0f) * (rotatedUp[1] - 0f) + (rotatedUp[2] - 0f) * (rotatedUp[2] - 0f))));
        float upX = (rotatedUp[0] - 0f) * scale;
        float upY = (rotatedUp[1] - 0f) * scale;
        float upZ = (rotatedUp[2] - 0f) * scale;
        float sideX = dirY * upZ - dirZ * upY;
        float sideY = dirZ * upX - dirX * upZ;
        float sideZ = dirX * upY - dirY * upX;
        float sideScale = ((float)(1 / Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ)));
        sideX *= sideScale;
        sideY *= sideScale;
        sideZ *= sideScale;
        this.right[0] = sideX;
        this.right[1] = sideY;
        this.right[2] = sideZ;
        this.normalizedUp[0] = upX;
        this.normalizedUp[1] = upY;
        this.normalizedUp[2] = upZ;
        // true up = side × direction, which gives an up vector orthogonal to both.
        float trueUpX = sideY * dirZ - sideZ * dirY;
        float trueUpY = sideZ * dirX - sideX * dirZ;
        float trueUpZ = sideX * dirY - sideY * dirX;
        // Row-major 4x4 as taken by Transform.set: the columns are side, true up and the negated
        // direction, and the last column is the eye position.
        this.viewMatrix[0] = sideX;
        this.viewMatrix[1] = trueUpX;
        this.viewMatrix[2] = -dirX;
        this.viewMatrix[3] = eye[0];
        this.viewMatrix[4] = sideY;
        this.viewMatrix[5] = trueUpY;
        this.viewMatrix[6] = -dirY;
        this.viewMatrix[7] = eye[1];
        this.viewMatrix[8] = sideZ;
        this.viewMatrix[9] = trueUpZ;
        this.viewMatrix[10] = -dirZ;
        this.viewMatrix[11] = eye[2];
        this.viewMatrix[12] = 0f;
        this.viewMatrix[13] = 0f;
        this.viewMatrix[14] = 0f;
        this.viewMatrix[15] = 1f;
        Transform transform = (Transform)matrix.getNative();
        transform.set(this.viewMatrix);
    }

    public final void lookAlong(float[] eye, float[] direction, float[] up) {
        this.applyLookAt(this.rig.matrix, eye, direction, up);
    }

    private void lookAtTarget(RenderConfig matrix, float[] eye, float[] target, float[] up) {
        float[] direction = new float[3];
        int i;
        for(i = 0; i < 3; ++i) {
            direction[i] = target[i] - eye[i];
        }

        this.applyLookAt(matrix, eye, direction, up);
    }

    public final void lookAt(float[] eye, float[] target, float[] up) {
        this.lookAtTarget(this.rig.matrix, eye, target, up);
    }

    public final void setPerspective(float near, float far, float fov, int width, int height) {
        // The aspect ratio is width / height in float.
        this.rig.camera.setPerspective(fov, ((float)width) / ((float)height), near, far);
    }

    public final Object getRig() {
        return this.rig;
    }

    public final void getViewDirection(float[] out) {
        // Negating column 2 gives back the normalised view direction.
        out[0] = -this.viewMatrix[2];
        out[1] = -this.viewMatrix[6];
        out[2] = -this.viewMatrix[10];
    }

    public static final class Rig {
        public Camera camera;
        public RenderConfig matrix;

        public Rig() {
            super();
            this.camera = new Camera();
            this.matrix = new RenderConfig();
        }
    }

}
