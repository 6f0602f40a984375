package unnamed;

public final class Message
        extends EmptyBase {

    public Vec2 startPoint;
    public Vec2 endPoint;
    public Vec2 delta;
    public int length;

    public Message() {
        startPoint = new Vec2();
        endPoint = new Vec2();
    }

    public final void update(Vec2 startPos, Vec2 endPos) {
        startPoint.set(startPos);
        endPoint.set(endPos);

        // delta and length are recomputed only when segment axes are cached. Otherwise they keep
        // earlier values, and delta stays null until the first such update.
        if (Collision.segmentAxesCached) {
            delta = null;
            delta = new Vec2(endPos);
            delta.subtract(startPos);
            length = delta.length();
        }
    }
}
