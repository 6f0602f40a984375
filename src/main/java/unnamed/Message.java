package unnamed;

public final class Message
        extends EmptyBase {

    public Route startPoint;
    public Route endPoint;
    public Route delta;
    public int length;

    public Message() {
        startPoint = new Route();
        endPoint = new Route();
    }

    public final void update(Route startPos, Route endPos) {
        startPoint.set(startPos);
        endPoint.set(endPos);

        // delta and length are recomputed only when collisions are enabled. Otherwise they keep
        // earlier values, and delta stays null until the first such update.
        if (Collision.enabled) {
            delta = null;
            delta = new Route(endPos);
            delta.subtract(startPos);
            length = delta.length();
        }
    }
}
