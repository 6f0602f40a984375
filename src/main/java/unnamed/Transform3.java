/*
 * Declares an abstract camera transform and provides rotateAxis, which copies a three-component
 * vector and permutes or negates its axes according to ViewState.orientation.
 */
package unnamed;

public abstract class Transform3 {
    public abstract void lookAlong(float[] eye, float[] direction, float[] up);

    public abstract void lookAt(float[] eye, float[] target, float[] up);

    public abstract void setPerspective(float near, float far, float fov, int width, int height);

    public abstract Object getRig();

    public abstract void getViewDirection(float[] vector);

    public static float[] rotateAxis(float[] vec) {
        float[] result = new float[3];
        result[0] = vec[0];
        result[1] = vec[1];
        result[2] = vec[2];
        // Orientation 0 maps (1,0,0) to (0,0,1), 1 negates x and y, and 2 maps (1,0,0) to
        // (0,-1,0); any other value returns an unchanged copy.
        switch (ViewState.orientation) {
            case 0:
                result[0] = -vec[2];
                result[2] = vec[0];
                break;
            case 1:
                result[0] = -vec[0];
                result[1] = -vec[1];
                break;
            case 2:
                result[0] = vec[1];
                result[1] = -vec[0];
        }

        return result;
    }
}
