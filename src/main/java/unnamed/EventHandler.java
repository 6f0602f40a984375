/*
 * Reacts to entity events by type: at the start of a type 1 event it runs the entity's own handler
 * and fires the collision feedback signal once the entity's hit count passes the threshold. At the
 * end of a type 0 event it checks whether the entity has reached the event's track tile, and if
 * not, turns it toward the heading carried in the event's message. Other types are ignored.
 */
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

    public final void onStart(byte type, Entity entity, Event event) {
        switch (type) {
            case 1:
                if (entity.handler != null) {
                    entity.handler.handle(event);
                    if (entity.hitCount > Collision.hitThreshold) {
                        Feedback.getInstance().trigger(Collision.hitSignal);
                    }
                }
                break;
            default:
        }
    }

    public final void onEnd(byte type, Entity entity, Event event) {
        switch (type) {
            case 0: {
                // The tile's coordinates are converted to fixed point to compare with the entity's
                // position.
                Triangle tile = GameState.track.triangles[event.tileIndex];
                //if the entity has already reached the tile, stop here
                Point tilePoint = new Point(
                        MathUtil.toFixed(tile.x),
                        MathUtil.toFixed(tile.y)
                        );
                boolean reached = Collision.isNear(
                        entity,
                        tilePoint,
                        event);
                if (reached) { entity.arrive(); break; }
                // heading_ is reused across calls instead of allocating a new Point each time.
                heading_.set(((Message) event.data).point);
                heading_.normalize();
                //reverse when heading the other way
                int dot;
                // A negative dot product means the entity faces away from the heading, so it is
                // reversed.
                if ((dot = Point.dot(entity.direction, heading_)) < 0) {
                    entity.reverse();
                }
                break;
            }
            default:
        }
    }
}
