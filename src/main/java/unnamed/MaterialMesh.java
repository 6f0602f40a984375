/*
 * Builds an M3G Appearance from either a texture path or an ImageData; both constructors end in
 * initFromImage. With an image present, it sets texture unit 0 and the image mode. It then sets
 * blending through a CompositingMode and a PolygonMode with perspective correction, culling and
 * shading. getData exposes the finished Appearance. setCulling later changes culling on that same
 * PolygonMode.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;

public final class MaterialMesh extends AppearanceRef {

    public Appearance appearance;

    public MaterialMesh(int shading, String texturePath,
                        int imageMode, int blending, int culling) {
        initFromPath(shading, texturePath, imageMode, blending, culling);
    }

    public MaterialMesh(int shading, ImageData image,
                        int imageMode, int blending, int culling) {
        initFromImage(shading, image, imageMode, blending, culling);
    }

    public final Object getData() {
        return appearance;
    }

    private void initFromPath(int shading, String texturePath,
                              int imageMode, int blending, int culling) {
        FileImage texImage = null;
        // A null path gives an untextured appearance. setImageMode is then skipped as well.
        if (texturePath != null) {
            texImage = new FileImage(texturePath);
        }
        initFromImage(shading, texImage, imageMode, blending, culling);
    }

    /**
     * @param shading 1 for smooth shading, otherwise flat
     * @param blending selects the blending mode
     * @param culling 0 back, 1 front, 2 none
     */
    private void initFromImage(int shading, ImageData image,
                               int imageMode, int blending, int culling) {
        // imageData is inherited from AppearanceRef. It must be assigned here before setImageMode
        // reads it.
        imageData = image;
        appearance = new Appearance();

        if (imageData != null) {
            // The image's data must be a Texture2D; anything else throws ClassCastException.
            appearance.setTexture(0, (Texture2D) imageData.getData());
            setImageMode(imageMode);
        }

        setBlendMode(blending);

        PolygonMode polygonMode = new PolygonMode();
        polygonMode.setPerspectiveCorrectionEnable(true);

        // Culling values outside 0..2 keep PolygonMode's default culling, which is CULL_BACK.
        if (culling == 0) {
            polygonMode.setCulling(PolygonMode.CULL_BACK);
        } else if (culling == 1) {
            polygonMode.setCulling(PolygonMode.CULL_FRONT);
        } else if (culling == 2) {
            polygonMode.setCulling(PolygonMode.CULL_NONE);
        }

        if (shading == 1) {
            polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
        } else {
            polygonMode.setShading(PolygonMode.SHADE_FLAT);
        }

        appearance.setPolygonMode(polygonMode);
    }

    private void setImageMode(int mode) {
        imageData.setMode(mode);
    }

    private void setBlendMode(int blending) {
        // A new M3G Appearance has no CompositingMode, so one is created on first use.
        CompositingMode m = appearance.getCompositingMode();
        if (m == null) {
            m = new CompositingMode();
            appearance.setCompositingMode(m);
        }

        // 0 gives REPLACE, 1 and 5 give ALPHA, 2 gives ALPHA_ADD, 3 gives MODULATE and 4 gives
        // MODULATE_X2. Any other value leaves the M3G default, REPLACE.
        switch (blending) {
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
     * Relies on the PolygonMode installed by initFromImage. Values outside 0..2 leave the current
     * culling unchanged.
     */
    public final void setCulling(int culling) {
        if (culling == 0) {
            appearance.getPolygonMode().setCulling(PolygonMode.CULL_BACK);
        } else if (culling == 1) {
            appearance.getPolygonMode().setCulling(PolygonMode.CULL_FRONT);
        } else if (culling == 2) {
            appearance.getPolygonMode().setCulling(PolygonMode.CULL_NONE);
        }
    }
}
