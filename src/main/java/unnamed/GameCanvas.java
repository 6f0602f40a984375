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
        KeyInput.reset();

        // Set default rendering viewport
        GameAssets.clipX = 0;
        GameAssets.clipY = 0;
        // The default viewport is 240x320; the wide-screen test uses the same 240 limit.
        GameAssets.clipWidth = 240;
        GameAssets.clipHeight = 320;
        ViewState.setViewport(
            GameAssets.clipX, GameAssets.clipY,
            GameAssets.clipWidth, GameAssets.clipHeight
        );

        // Initialize debug logger
        MessageLog.init(
            GameAssets.clipX, GameAssets.clipY,     // Top-left corner
            GameAssets.clipWidth, 10
        );

        // Runs after the viewport and logger are set up.
        GameAssets.createInstance();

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
            KeyInput.reset();
            if (SoundManager.enabled &&
                Settings.soundEnabled &&
                GameAssets.soundManager != null) {
                GameAssets.soundManager.stopPlayback();
            }
            game.drawWide(g);
            return;
        }

        try {
            KeyInput.update();

            // Calculate time delta
            currentTime = System.currentTimeMillis();
            // On the first frame lastFrameTime is 0, so the delta is huge and, cut to an int, may
            // even be negative. The cap turns it, and any stall such as a 1 s pause, into a 200 ms
            // step.
            frameDelta = (int)(currentTime - lastFrameTime);
            lastFrameTime = currentTime;
            if (frameDelta > 200 || frameDelta < 0) {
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
            game.paint(g);

            // Debug overlay toggle
            if (KeyInput.isDown(32768) &&
                KeyInput.isJustPressed(1 << 17)) {
                showDebug = !showDebug;
            }

            // Draw debug overlay if enabled
            if (showDebug) {
                MessageLog.paint(g);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void keyReleased(int keyCode) {
        KeyInput.release(keyCode);
    }

    public final void keyPressed(int keyCode) {
        KeyInput.press(keyCode);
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
     * Shows a message over the race through the popup layer.
     */
    public final void showMessage(BitmapFont font, String text, boolean modal, int timeout) {
        PopupLayer.getInstance().show(font, text, modal, timeout);
    }

    /**
     * Pause game engine.
     */
    private void pauseGame() {
        // Matches the sound stop on the wide-screen path.
        KeyInput.reset();

        if (SoundManager.enabled &&
            Settings.soundEnabled &&
            GameAssets.soundManager != null) {
            GameAssets.soundManager.stopPlayback();
        }
        game.queueTransition();
    }
}
