package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * MIDP Canvas implementation with wide-screen detection.
 * Handles rendering, input and timing.
 */
public final class GameCanvas extends Canvas implements Runnable {

    // Timing
    public long lastFrameTime = 0;
    public long currentTime = 0;
    public int frameDelta = 0;
    public boolean showDebug = false;

    // Screen mode flags
    // 0 = narrow (<=240), 1 = wide (>240)
    public byte wideScreen = 0;
    public byte prevWideScreen = 0;

    // Main game engine reference
    private GameState game;

    /**
     * Create the game canvas and initialize all engine systems.
     */
    public GameCanvas() {
        // Init failures are only printed, so the canvas is still constructed.
        try {
            initGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize all game engine subsystems.
     *
     * @throws Exception if initialization fails
     */
    private void initGame() throws Exception {
        // Set fullscreen mode
        this.setFullScreenMode(true);

        // Initialize input
        Input.init();

        // Set default rendering viewport
        Globals.clipX = 0;
        Globals.clipY = 0;
        // The default viewport is 240x320; the wide-screen test uses the same 240 limit.
        Globals.clipWidth = 240;
        Globals.clipHeight = 320;
        Axis.setClip(
            Globals.clipX, Globals.clipY,
            Globals.clipWidth, Globals.clipHeight
        );

        // Initialize debug logger
        Logger.init(
            Globals.clipX, Globals.clipY,     // Top-left corner
            Globals.clipWidth, 10
        );

        // Runs after the viewport and logger are set up.
        Globals.createInstance();

        // Initialize main game engine
        game = new GameState(this);
    }

    /**
     * Called when the canvas is hidden.
     * Pause game engine.
     */
    public final void hideNotify() {
        pauseGame();
    }

    /**
     * Called when the canvas becomes visible.
     */
    public final void showNotify() {
    }

    /**
     * Update screen mode flags. Detect wide-screen devices.
     */
    private void updateScreenMode() {
        // The previous mode is saved first, so a change from wide to narrow shows for exactly one
        // frame.
        prevWideScreen = wideScreen;
        if (game.canvas.getWidth() > 240) {
            wideScreen = 1;
        } else {
            wideScreen = 0;
        }
    }

    /**
     * Detect switch to narrow screen.
     *
     * @return true if switched to narrow screen
     */
    private boolean screenWentNarrow() {
        return prevWideScreen != wideScreen && wideScreen == 0;
    }

    /**
     * Tick game state and render.
     * Wide-screen mode uses drawWide().
     *
     * @param g MIDP Graphics context
     */
    public final void paint(Graphics g) {
        updateScreenMode();

        // On the frame the width drops to 240 or less, the game pauses and this frame still ticks.
        // While the width stays over 240, input is cleared, sound stops and update() is skipped on
        // every frame.
        if (screenWentNarrow()) {
            pauseGame();
        } else if (game.canvas.getWidth() > 240) {
            Input.reset();
            if (SoundManager.enabled &&
                Settings.soundEnabled &&
                Globals.soundManager != null) {
                Globals.soundManager.stopPlayback();
            }
            game.drawWide(g);
            return;
        }

        try {
            Input.update();

            // Calculate time delta
            currentTime = System.currentTimeMillis();
            // On the first frame lastFrameTime is 0, so the delta is huge. The cap turns it, and
            // any stall such as a 1 s pause, into a 200 ms step.
            frameDelta = (int)(currentTime - lastFrameTime);
            lastFrameTime = currentTime;
            if (frameDelta > 200) {
                frameDelta = 200;
            }

            // Update game state
            game.update(frameDelta);

            // Don't draw if game isn't ready
            if (!game.ready) {
                // update() has already run, so the game advances even while nothing is drawn.
                return;
            }

            // Draw game scene
            game.draw(g);

            // Debug overlay toggle
            if (Input.isHeld(32768) &&
                Input.isPressed(1 << 17)) {
                showDebug = !showDebug;
            }

            // Draw debug overlay if enabled
            if (showDebug) {
                Logger.draw(g);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void keyReleased(int keyCode) {
        Input.keyReleased(keyCode);
    }

    public final void keyPressed(int keyCode) {
        Input.keyPressed(keyCode);
    }

    /**
     * repaint() only queues a paint, so the 70 ms sleep caps requests at about 14 per second.
     */
    public final void run() {
        while (true) {
            try {
                repaint();
                Thread.sleep(70L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pause game engine.
     */
    private void pauseGame() {
        // Matches the sound stop on the wide-screen path.
        Input.reset();

        if (SoundManager.enabled &&
            Settings.soundEnabled &&
            Globals.soundManager != null) {
            Globals.soundManager.stopPlayback();
        }
        game.stopAll();
    }
}
