/*
 * Node visitor that, for each grid row from RingRenderer.cursorStart to cursorEnd, positions every
 * cell's model at that cell's x, y and z and appends it to the render queue. A type-3 model is
 * skipped when the scene config's paramC is 1.
 */
package unnamed;

public final class GridRenderer implements NodeVisitor {
    private GameEngine scene;

    public GridRenderer(final GameEngine scene) {
        this.scene = scene;
    }

    @Override
    public final void visit(final RenderQueue renderQueue, final MeshPart[] parts) {
        final av$1[][] grid = GameEngine.level.grid;
        for (int i = RingRenderer.cursorStart; i <= RingRenderer.cursorEnd; ++i) {
            // Wrap the row index around the grid
            int row = i;
            // Only one wrap is applied: with 10 rows, -1 maps to 9 and 10 maps to 0, while -11
            // would still be out of range.
            if (i < 0) {
                row += grid.length;
            }
            if (i > grid.length - 1) {
                row -= grid.length;
            }
            for (int j = 0, length = grid[row].length; j < length; ++j) {
                if (grid[row][j].model.type != 3 || this.scene.config.paramC != 1) {
                    grid[row][j].model.setPosition(grid[row][j].x, grid[row][j].y, grid[row][j].z);
                    renderQueue.append(grid[row][j].model);
                }
            }
        }
    }
}
