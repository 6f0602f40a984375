/*
 * Queues the level's trigger models for drawing. For each row in TileScroller's visible range, it
 * wraps the row into the grid, positions each cell's model and appends it.
 */
package unnamed;

public final class Renderer implements Renderable {
    private GameState game;

    public Renderer(GameState game) {
        this.game = game;
    }

    public final void render(RenderQueue queue, MeshPart[] parts) {
        Level2.Trigger[][] grid = GameState.level.triggers;
        for (int row = TileScroller.startRow; row <= TileScroller.endRow; ++row) {
            int tileIndex = row;
            // Wraps by one grid length only. With 10 rows, row −1 maps to 9 and row 10 maps to 0;
            // a range further out would index outside the grid.
            if (row < 0) {
                tileIndex += grid.length;
            }
            if (row > grid.length - 1) {
                tileIndex -= grid.length;
            }
            int cellCount = grid[tileIndex].length;
            for (int col = 0; col < cellCount; ++col) {
                // Cells whose model group is 3 are skipped in rain (mode.rain 1).
                if (grid[tileIndex][col].model.group != 3 || game.mode.rain != 1) {
                    grid[tileIndex][col].model.setPosition(
                            grid[tileIndex][col].posX,
                            grid[tileIndex][col].posY,
                            grid[tileIndex][col].posZ);
                    queue.append(grid[tileIndex][col].model);
                }
            }
        }
    }
}
