/*
 * Loads a Micro3D Figure from a path when constructed and returns it through getValue. setModel
 * records the given slot and applies that slot's content value to the figure as its texture. The
 * constructor's second argument is not used.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

public final class FigureModel extends ModelHolder {
    public Figure figure;

    public FigureModel(final String path, final String ignored) {
        this.loadFigure(path);
    }

    public final Object getValue() {
        return this.figure;
    }

    private void loadFigure(final String path) {
        if (this.figure != null) {
            this.figure.dispose();
        }
        this.figure = null;
        try {
            this.figure = new Figure(path);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void setModel(final Slot model) {
        this.model = model;
        // If the Figure constructor threw during loading, figure is null at this point.
        this.figure.setTexture((Texture) model.content.getValue());
    }
}
