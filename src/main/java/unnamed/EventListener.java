/*
 * Receives paired start and end notifications, each carrying an event type, a Painter and a
 * DrawShape.
 */
package unnamed;

public interface EventListener {

    void onStart(byte eventType, Painter npc, DrawShape event);

    void onEnd(byte eventType, Painter npc, DrawShape event);
}
