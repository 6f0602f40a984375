package unnamed;

/**
 * This class handles the events of entities
 */
public final class EventHandler implements EventListener {

    /**
     * The game state
     */
    private GameState game_;
    
    /**
     * Heading of the current event
     */
    private Point heading_ = new Point();

    public EventHandler(GameState game) {
        this.game_ = game;
    }

    public final void onStart(byte k_, Entity s_, Event e_) {
        switch (k_) {
            case 1:
                if (s_.handler != null) {
                    s_.handler.handle(e_);
                    // Feedback fires only after the hit count passes the threshold.
                    if (s_.hitCount > Collision.hitThreshold) {
                        Feedback.getInstance().trigger(Collision.hitSignal);
                    }
                }
                break;
            default:
        }
    }

    public final void onEnd(byte k_, Entity s_, Event e_) {
        switch (k_) {
            case 0: {
                // The target tile comes from the event, and the entity arrives once it is near
                // that tile.
                Triangle t_ = GameState.track.triangles[e_.tileIndex];
                //if the entity has already reached the tile, stop here
                Point p_ = new Point(
                        MathUtil.toFixed(t_.x),
                        MathUtil.toFixed(t_.y)
                        );
                boolean exists_ = Collision.isNear(
                        s_,
                        p_,
                        e_);
                if (exists_) { s_.arrive(); break; }
                heading_.set(((Message) e_.data).point);
                heading_.normalize();
                //reverse when heading the other way
                int q_;
                // A negative dot product means the heading points away from the current direction,
                // so the entity turns around.
                if ((q_ = Point.dot(s_.direction, heading_)) < 0) {
                    s_.reverse();
                }
                break;
            }
            default:
        }
    }
}
