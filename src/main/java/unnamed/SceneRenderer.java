/*
 * Implements the renderer with M3G. The constructor sets up one ambient light and a background
 * that clears only depth. bindTarget clips the Graphics to the ViewState viewport before binding
 * it. Each render call then reapplies the camera taken from the Transform3 passed to setCamera.
 * Calls go bindTarget, then clear and renders, then releaseTarget, and setCamera must come before
 * any render call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * M3G-based renderer.
 */
public final class SceneRenderer extends Renderer2 {

    public Graphics3D graphics3D;
    public Transform3 cameraSource;
    public Background background;

    public SceneRenderer() {
        graphics3D = Graphics3D.getInstance();

        // Configure ambient light
        Light ambientLight = new Light();
        ambientLight.setMode(Light.AMBIENT);
        ambientLight.setIntensity(ViewState.lightIntensity);
        // Passing a null transform places the light with an identity transform in the shared
        // Graphics3D instance.
        graphics3D.addLight(ambientLight, null);

        // Background clears depth but not color
        background = new Background();
        // Color is not cleared, so 2D drawing already on the Graphics stays under the 3D scene.
        background.setColorClearEnable(false);
        background.setDepthClearEnable(true);
    }

    public final void bindTarget(Object target) {
        Graphics g = (Graphics) target;
        g.setClip(ViewState.viewX, ViewState.viewY, ViewState.viewWidth, ViewState.viewHeight);
        graphics3D.bindTarget(target, ViewState.depthBufferEnabled, 0);
        // renderedCount restarts at zero for each bound frame and only renderSprite adds to it.
        renderedCount = 0;
    }

    public final void releaseTarget() {
        graphics3D.releaseTarget();
    }

    public final void clear() {
        graphics3D.clear(background);
    }

    public final void renderNode(ModelHolder model, RenderConfig config) {
        // The camera is set again on every render call; copy() must return a LookAtCamera.Rig.
        Object cameraEntry = cameraSource.getRig();
        graphics3D.setCamera(((LookAtCamera.Rig) cameraEntry).camera,
                (Transform) ((LookAtCamera.Rig) cameraEntry).matrix.getNative());
        graphics3D.render((Node) model.getNode(), (Transform) config.getNative());
    }

    public final void renderSprite(AbstractMesh mesh, RenderConfig transform) {
        Object cameraEntry = cameraSource.getRig();
        graphics3D.setCamera(((LookAtCamera.Rig) cameraEntry).camera,
                (Transform) ((LookAtCamera.Rig) cameraEntry).matrix.getNative());

        Appearance m3gAppearance = (Appearance) mesh.appearance.getData();
        Object meshData = mesh.getBuffers();
        graphics3D.render(
                ((MeshBuffer.Buffers) meshData).vertexBuffer,
                ((MeshBuffer.Buffers) meshData).indexBuffer,
                m3gAppearance,
                (Transform) transform.getNative()
        );
        // The mesh capacity is added for each sprite drawn, while renderNode leaves the count
        // unchanged.
        renderedCount += mesh.getCapacity();
    }

    public final void setCamera(Transform3 source) {
        // The source is stored and read on every render call, so a null source makes the next
        // render throw.
        this.cameraSource = source;
    }
}
