package unnamed;

public final class PoseInterpolator extends BlendBase {
    public Vector2 startPose;
    public Vector2 endPose;
    public Vector2 blendedPose;
    public int blendTicks;

    public PoseInterpolator() {
        this.startPose = new Vector2();
        this.endPose = new Vector2();
    }

    /**
     * The difference vector is built only when tuning is on; otherwise blendedPose and blendTicks
     * keep their earlier values.
     */
    public final void setPoses(final Vector2 from, final Vector2 to) {
        this.startPose.set(from);
        this.endPose.set(to);
        if (Tuning.enabled) {
            this.blendedPose = null;
            (this.blendedPose = new Vector2(to)).subtract(from);
            this.blendTicks = this.blendedPose.normalize();
        }
    }
}
