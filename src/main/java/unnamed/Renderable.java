/*
 * Callback through which a Canvas3D passes an array of Effect values.
 */
package unnamed;

public interface Renderable {
    void onEvent(Canvas3D renderer, Effect[] flags);
}
