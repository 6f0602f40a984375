package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;

/**
 * Wraps an M3G Appearance built from an optional texture, with blending, culling and shading
 * chosen by integer codes.
 */
public final class MaterialMesh extends AppearanceRef {

    public Appearance appearance2;

    public MaterialMesh(int mask, String texturePath,
                        int blendType, int scrollSpeed, int quality) {
        initFromPath(mask, texturePath, blendType, scrollSpeed, quality);
    }

    public MaterialMesh(int mask, ImageData image,
                        int blendType, int scrollSpeed, int quality) {
        initFromImage(mask, image, blendType, scrollSpeed, quality);
    }

    public final Object getData() {
        return appearance2;
    }

    private void initFromPath(int mask, String texturePath,
                              int blendType, int scrollSpeed, int quality) {
        FileImage texImage = null;
        // A null path gives an untextured appearance. setLayer is then skipped as well.
        if (texturePath != null) {
            texImage = new FileImage(texturePath);
        }
        initFromImage(mask, texImage, blendType, scrollSpeed, quality);
    }

    /**
     * @param mask 1 for smooth shading, otherwise flat
     * @param scrollSpeed selects the blending mode
     * @param quality culling: 0 back, 1 front, 2 none
     */
    private void initFromImage(int mask, ImageData image,
                               int blendType, int scrollSpeed, int quality) {
        imageData = image;
        appearance2 = new Appearance();

        if (imageData != null) {
            // The image's data must be a Texture2D, or the cast throws ClassCastException.
            appearance2.setTexture(0, (Texture2D) imageData.getData());
            setLayer(blendType);
        }

        setBlendMode(scrollSpeed);

        PolygonMode polygonMode = new PolygonMode();
        // Requests perspective-correct texturing. Devices may treat this as a hint only.
        polygonMode.setPerspectiveCorrectionEnable(true);

        // Quality values outside 0..2 keep PolygonMode's default culling, which is CULL_BACK.
        if (quality == 0) {
            polygonMode.setCulling(PolygonMode.CULL_BACK);
        } else if (quality == 1) {
            polygonMode.setCulling(PolygonMode.CULL_FRONT);
        } else if (quality == 2) {
            polygonMode.setCulling(PolygonMode.CULL_NONE);
        }

        if (mask == 1) {
            polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
        } else {
            polygonMode.setShading(PolygonMode.SHADE_FLAT);
        }

        appearance2.setPolygonMode(polygonMode);
    }

    private void setLayer(int type) {
        imageData.setMode(type);
    }

    private void setBlendMode(int scrollSpeed) {
        // A new Appearance has no compositing mode, so one is created and attached on first use.
        CompositingMode m = appearance2.getCompositingMode();
        if (m == null) {
            m = new CompositingMode();
            appearance2.setCompositingMode(m);
        }

        // Codes 1 and 5 both give alpha blending. Unlisted codes leave the default, REPLACE.
        switch (scrollSpeed) {
            case 0:
                m.setBlending(CompositingMode.REPLACE);
                break;
            case 1:
            case 5:
                m.setBlending(CompositingMode.ALPHA);
                break;
            case 2:
                m.setBlending(CompositingMode.ALPHA_ADD);
                break;
            case 4:
                m.setBlending(CompositingMode.MODULATE_X2);
                break;
            case 3:
                m.setBlending(CompositingMode.MODULATE);
                break;
            default:
                break;
        }
    }

    /**
     * Changes culling after construction using the same 0/1/2 codes. It relies on the PolygonMode
     * that initFromImage always sets.
     */
    public final void setMode(int type) {
        if (type == 0) {
            appearance2.getPolygonMode().setCulling(PolygonMode.CULL_BACK);
        } else if (type == 1) {
            appearance2.getPolygonMode().setCulling(PolygonMode.CULL_FRONT);
        } else if (type == 2) {
            appearance2.getPolygonMode().setCulling(PolygonMode.CULL_NONE);
        }
    }
}
