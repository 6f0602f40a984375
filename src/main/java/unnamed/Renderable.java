/*
 * Callback through which a RenderQueue passes an array of MeshPart values.
 */
package unnamed;

public interface Renderable {
    void render(RenderQueue queue, MeshPart[] parts);
}
