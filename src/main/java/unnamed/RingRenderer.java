/*
 * Queues the meshes of four consecutive track cells around the driver's current cell for
 * rendering, first moving each mesh to its cell's position.
 */
package unnamed;

public final class RingRenderer implements NodeVisitor {
    private GameEngine engine;
    private GameWorld world = GameWorld.create();
    public static int firstCell = 0, lastCell = 0;

    public RingRenderer(GameEngine engine) {
        this.engine = engine;
    }

    public final void visit(RenderQueue renderQueue, MeshPart[] meshes) {
        int driverIndex = engine.session.cursor.index;

        // When looping, the window reaches two cells back and one ahead, otherwise one back and
        // two ahead; the bounds stay public in firstCell and lastCell.
        if (engine.raceState.isLooping()) {
            firstCell = driverIndex - 2;
            lastCell = driverIndex + 1;
            GameWorld.hasLoop();
        } else {
            firstCell = driverIndex - 1;
            lastCell = driverIndex + 2;
        }

        for (int i = firstCell; i <= lastCell; i++) {
            MapCell[] cells = GameEngine.track.cells;

            // wrap the index around the track
            int cellIndex = i;
            // Wraps one track length either way: with 10 cells and driver index 9, not looping,
            // cells 8, 9, 0 and 1 are drawn.
            if (i < 0) {
                cellIndex = i + cells.length;
            }
            if (i > cells.length - 1) {
                cellIndex = i - cells.length;
            }
            meshes[cellIndex].setOffset(cells[cellIndex].x, cells[cellIndex].y, cells[cellIndex].z);
            renderQueue.append(meshes[cellIndex]);
        }
    }
}
