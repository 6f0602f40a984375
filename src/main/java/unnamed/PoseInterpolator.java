package unnamed;

public final class PoseInterpolator extends BlendBase {
    public Vec2 start;
    public Vec2 end;
    public Vec2 axis;
    public int length;

    public PoseInterpolator() {
        this.start = new Vec2();
        this.end = new Vec2();
    }

    /**
     * The difference vector is built only when Collision.segmentAxesCached is set; otherwise axis and
     * length keep their earlier values.
     */
    public final void setPoints(final Vec2 from, final Vec2 to) {
        this.start.set(from);
        this.end.set(to);
        if (Collision.segmentAxesCached) {
            this.axis = null;
            (this.axis = new Vec2(to)).subtract(from);
            this.length = this.axis.normalize();
        }
    }
}
