package unnamed;

/**
 * Abstract rendering backend.
 * Supports M3G (J2ME) implementations.
 */
public abstract class Renderer2 {

    /**
     * Total vertices rendered this frame.
     */
    public static int renderedCount = 0;

    /**
     * Bind to rendering target.
     *
     * @param target Surface (Graphics)
     */
    public abstract void bindTarget(Object target);

    /**
     * Unbind and flush.
     */
    public abstract void releaseTarget();

    /**
     * Clear the target buffers.
     */
    public abstract void clear();

    /**
     * Render a model node.
     *
     * @param model Model nodes
     * @param config Per-node transform
     */
    public abstract void renderNode(
            ModelHolder model,
            RenderConfig config
    );

    /**
     * Render a sprite.
     *
     * @param mesh Base geometry
     * @param config Per-sprite transform
     */
    public abstract void renderSprite(
            AbstractMesh mesh,
            RenderConfig config
    );

    /**
     * Set the camera source used by the render calls.
     *
     * @param camera Camera source
     */
    public abstract void setCamera(Transform3 camera);

    /**
     * Render a mesh; the same as renderSprite.
     *
     * @param mesh Base geometry
     * @param config Per-mesh transform
     */
    public void renderNode(AbstractMesh mesh, RenderConfig config) {
        renderSprite(mesh, config);
    }

    /**
     * Render a model node; the same as renderNode.
     *
     * @param model Model nodes
     * @param config Per-node transform
     */
    public void renderSprite(ModelHolder model, RenderConfig config) {
        renderNode(model, config);
    }

    /**
     * Set the camera source; the same as setCamera.
     *
     * @param camera Camera source
     */
    public void setView(Transform3 camera) {
        setCamera(camera);
    }
}
