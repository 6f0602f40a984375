package unnamed;

/**
 * This class is responsible for drawing the tiles around the current position.
 * For the purpose of maintaining performance, only the tiles in the visible range
 * are drawn, not the whole model at once.
 */
public final class TileScroller implements Renderable {

    /**
     * The loaded assets
     */
    private GameAssets assets_;
    /**
     * The game state
     */
    private GameState game_;
    /**
     * The lower boundary of the indexes to be drawn
     */
    public static int startRow = 0;
    /**
     * The upper boundary of the indexes to be drawn
     */
    public static int endRow = 0;


    /**
     * Constructor
     *
     * @param game the game state
     */
    public TileScroller(GameState game) {
        //obtain needed references
        this.assets_ = GameAssets.getInstance();
        this.game_ = game;
    }

    /**
     * Draws six consecutive tiles around the player, wrapping across the start and end of the
     * track, and sets the mesh mode for the current view direction.
     */
    public final void render(RenderQueue queue, MeshPart[] parts) {
        //calculate the field of view
        int p = game_.physics.player.segment;
        if (game_.camera.isOccluded()) {
            // Reversed view covers p-5 through p+1, for example p=10 gives 5..11, so most tiles
            // lie behind the player index.
            startRow = p - 6 + 1;
            endRow = p + 1;
            assets_.groundAppearances[0].setCulling(2);
            if (!GameAssets.isDemo()) {
                for (int i_ = 0; i_ < assets_.treeAppearances.length; i_++) {
                    assets_.treeAppearances[i_].setCulling(2);
                }
            }
        } else {
            // Forward view covers p-1 through p+5, for example p=10 gives 9..15.
            startRow = p - 1;
            endRow = p - 1 + 6;
            assets_.groundAppearances[0].setCulling(0);
            if (!GameAssets.isDemo()) {
                for (int i_ = 0; i_ < assets_.treeAppearances.length; i_++) {
                    assets_.treeAppearances[i_].setCulling(0);
                }
            }
        }
        // The bounds are inclusive, so seven indexes are visited per frame.
        for (int row = startRow; row <= endRow; row++) {

            Level2.MapCell[] cells = GameState.level.objects;
            int wrappedRow = row;
            
            //looping in a circle
            if (row < 0) {
                // Only a single wrap is applied, so the window must stay within one track length
                // of the valid range; with 100 cells, -1 maps to 99 and 100 maps to 0.
                wrappedRow = row + cells.length;
            }
            if (row > cells.length - 1) {
                wrappedRow = row - cells.length;
            }
            // Parts are indexed by the wrapped tile index, so parts must hold at least one entry
            // per track cell.
            parts[wrappedRow].setPosition(cells[wrappedRow].x, cells[wrappedRow].y, cells[wrappedRow].param);
            queue.append(parts[wrappedRow]);
        }
    }
}
