package unnamed;

public final class PoseInterpolator extends BlendBase {
    public Vec2 startPose;
    public Vec2 endPose;
    public Vec2 blendedPose;
    public int blendTicks;

    public PoseInterpolator() {
        this.startPose = new Vec2();
        this.endPose = new Vec2();
    }

    /**
     * The difference vector is built only when Collision.enabled is set; otherwise blendedPose and
     * blendTicks keep their earlier values.
     */
    public final void setPoses(final Vec2 from, final Vec2 to) {
        this.startPose.set(from);
        this.endPose.set(to);
        if (Collision.enabled) {
            this.blendedPose = null;
            (this.blendedPose = new Vec2(to)).subtract(from);
            this.blendTicks = this.blendedPose.normalize();
        }
    }
}
