/*
 * Runs the game as a state machine whose current state is the static gameState integer.
 * update(int) handles input first, then the effect layer, then a switch over the state that drives
 * loading (101–109), the race (501), the result screen (541–543), the menu pick (561) and a pause
 * screen (601). paint(Graphics) draws for the same state. Every state change goes through
 * setGameState. The current race is described by the ModeSettings record in mode, whose sub field
 * chooses the HUD, the result layout and the scoring path, while physics holds the running world
 * and its racers. The result helpers set starCount and resultReady, which the result panel and the
 * end-of-race music read.
 */
package unnamed;

import game.MainMIDlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance is bound to one GameCanvas, but gameState, level, effectLevel, display and the
 * vibration flag are static, so every instance shares them.
 */
public final class GameState {
	
	/**
	 * drawSplash reads this canvas's width and height to centre the logo.
	 */
	public GameCanvas canvas = null;
	
	// ========================================================================
	// Class Variables
	// ========================================================================	
	
	/* Effect Layer */
	public TransitionEffect effects = TransitionEffect.getInstance();
	
	/* Control */
	public boolean running = true;
	
	public boolean visible = true;
	
	/* Input Mappings */
	private final int finishCombo[] = { 16384, 32768, 32, 32768 };
	
	/**
	 * KeyInput.matchCombo checks this key sequence at the start of every update. Typing it adds 20
	 * to the progress points and shows the new balance in settings.points. The
	 * finishCombo array is checked only in state 501, where it opens the result screen.
	 */
	private final int pointsCombo[] = { 16384, 32768, 128, 32768 };
	
	/* Misc */
	private GameAssets gameData = GameAssets.getInstance();
	
	/* Motion Player */
	public MotionPlayer motionPlayer = MotionPlayer.getInstance();
	
	/**
	 * Covers the clip area's full width and the top five sixths of its height. It is scrolled and
	 * drawn only when mode.rain is 1.
	 */
	private SparkEmitter rainStreaks;
	
	/**
	 * Drawn only in rain mode, after the background and before the racers, so the racers are drawn
	 * over the flash.
	 */
	private FlashOverlay flashOverlay;
	
	public Settings settings;
	
	public PhysicsScene physics;
	
	public ModeSettings mode;
	
	/**
	 * Must be assigned before loadLevel or any race drawing. Its triggers length bounds the
	 * visible-row wrap, its bounds map track positions onto the minimap, and its level and city
	 * models go to the skins.
	 */
	public static Level2 level;
	
	/**
	 * Copied from mode.stage when a level load starts (state 104). It indexes GameConstants.delays
	 * for the sub 1 time limit, and commitStats overwrites it with the stage saved in progress.
	 */
	public int stage = 0;
	
	/**
	 * On the result panel this selects the hint text over the score for subs 4–8. State 107 reads
	 * it to choose pending level 21 and then clears it.
	 */
	public boolean retrying = false;
		
	/**
	 * Set and cleared by the result helpers below. State 541 reads it to choose win or lose music
	 * for the non-timed subs, and the result panel uses it to choose between the full result and
	 * the fallback message.
	 */
	private boolean resultReady;
	
	/* Control */
	public int menuIndex;
	
	/* Retry Count */
	private int retries;
	
	/* Player */
	public int starCount;
		
	/* Graphics State */
	public float tilt;

	/**
	 * In sub 6, drawSprites moves tilt halfway toward this value for every moving racer it draws.
	 * For example, tilt 0 and target 10 give 5, then 7.5, then 8.75.
	 */
	public float targetTilt;

	/**
	 * Used with offsetZ as the pivot for the sub 6 tilt. Menu item 62 resets both.
	 */
	public float offsetX;

	public float offsetZ;

	/**
	 * Subtracted from the player's track position to give the distance travelled in sub 8. Both
	 * drawSpeedDial and computeDistanceStars use this difference.
	 */
	public float baseline;

	public boolean paused;
	
	/**
	 * targetLow and targetHigh bound the window of tick values that is stretched over the timing
	 * bar's height. drawTimingBar changes them only on ticks that equal a
	 * GameConstants.timingMarks entry.
	 */
	public int targetLow;

	public int targetHigh;
	
	/**
	 * Replaced wholesale by setSession. Nothing here reads it back.
	 */
	public SessionParams sessionParams;
	
	/**
	 * Bound to the frame's Graphics for each drawSprites call and always released in its finally
	 * block. Its view comes from the Camera created in state 101.
	 */
	private Renderer2 renderer = GameFactory.createRenderer();
	
	/**
	 * Created in state 101. loadLevel, drawGame, drawBackground, handleInput and state 501 call it
	 * without a null check, so those paths expect state 101 to have run.
	 */
	public Camera camera;
	
	/**
	 * Assigned only by initDisplay. vibrate calls it, so initDisplay must run before any
	 * vibration.
	 */
	private static Display display;
	
	/**
	 * This local switch is checked by vibrate in addition to Settings.vibrationEnabled.
	 */
	private static boolean vibrationOn = true;

	
	public ActionHandler actionHandler = new ActionHandler(this);
	
	/**
	 * Cycled by a key combo in handleInput: 1 goes to 2, 2 goes to 3 and is reset to 0, and 0 goes
	 * to 1. drawMeshes renders only at 2 or above.
	 */
	public static byte effectLevel = 1;
	
	public boolean ready;

	public static final int[] thresholds = { 100, 150, 200,
		300, 400, 500,
		50, 150, 250, 
		350, 500, 50,
		100, 200, 300, 
		400, 500, 500 };
	
	/* State Control */
	public static int gameState = 1;
	
	/* Next State Control */
	public int nextState = -1;
	
	/**
	 * Holds one level only. pushMode overwrites it, and popMode in the exit path of state 543
	 * restores from it.
	 */
	private ModeSettings savedMode;
	
	/**
	 * Loaded the first time drawSplash runs and kept afterwards.
	 */
	public Image imglogo;
	
	/* Transforms */
	public RenderConfig matrix = GameFactory.createMatrix();
	
	/**
	 * Copies the player's heading rotation each frame. When the player has crashed (state 4) it is
	 * also multiplied by the wheel matrix. It is then moved to the player's position to render the
	 * shadow.
	 */
	public RenderConfig shadowTransform = GameFactory.createMatrix();
	
	/**
	 * Starts each frame as a copy of the player's heading rotation and becomes the base for the
	 * motion player's first effect, placed at z 0.
	 */
	public RenderConfig sparkTransform = GameFactory.createMatrix();
	
	/**
	 * Base for the motion player's second effect, placed at z 7.
	 */
	public RenderConfig sandTransform = GameFactory.createMatrix();
	
	/**
	 * Base for the motion player's third effect, placed at z 7.
	 */
	public RenderConfig smokeTransform = GameFactory.createMatrix();
	
	/**
	 * Gets the player's positioned matrix before it is turned upright by rotateX(90).
	 */
	public RenderConfig positionTransform = GameFactory.createMatrix();
	
	/**
	 * Gets the player's (or, in sub 3, every racer's) final matrix just before the body node is
	 * rendered.
	 */
	public RenderConfig bodyTransform = GameFactory.createMatrix();
	
	/**
	 * drawBackground samples the camera heading into lastAngle and keeps the previous sample in
	 * prevAngle. nowOffset builds up five pixels of horizontal scroll per degree of turn.
	 */
	private float lastAngle = 0;
	private float prevAngle = 0;
	private float nowOffset = 0;
	
	/**
	 * Counts only the frames in which the player dot is drawn on the minimap. Each 8-frame cycle
	 * shows one look for 4 frames and the other for 4.
	 */
	private int blinkCounter;
	
	/**
	 * Drives the every-other-frame border flash in drawSpeedDial and is wrapped back to 0 above
	 * 20000.
	 */
	private int flashCounter;

	/**
	 * A fixed-point constant parsed once from decimal text. drawGauge multiplies the displayed
	 * speed by it.
	 */
	private final int speedScale = FixedMath.parseFixed("6.667");
	
	/**
	 * A blink counter shared by the status bar and the result panel, so each caller advances the
	 * other's phase. It wraps to 0 at 20000.
	 */
	private int frameTick;
	
	/**
	 * Computed in state 541 and read by drawResultPanel on every frame of state 542.
	 */
	private int panelWidth;
	
	private int panelHeight;
	
	/**
	 * Set to true at the start of every update. Only state 106 clears it, in the same frame it
	 * hands over to the race.
	 */
	public boolean stateChanged = true;
	
	public int lastFrame;
	
	/**
	 * One mesh with room for 150 groups of 9 vertices, built by refreshMeshes and drawn by
	 * drawMeshes.
	 */
	public AbstractMesh shape;
	
	/**
	 * Stores the handle returned by addTriangles for each of the 150 groups.
	 */
	public int[] shapeHandles;
	
	
	// ========================================================================
	// Constructor
	// ========================================================================
	
	/**
	 * Constructor
	 */
	public GameState(GameCanvas gameCanvas) {
		
		// Canvas and Screen
		canvas = gameCanvas;
		
		// Dialogs
		settings = new Settings(this, renderer);
		
		
		// With a 320-pixel clip height the strip is 266 pixels tall (320*5/6 in integer
		// arithmetic).
		rainStreaks = new SparkEmitter(GameAssets.clipX,
				GameAssets.clipY,
				GameAssets.clipWidth,
		GameAssets.clipHeight * 5 / 6);
		
		flashOverlay = new FlashOverlay();
	}

	// ========================================================================
	// Public Methods
	// ========================================================================
	
	/**
	 * Loads the scene and the map textures for the given level.
	 */
	public final void loadLevel(int id) {
		// The value returned for the level id selects the map_ resource pair. The texture and its
		// _effect companion share the same number.
		int mapId = GameConstants.isOddSlot(id);
		String texPath = GameAssets.res3dPath + "map_" + mapId;
		String effectPath = GameAssets.res3dPath + "map_" + mapId
				+ "_effect";

		// Clear old world
		this.physics = null;
		// physics is cleared before the collection request so the old scene can be freed before
		// the new one is allocated.
		System.gc();

		// mode must already be set, because mode.opponentCount is passed to the scene.
		this.physics = new PhysicsScene(this, this.mode.opponentCount, id);
		// camera must already exist, which happens in state 101.
		this.camera.setMode((byte) -4);

		
		gameData.groundQueue.nodes = GameState.level.groundModels;
		// Demo builds skip the second skin everywhere in this class: tinting, rendering and
		// resetting.
		if (!GameAssets.isDemo()) {
			gameData.treeQueue.nodes = GameState.level.cityModels;
		}
		// Load texture files (normal + effect)
		TextureData normTexFile = null;
		TextureData effectTexFile = null;
		// The stream comes from the class's resources at texPath plus ".tex".
		DataInputStream dis = new DataInputStream(this.getClass()
				.getResourceAsStream(texPath + ".tex"));
		
		System.out.println("normTexFile:" + texPath);
		normTexFile = GameFactory.loadPixelData(dis);
		// A failure to close is only printed. Loading continues with the pixels already read.
		try {
			dis.close();
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		}

		dis = new DataInputStream(this.getClass().getResourceAsStream(
				effectPath + ".tex"));
		effectTexFile = GameFactory
		.loadPixelData(dis);
		try {
			dis.close();
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		}

		// Apply rain palette if in rain mode
		if (this.mode.rain == 1) {
			GameAssets.loadPalette(normTexFile, texPath + "_rain.pal");
			GameAssets.loadPalette(effectTexFile, effectPath
					+ "_rain.pal");
		}

		// The map texture goes to mapTex and the effect texture to mapEffectTex.
		gameData.mapTex.setPixels(normTexFile);
		gameData.mapEffectTex.setPixels(effectTexFile);
	}
	
	/**
	 * Builds a new current mode record.
	 */
	public final void setMode(int variant, int sub, int stage, int laps,
			int opponents, int rain) {
		// A new record is always allocated, so a record saved by pushMode keeps its values. laps
		// fills lapCount and opponents fills opponentCount; the others fill the fields of the same name.
		this.mode = new ModeSettings();

		this.mode.variant = (byte) variant;
		this.mode.sub = (byte) sub;
		this.mode.stage = stage;
		this.mode.lapCount = laps;
		this.mode.opponentCount = opponents;
		this.mode.rain = (byte) rain;
	}
	
	/**
	 * Clears the current mode record.
	 */
	public final void clearMode() {
		// Afterwards every method that reads mode fields needs setMode to be called first.
		this.mode = null;
	}
	
	/**
	 * Saves the current mode record and builds a new one.
	 */
	private void pushMode(int variant, int sub, int stage, int laps,
			int opponents, int rain) {
		// Save current mode
		this.savedMode = this.mode;

		// Build new mode
		this.setMode(variant, sub, stage, laps, opponents, rain);
	}
	
	/**
	 * Restores the saved mode record.
	 */
	private void popMode() {
		// Clear current mode
		this.mode = null;

		// Restore saved mode
		this.mode = savedMode;
	}
	
	/**
	 * Initialize sessionParams.
	 */
	public final void setSession(byte type, byte choice) {
		// Allocates a new record on each call. Earlier references keep the old values.
		this.sessionParams = new SessionParams();

		this.sessionParams.type = type;
		this.sessionParams.choice = choice;
	}
	
	/**
	 * Changes the current game state.
	 *
	 * @param state the new state constant
	 */
	public final void setGameState(int state) {
		// The order here matters. Settings resources are released and flushed, and held keys are
		// cleared so a press from the old state cannot trigger the new one. Only after the
		// collection request does the state change. No other field of this object is touched.
		if (this.settings != null) {
			this.settings.release();
		}
		Settings.flush();
		KeyInput.resetKeys();
		System.gc();
		GameState.gameState = state;
	}
	
	// ========================================================================
	// Lifecycle
	// ========================================================================
	
	/**
	 * Dispatches rendering to the appropriate screen method based on game state.
	 */
	public final void paint(Graphics g) {
		// State 15 returns early, so neither the settings layer nor the effect layer is drawn over
		// the splash.
		switch (gameState) {
		case 15:
			drawSplash(g);
			return;

		case 202:
		case 203:
		case 501:
			drawGame(g);
			break;
			
		case 542:
			GameAssets.resetClip(g);
			drawBackground(g);
			drawSprites(g);
			drawResultPanel(g);
			break;

		case 601:
			drawTitle(g);
			break;

		default:
			break;
		}

		// The settings layer is drawn only for states below 500, so the race, result and pause
		// screens skip it.
		if (gameState < 500) {
			settings.draw(g);
		}
		// The effect layer draws on every screen except the pause screen (601).
		if (gameState != 601 && effects.isActive()) {
			effects.draw(g);
		}
	}
	
	public final void drawSplash(Graphics g) {
		// The image is loaded once. If loading throws, imglogo stays null and loading is tried
		// again on the next frame.
		if (imglogo == null) {
			try {
				imglogo = Image.createImage("/English.png");
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
			}
		}

		g.setColor(0xffffff);
		// The white fill uses a fixed 320x240 rectangle, while the logo is centred on the canvas's
		// actual size.
		g.fillRect(0, 0, 320, 240);

		g.drawImage(imglogo, this.canvas.getWidth() / 2,
				this.canvas.getHeight() / 2,
				Graphics.HCENTER | Graphics.VCENTER);
	}
	
	private void drawTitle(Graphics g) {
		// Black background
		g.setColor(0x000000);
		// The title screen fills a fixed 240x320 rectangle and centres its text at x 120, y 160.
		g.fillRect(0, 0, 240, 320);
		// loadFont10 is called every frame before font10 is used.
		gameData.loadFont10();
		// Title text
		gameData.font10.drawText(g,
				gameData.langTexts[17], 120,
				320 / 2, Graphics.HCENTER | Graphics.VCENTER);

		settings.drawCaption(g, 18, -1);
	}

	// ========================================================================
	// Drawing — Game Screen
	// ========================================================================
	/**
	 * Renders the main game screen: background, racers, HUD, and overlays.
	 */
	private void drawGame(Graphics g) {
		// Drawing order sets layering: background, rain flash, racers, rain streaks, HUD, popup
		// overlay, then the notify icon on top.
		GameAssets.resetClip(g);

		// Background/scrolling terrain
		drawBackground(g);

		if (this.mode.rain == 1) {
			this.flashOverlay.draw(g);
		}

		// Racers and event items
		drawSprites(g);
		
		// The streak layer scrolls sideways by the player's lean times speed and forward by the
		// speed, so turning slants the rain.
		if (this.mode.rain == 1) {
			int scrollSpeed = FixedMath.toInt(this.physics.player.getSpeed());
			this.rainStreaks.update(-this.physics.player.computeSteer() * scrollSpeed,
					scrollSpeed);
			this.rainStreaks.draw(g);
		}

		// HUD (speed gauge, status bar, player order, countdown)
		drawHud(g);
		// The popup overlay is left out in state 202.
		if (gameState != 202) {
			GameAssets.resetClip(g);

			// Popup overlay
			drawOverlay(g);
		}
		
		GameAssets.resetClip(g);
		// The notify icon appears only outside states 202 and 203, and only while no effect is
		// running and the camera is not in mode -4.
		if (gameState != 202 && gameState != 203) {
			if ((!this.effects.isActive()) && (!this.camera.isArrived())) {
				g.drawImage(gameData.notifyIcon, 2, GameAssets.clipHeight - 2,
						Graphics.BOTTOM | Graphics.LEFT);
			}
		}
	}

	/**
	 * Render racers and event items at their track positions.
	 */
	private void drawSprites(Graphics gfx) {
		// The finally block releases the render target even if drawing throws, so the next frame
		// can bind it again.
		try {
			this.renderer.bindTarget(gfx);
			this.renderer.clear();
			
			gameData.groundQueue.render(this.renderer, gameData.renderConfig);
			
				// Each racer is first filtered against the visible track rows and then drawn with
				// a pose picked from its lean, crash state and speed.
				for (int i = 0; i < this.physics.racers.length; ++i) {
					RacerAi racer = this.physics.racers[i]; 
					
					int index = racer.segment;
					int startIdx = TileScroller.startRow;
					int endIdx = TileScroller.endRow;
					
					// Skip racers outside the visible track rows (range may wrap)
					if (endIdx >= GameState.level.triggers.length) {					
						endIdx =  endIdx - GameState.level.triggers.length;
						if (index >= startIdx && index <= GameState.level.triggers.length - 1 
								|| index <= endIdx && index >= 0) {
							
						} else {
							continue;
						}
						
					} else {
						if (index >= startIdx && index <= endIdx) {
							
						} else {
							continue;
						}
					}
					// The matrix starts from the racer's heading alone. For the player this
					// rotation is copied into four transforms before any tilt or position is
					// added.
					this.matrix.setIdentity();
					int heading = racer.painter.getHeadingDegrees();
					
					this.matrix.rotateZ(heading);
					if (racer == this.physics.player) {
						
						this.shadowTransform.copyFrom(this.matrix);
						this.sparkTransform.copyFrom(this.matrix);
						this.smokeTransform.copyFrom(this.matrix);
						this.sandTransform.copyFrom(this.matrix);
					}
					
					// Sub 6 adds an eased tilt about a pivot: shift by offsetZ, rotate about Y,
					// then shift back and across by offsetX.
					if (this.mode.sub == 6 && racer.getSpeed() > 0) {
						this.tilt += (this.targetTilt - this.tilt) * 0.5f;
						this.matrix.translateLocal(0.0f, 0.0f,
								this.offsetZ);
						this.matrix.rotateY(-this.tilt);
						this.matrix.translateLocal(this.offsetX, 0.0f,
								-this.offsetZ);
					}
					// Lean is bucketed by size: up to 10 gives 0, 11–24 gives 1, and 25 or more
					// gives 2. The sign is then restored and 2 is added, giving a pose index from
					// 0 to 4; a lean of -30 gives index 0.
					int lean = 0;
					if (Math.abs(racer.computeSteer()) > 10
							&& Math.abs(racer.computeSteer()) < 25) {
						lean = 1;
					} else if (Math.abs(racer.computeSteer()) >= 25) {
						lean = 2;
					}

					if (racer.computeSteer() < 0) {
						lean = -lean;
					}

					int pose = lean + 2;
					
					// The racer's own transform is applied on top of the heading, and the matrix is
					// then moved to its track position, lateral offset and height.
					this.matrix.multiply(racer.sideTransform);

					float posX = racer.getX();

					float posY = racer.getY();

					float posZ = racer.getRideHeight();
					this.matrix.translate(posX, posY, posZ);
					
					if (racer == this.physics.player) {
						this.positionTransform.copyFrom(matrix);
					}
					// Turns the model upright. The position copy above is taken before this
					// rotation.
					this.matrix.rotateX(90f);
					
					// Crashed racers use pose 7. Their body matrix is rebuilt 20 units back on
					// both axes. The wheel matrix is never reset here, so its spin builds up every
					// frame by the speed shifted right by 2.
					if (racer.mode == RacerAi.MODE_SPIN) {
						pose = 7;
						racer.forwardTransform.setIdentity();
						racer.forwardTransform.translate(posX - 20f, posY - 20f, posZ);
						
						racer.recoveryTransform.rotateZ(FixedMath.toInt(racer.getSpeed() >> 2));
						
						this.matrix.multiply(racer.recoveryTransform);
						
						this.shadowTransform.multiply(racer.recoveryTransform);
					}
					// A stopped racer that has not crashed uses pose 5 with an extra 5-degree
					// rotation.
					if (racer.mode != RacerAi.MODE_SPIN && racer.getSpeed() == 0) {
						pose = 5;
						this.matrix.rotateX(5f);
						
					}
						
					if (racer == this.physics.player) {
						this.shadowTransform.translate(posX, posY, posZ);
						renderer.renderNode(gameData.shadowSlot, shadowTransform);
					}
					
					// Humans and other racers put different meshes into the shared pose slot and
					// body node before rendering.
					if (racer.isPlayer) {
						gameData.humanPoses[pose].setAppearance(gameData.frameMesh);

						gameData.bikeModel.setAppearance(gameData.riderMesh);

					} else {
						gameData.humanPoses[pose]
								.setAppearance(gameData.wheelMesh);

						gameData.bikeModel.setAppearance(gameData.handleMesh);
					}

					// The player, or every racer in sub 3, is drawn as body plus pose sprite.
					// Everyone else is drawn as one NPC mesh chosen by modelIndex.
					if (racer == this.physics.player
							|| this.mode.sub == 3) {
						
						this.bodyTransform.copyFrom(matrix);
						
						renderer.renderNode(gameData.bikeModel, matrix);
						
						if (racer.mode == RacerAi.MODE_SPIN) {
							renderer.renderSprite(
									gameData.humanPoses[pose],
									racer.forwardTransform);
						} else {
							renderer.renderSprite(
									gameData.humanPoses[pose],
									matrix);
						}
					} else {
						byte npcIdx = racer.driver.appearanceIndex;

						gameData.npcBikeModel
								.setAppearance(gameData.npcAppearances[npcIdx]);
						renderer.renderSprite(gameData.npcBikeModel, matrix);

					}

				}

			if (!GameAssets.isDemo()) {
				gameData.treeQueue.render(this.renderer, gameData.renderConfig);
			}
			// The motion player's three effects are drawn relative to the player transforms copied
			// above, at their fixed-point positions converted to integers.
			MotionPlayer.Sequence sparks = this.motionPlayer.sparkSeq;
			MotionPlayer.Sequence sand = this.motionPlayer.sandSeq;
			MotionPlayer.Sequence smoke = this.motionPlayer.smokeSeq;
			if (sparks != null) {
				sparkTransform.translate(FixedMath.toInt(sparks.pos.x), FixedMath.toInt(sparks.pos.y), 0f);
				this.renderer.renderNode(sparks.mesh, this.sparkTransform);
			}
			if (sand != null) {
				sandTransform.translate(FixedMath.toInt(sand.pos.x), FixedMath.toInt(sand.pos.y), 7f);
				this.renderer.renderNode(sand.mesh, this.sandTransform);
			}
			if (smoke != null) {
				smokeTransform.translate(FixedMath.toInt(smoke.pos.x), FixedMath.toInt(smoke.pos.y), 7f);
				this.renderer.renderNode(smoke.mesh, this.smokeTransform);
			}
			

			// Drawn last, inside the bound target, so the meshes sit over racers and effects.
			drawMeshes(this.renderer);
			
		} finally {
			this.renderer.releaseTarget();
		}
	}

	private void refreshMeshes() {
		// One mesh is sized for 150 groups of 9 vertices. Each createShape call adds one group.
		shape = GameFactory.createMesh(0,
				GameFactory.createAppearance(1, (String) null, 0, 0, 0), 9 * 150);

		shapeHandles = new int[150];

		for (int i = 0; i < shapeHandles.length; ++i) {
			// Every group is created with all-zero coordinates.
			this.shapeHandles[i] = createShape(0, 0, 0, 0);
		}
	}
	
	private int createShape(int x, int y, int x2, int y2) {
		// Both spreads are 10, so each triangle is spread 10 units around its centre points.
		int firstSpread = 10;
		int secondSpread = 10;
		
		// Three triangles with three x, y, z vertices each. The z values stay between 90 and 110.
		int coords[] = new int[] {
				x + firstSpread, y, 90, // 0
				x2, y2, 100, // 1
				x - firstSpread, y, 110, // 2
				
				x, y, 100, // 3
				x2, y2 - secondSpread, 110, // 4
				x2, y2 + secondSpread, 90, // 5
				
				x, y, 100, // 6
				x2 - secondSpread, y2 + secondSpread, 100, // 7
				x2 + secondSpread, y2 - secondSpread, 100, // 8
		};

		// Coordinates are narrowed to short, as addTriangles takes them.
		short[] positions = new short[coords.length];

		for (int i = 0; i < coords.length; ++i) {
			positions[i] = (short) coords[i];
		}

		// A 4-byte pattern is repeated 9 times, once per vertex, into the 36-byte colors array (4 *
		// 9).
		byte[] color = new byte[] {
				-1, 0, -1,
				-1};

		byte[] colors = new byte[color.length * (3 * 2 + 3)];

		for (int i = 0; i < colors.length; i += color.length) {
			for (int j = 0; j < color.length; ++j) {
				colors[j + i] = color[j];
			}
		}

		// Returns the handle the mesh gives for the added triangles.
		return shape.addTriangles(positions, null, colors, null);
	}
	
	private void drawMeshes(Renderer2 renderer) {
		// Only effect levels 2 and above draw the meshes.
		if (effectLevel < 2) {
			return;
		}
		// A fresh identity matrix is used on every call.
		renderer.renderSprite(shape, GameFactory.createMatrix());
	}
	
	/*
	 * Renders map background.
	 */
	private void drawBackground(Graphics g) {
		// This fill is the only background when running as a demo without flag K. In that case the
		// heading samples are not updated, so the scroll offset stays put.
		g.setColor(0x5f673a);
		g.fillRect(0, 0, 240, 320);

		if (GameAssets.isDemo() && !GameAssets.isFlagK()) {
			return;
		}

		prevAngle = lastAngle;
		int off = 0;
		
		Image img = null;
		if (this.mode.rain == 1) {
			img = gameData.rainBgImage;
		} else {
			img = gameData.bgImage;
		}
		
		// The heading is treated as degrees from 0 to 360. For example, prev 10 and last 350 give
		// a raw diff of 340, which the wrap check turns into 350 - 360 - 10 = -20.
		lastAngle = this.camera.getHeading();

		float diff = lastAngle - prevAngle;

		// Handle wrap-around of the heading
		if (Math.abs(diff) > 180) {
			if ((prevAngle < 90) && (lastAngle > 270)) {
				diff = lastAngle - 360 - prevAngle;
			}

			if ((lastAngle < 90) && (prevAngle > 270)) {
				diff = lastAngle + 360 - prevAngle;
			}
		}

		// Each degree of turn moves the sky 5 pixels.
		nowOffset += diff * 5f;

		// Java's remainder keeps the sign, so off lies strictly between minus and plus the image
		// width.
		off = FixedMath.toInt(nowOffset) % img.getWidth();

		g.drawImage(img, off, 0, 0);

		// Flag K adds copies every 44 pixels, and a demo adds one at +120, to fill wider spans.
		if (GameAssets.isFlagK()) {
			g.drawImage(img, off + 44, 0, 0);
			g.drawImage(img, off + 88, 0, 0);
			g.drawImage(img, off + 132, 0, 0);
		} else if (GameAssets.isDemo()) {
			g.drawImage(img, off + 120, 0, 0);
		}

		// A negative offset leaves a gap on the right, which is filled by a copy one image width
		// further on.
		if (off < 0) {
			g.drawImage(img, off + img.getWidth(), 0, 0);
		}

		// A positive offset leaves a gap on the left, which is filled by a copy whose right edge
		// sits at off.
		if (off > 0) {
			g.drawImage(img, off, 0, Graphics.TOP | Graphics.RIGHT);
		}
	}
	
	/**
	 * Draws HUD overlay: speedometer (or mode-specific display), minimap, status text. 
	 */
	private void drawHud(Graphics g) {
		GameAssets.resetClip(g);

		// Subs 6, 8 and 7 have their own HUDs. Only the default HUD draws the minimap and the
		// start countdown.
		if (this.mode.sub == 6) {
			drawFinish(g);
		} else if (this.mode.sub == 8) {
			drawSpeedDial(g);
		} else if (this.mode.sub == 7) {
			drawTimingBar(g);
		} else {
			GameAssets.resetClip(g);
			drawGauge(g);

			// Status text
			drawStatusBar(g);
			drawPlayers(g);

			// Countdown overlay
			if (this.physics.phase == 0) {
				
				if (gameState != 202) {
					PopupLayer.getInstance().draw(g);
				}


			} else if (this.physics.phase == 1) {
				
				// Ten timer ticks per digit: phase 0, 1 and 2 show 3, 2 and 1. At timer 17, phase
				// is 1 and tick is 7, so the big image is used; tick 8 and 9 hide the digit,
				// which makes it blink.
				int phase = this.physics.phaseTimer / 10;

				if (phase < 3) {
					int tick = this.physics.phaseTimer % 10;
					boolean big = (tick > 1 && tick < 8);
					boolean draw = (tick < 8);

					if (draw) {
						FadeImage cd = big ? gameData.countdownBig
								: gameData.countdownSmall;
						
						if (GameAssets.isDemo() || GameAssets.isPlatformA()) {
							g.setClip(0,0, 600, 600);
							if (!this.effects.isActive()) {
								if (GameAssets.fontMid == null) {
									gameData.loadFontMid();
								}
								// Demo and platform A draw the digit as text in the mid font.
								// Other builds cut frame phase out of a three-frame sprite strip.
								GameAssets.fontMid.drawTextRaw(g, "" + (3 - phase),
										GameAssets.clipX + (GameAssets.clipWidth / 2),
										GameAssets.clipY + (GameAssets.clipHeight / 2),
										Graphics.HCENTER | Graphics.VCENTER);
							}
						} else {
							cd.drawClipped(g,
									GameAssets.clipX + (GameAssets.clipWidth / 2),
									GameAssets.clipY + (GameAssets.clipHeight / 2),
									phase * cd.width / 3,
									0,
									cd.width / 3,
									cd.height,
									Graphics.HCENTER | Graphics.VCENTER);
						}
					}
				} else {
					// From timer 30 the GO graphic shows. It stays centred until 35 and then moves
					// apart 20 pixels per tick; timer 38 gives a 60-pixel spread.
					int spread = ((this.physics.phaseTimer - 35) * 20);
					
					if (spread < 0) {
						spread = 0;
					}

					if (GameAssets.isDemo()) {
						final String go = "GO";
						
						if (!this.effects.isActive()) {
							GameAssets.fontMid
							.drawTextRaw(
									g,
									go,
									GameAssets.clipX
									+ (GameAssets.clipWidth / 2)
									+ spread,
									GameAssets.clipY
									+ (GameAssets.clipHeight / 2),
									Graphics.HCENTER | Graphics.VCENTER);
							
							GameAssets.fontMid
							.drawTextRaw(
									g,
									go,
									GameAssets.clipX
									+ (GameAssets.clipWidth / 2)
									- spread,
									GameAssets.clipY
									+ (GameAssets.clipHeight / 2),
									Graphics.HCENTER | Graphics.VCENTER);
						}
					} else {
						// The top half moves right and the bottom half moves left, splitting the
						// sprite.
						gameData.goSprite.drawClipped(g,
								GameAssets.clipX + (GameAssets.clipWidth / 2) + spread,
								GameAssets.clipY + (GameAssets.clipHeight / 2),
								0,
								0,
								gameData.goSprite.width,
								gameData.goSprite.height / 2,
								Graphics.HCENTER | Graphics.VCENTER);
						
						gameData.goSprite.drawClipped(g,
								GameAssets.clipX + (GameAssets.clipWidth / 2) - spread,
								GameAssets.clipY + (GameAssets.clipHeight / 2),
								0,
								gameData.goSprite.height / 2,
								gameData.goSprite.width,
								gameData.goSprite.height / 2,
								Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
		}
	}
	
	/**
	 * Timing-mode HUD: speed gauge and a vertical target bar with a moving
	 * marker.
	 */
	private void drawTimingBar(Graphics g) {
		drawGauge(g);

		// The bar sits at 4/5 of the width and 1/6 of the height. It is 1/10 of the width wide and
		// 2/5 of the height tall.
		int barX = GameAssets.clipX
				+ ((GameAssets.clipWidth * 4) / 5);
		int barY = GameAssets.clipY
				+ (GameAssets.clipHeight / 6);
		int barWidth = GameAssets.clipWidth / 10;
		int barHeight = (GameAssets.clipHeight * 2) / 5;

		// speedLevel indexes timingMarks and steps. A level of 0 is treated as 1.
		int speedLevel = this.physics.player.selectedGear;

		if (speedLevel == 0) {
			speedLevel = 1;
		}

		int tick = this.physics.tick;
		
		// The window resets to the first two marks on the first mark's tick. On ticks 1–5 it moves
		// to marks[speedLevel] through marks[speedLevel + 1], each end widened by a random 0–5.
		if (tick == GameConstants.timingMarks[0]) {
			this.targetLow = GameConstants.timingMarks[0];
			this.targetHigh = GameConstants.timingMarks[1];
		} else if (tick == GameConstants.timingMarks[1]
				|| tick == GameConstants.timingMarks[2]
				|| tick == GameConstants.timingMarks[3]
				|| tick == GameConstants.timingMarks[4]
				|| tick == GameConstants.timingMarks[5]) {
			this.targetLow = GameConstants.timingMarks[speedLevel]
					- (Math.abs(gameData.random.nextInt()) % 6);
			this.targetHigh = GameConstants.timingMarks[speedLevel + 1]
					+ (Math.abs(gameData.random.nextInt()) % 6);
		}

		// The tick's place in the window is scaled to bar pixels and measured up from the bottom.
		// With low 100, high 200, a bar of 128 and tick 150, rise is 64 and y is 64.
		int rise = FixedMath.toInt((float) (tick - this.targetLow) * barHeight
				/ (this.targetHigh - this.targetLow));
		int y = barHeight - rise;

		// Created once with alpha 127, then reused until state 543 clears it.
		if (gameData.timingBarBox == null) {
			gameData.timingBarBox = GameAssets.createRoundedBox(
					barWidth,
					barHeight,
					0,
					0);
			gameData.timingBarBox.setAlpha(127);
		}
		gameData.timingBarBox.draw(g, barX, barY, Graphics.TOP
				| Graphics.LEFT);
		GameAssets.resetClip(g);
		g.setColor(0xffffff);

		// The frame turns green within 1 tick of marks[speedLevel] minus steps[speedLevel], and
		// yellow within 3 ticks. Otherwise it stays white.
		if (speedLevel < 6) {
			int targetTick = GameConstants.timingMarks[speedLevel]
					- GameConstants.steps[speedLevel];

			if ((tick >= targetTick - 1) && (tick <= targetTick + 1)) {
				g.setColor(0x00ff00);
			} else if ((tick >= targetTick - 1 - 2)
					&& (tick <= targetTick + 1 + 2)) {
				g.setColor(0xffff00);
			}
		}

		g.drawRect(barX - 1, barY - 1, barWidth + 1, barHeight + 1);

		if (speedLevel < 6) {
			// targetRow is the bar row of that target tick. oneTick and twoTicks are the pixel
			// heights of one and two ticks.
			int targetRow = barHeight
			- FixedMath.toInt((float) (this.targetHigh
					- GameConstants.steps[speedLevel] - this.targetLow)
					* barHeight
					/ (this.targetHigh - this.targetLow));

			int oneTick = (FixedMath
					.toInt(1.0F * barHeight
					/ (this.targetHigh - this.targetLow)));

			int twoTicks = (FixedMath
					.toInt(2.0F * barHeight
					/ (this.targetHigh - this.targetLow)));

			int[] bandColors = new int[] { 0xff0000, 0xff6600, 0xaf7d36,
					0x5d552d, };

			// Seven coloured bands of height bandHeight are stacked around the target row: red in
			// the centre, then orange, tan and dark pairs above and below.
			int bandsHeight = (oneTick + twoTicks) * 2;
			int bandHeight = bandsHeight / 7;
			g.setColor(bandColors[0]);
			g.fillRect(barX, barY + targetRow - (bandHeight / 2), barWidth, bandHeight);

			g.setColor(bandColors[1]);
			g.fillRect(barX, (barY + targetRow) - (bandHeight / 2) - bandHeight, barWidth, bandHeight);
			g.fillRect(barX, (barY + targetRow) + (bandHeight / 2), barWidth, bandHeight);

			g.setColor(bandColors[2]);
			g.fillRect(barX, (barY + targetRow) - (bandHeight / 2) - (bandHeight * 2), barWidth,
					bandHeight);
			g.fillRect(barX, (barY + targetRow) + (bandHeight / 2) + (bandHeight * 1), barWidth,
					bandHeight);

			g.setColor(bandColors[3]);
			g.fillRect(barX, (barY + targetRow) - (bandHeight / 2) - (bandHeight * 3), barWidth,
					bandHeight);
			g.fillRect(barX, (barY + targetRow) + (bandHeight / 2) + (bandHeight * 2), barWidth,
					bandHeight);

			g.setColor(0x33ffff);
			g.drawRect(barX, (barY + targetRow - oneTick) - twoTicks, barWidth, twoTicks);
			g.drawRect(barX, barY + targetRow + oneTick, barWidth, twoTicks);

			g.setColor(0xffaaff);
			g.drawRect(barX, (barY + targetRow - oneTick), barWidth, oneTick * 2);

		}

		if (gameData.iconStrip == null) {
			gameData.iconStrip = new FadeImage(
					GameAssets.resPath + "aaaa.png");
		}
		// The arrow icons sit on both sides of the bar at the marker height.
		settings.drawIcon(
				g,
				3,
				barX - 3,
				barY + y,
				Graphics.VCENTER | Graphics.RIGHT);
		settings.drawIcon(g, 2, barX + barWidth + 3, barY + y, Graphics.VCENTER
				| Graphics.LEFT);

		GameAssets.resetClip(g);
		g.setColor(0xffffff);
		g.fillRect(barX - 2, barY + y, barWidth + 4, 1);

		g.setColor(0xff0000);
		g.drawRect(barX - 3, barY + y - 1, barWidth + 5, 2);
	}
	
	/**
	 * Distance display: scrolling scale with labels, target zone and
	 * borders that flash while the player is near the target.
	 */
	private void drawSpeedDial(Graphics g) {
		// The letterbox bars open over the first 20 of 60 ticks.
		drawWipe(g, GameAssets.clipHeight / 6, this.physics.tick, 60);

		drawGauge(g);

		FadeImage scaleImage = gameData.chiSprite;
		int x0 = GameAssets.clipX + ((GameAssets.clipWidth * 4) / 5);
		int y0 = GameAssets.clipY + ((GameAssets.clipHeight * 3) / 4);
		float ratio = 0.3f;
		// Distance since baseline is drawn at 0.3 pixels per unit. The scale image scrolls down as
		// the player advances.
		float len = this.physics.player.getX() - this.baseline;
		float adjust = len * ratio;

		// scaleLength is 1080 at ratio 0.3. The scale image is tiled over 3240 pixels.
		int scaleLength = FixedMath.toInt(1200 * 3 * ratio);
		float top = scaleLength;
		for (int i = 0; i < scaleLength * 3; i += scaleImage.height) {
			scaleImage.draw(g, x0, FixedMath.toInt(-scaleLength + 0 + y0 - top + adjust + i),
					Graphics.HCENTER | Graphics.TOP);
		}

		int x = x0 - (scaleImage.width / 2);
		// Labels sit at distances 120, 620, 1120 and 1620 along the scale.
		int y = FixedMath.toInt(0 + y0 - 120f * ratio + adjust);
		int y2 = FixedMath.toInt(0 + y0 - 620f * ratio + adjust);
		int y3 = FixedMath.toInt(0 + y0 - 1120f * ratio + adjust);
		int y4 = FixedMath.toInt(0 + y0 - 1620f * ratio + adjust);

		gameData.numbersSmallFont.drawTextRaw(g, "1500", x, y,
				Graphics.VCENTER | Graphics.RIGHT);

		gameData.numbersSmallFont.drawTextRaw(g, "1250", x, y2,
				Graphics.VCENTER | Graphics.RIGHT);

		gameData.numbersSmallFont.drawTextRaw(g, "1000", x, y3,
				Graphics.VCENTER | Graphics.RIGHT);

		gameData.numbersSmallFont.drawTextRaw(g, "750", x, y4,
				Graphics.VCENTER | Graphics.RIGHT);

		GameAssets.resetClip(g);
		// The target band is at distance 3120. The integer divisions give range 100 * 0.3 = 30
		// pixels and span 150 * 0.3 = 45 pixels.
		int target = 3120;
		int range = FixedMath.toInt((1200 / 12) * ratio);

		int span = FixedMath.toInt((1500 / 10) * ratio);

		g.setColor(0x00ff00);
		g.fillRect(x0 - 14,
				FixedMath.toInt(0 + y0 - (target * ratio)
						+ adjust)
						- range, 28, range * 2);

		g.setColor(0xffff00);
		g.fillRect(x0 - 14, FixedMath.toInt(0 + y0 - (target * ratio)
				+ adjust)
				- range - span, 28, span);

		g.fillRect(x0 - 14, FixedMath.toInt(0 + y0 - (target * ratio)
				+ adjust)
				+ range, 28, span);

		// Within 100 of the target the borders flash green every other frame, and within 250 they
		// flash yellow. The same 100 limit earns five stars in computeDistanceStars.
		if ((len >= (3120 - 100)) && (len <= (3120 + 100))) {
			if ((this.flashCounter++ % 2) == 0) {
				g.setColor(0x00ff00);
				g.fillRect((x0 - (scaleImage.width / 2)) - 2, 0, 2,
						GameAssets.clipHeight);
				g.fillRect((x0 + (scaleImage.width / 2)), 0, 2,
						GameAssets.clipHeight);
			}
		} else if ((len >= (3120 - 250)) && (len <= (3120 + 250))) {
			if ((this.flashCounter++ % 2) == 0) {
				g.setColor(0xffff00);
				g.fillRect((x0 - (scaleImage.width / 2)) - 2, 0, 2,
						GameAssets.clipHeight);
				g.fillRect((x0 + (scaleImage.width / 2)), 0, 2,
						GameAssets.clipHeight);
			}
		}

		if (this.flashCounter > 20000) {
			this.flashCounter = 0;
		}

		// The 9x9 frame at x 9 marks the player's position on the scale.
		gameData.trackThumb.drawClipped(g, x0, y0, 9, 0, 9, 9,
				Graphics.HCENTER | Graphics.VCENTER);

		drawStatusBar(g);
	}
	
	private void drawFinish(Graphics g) {
		drawStatusBar(g);

		drawWipe(g, GameAssets.clipHeight / 6, this.physics.tick, 60);
	}

	/**
	 * Three-phase wipe (open → hold → close): the first third grows the
	 * bars, the second holds them, the last third retracts them.
	 * Total duration is {@code total}.
	 */
	private void drawWipe(Graphics g, int maxHeight, int current, int total) {
		GameAssets.resetClip(g);
		g.setColor(0x000000);

		// With total 60 and maxHeight 53, third is 20 and increment is 2.65. At tick 10 the bars
		// are 26 pixels, from ticks 21 to 40 they are full, at tick 50 they are 26 again, and past
		// 60 nothing is drawn.
		int third = total / 3;
		float increment = (float) maxHeight / (float) third;

		if (current <= third) {
			int k = FixedMath.toInt(current * increment);
			g.fillRect(GameAssets.clipX, GameAssets.clipY, GameAssets.clipWidth, k);
			g.fillRect(GameAssets.clipX, GameAssets.clipY
					+ GameAssets.clipHeight - k,
					GameAssets.clipWidth, k);
		} else if (current <= 2 * third) {
			g.fillRect(GameAssets.clipX, GameAssets.clipY, GameAssets.clipWidth,
					maxHeight);
			g.fillRect(GameAssets.clipX, GameAssets.clipY
					+ GameAssets.clipHeight - maxHeight,
					GameAssets.clipWidth, maxHeight);
		} else if (current <= total) {
			int k = FixedMath.toInt((total - current) * increment);
			g.fillRect(GameAssets.clipX, GameAssets.clipY, GameAssets.clipWidth, k);
			g.fillRect(GameAssets.clipX, GameAssets.clipY
					+ GameAssets.clipHeight - k,
					GameAssets.clipWidth, k);
		}
	}
	
	/**
	 * Speedometer: rotating needle, speed label and level label.
	 */
	private void drawGauge(Graphics g) {
		int speed = this.physics.player.getSpeed();
		int rpm = this.physics.player.getSpeedLimit();

		int angle = -90;

		// Needle angle is speed * 270 / rpm - 90, in fixed point; half of rpm gives 45. With rpm
		// at 0 the needle rests at -90.
		if (rpm > 0) {
			angle = FixedMath.toInt(FixedMath.divFixed(
					FixedMath.mulFixed(speed, FixedMath.fromInt(270)),
					rpm));
			angle -= 90;
		}

		// The angle is held between -90 and 180.
		if (angle < -90) {
			angle = -90;
		}

		if (angle > 180) {
			angle = 180;
		}

		// With the subtractions below, -90 puts the tip r
		// pixels below the pivot, 0 puts it to the left, and 90 puts it above.
		int sinV = FixedMath.sinDeg(angle);
		int cosV = FixedMath.cosDeg(angle);
		
		int radius = 20;
		int x1 = (40);
		int y1 = GameAssets.clipHeight - 48;

		// Platform B uses a smaller dial with a 13-pixel radius, further left and lower.
		if (GameAssets.isPlatformB()) {
			radius = 13;
			x1 = (29);
			y1 = GameAssets.clipHeight - 48 + 11;
		}

		int r = radius;
		int x2 = x1 - FixedMath.toInt(FixedMath.mulFixed(FixedMath.fromInt(r), cosV));
		int y2 = y1 - FixedMath.toInt(FixedMath.mulFixed(FixedMath.fromInt(r), sinV));
		GameAssets.resetClip(g);
		// Draw speedometer image
		g.drawImage(gameData.dashboardImage, 6, GameAssets.clipHeight - 16, Graphics.BOTTOM
				| Graphics.LEFT);

		// The needle is drawn only outside platform A and demo builds.
		if (!GameAssets.isPlatformA() && !GameAssets.isDemo()) {
			g.setColor(0xff4400);
			g.drawLine(x1, y1, x2, y2);
		}
		// The shown speed is the positive raw speed times 8/5, then times speedScale in fixed
		// point.
		if (speed > 0) {
			speed = speed * 8 / 5;
		}
		speed = FixedMath.mulFixed(speed, speedScale);
		int x = 64;
		int y = (GameAssets.clipHeight - 26);

		if (!(GameAssets.isPlatformA() || GameAssets.isDemo())) {
			if (GameAssets.isPlatformB()) {
				x = 44;
				y = GameAssets.clipHeight - 26 + 9;
			}
		} else {
			x = 30;
			y = (304);
		}
		gameData.numbersSmallFont.drawTextRaw(g, "" + FixedMath.toInt(speed), x,
				y, Graphics.BOTTOM | Graphics.HCENTER);

		x = 16;
		y = (GameAssets.clipHeight - 22);
		if (!(GameAssets.isPlatformA() || GameAssets.isDemo())) {
			if (GameAssets.isPlatformB()) {
				x = 12;
				y = (305);
			}
		} else {
			x = 11;
			y = (304);
		}

		gameData.numbersSmallFont.drawTextRaw(g, "" + this.physics.player.selectedGear, x, y,
				Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	/**
	 * Status strip: player rank, remaining time or score, current lap.
	 */
	private void drawStatusBar(Graphics g) {
		
		GameAssets.resetClip(g);
		// blinkLarge set to false hides the time text for the current frame.
		boolean blinkLarge = true;
		int rowY = 18;
		
		// The top images and their row are used except on platform A and demo builds. In those
		// cases the row is fixed at 18.
		if (!GameAssets.isPlatformA() && !GameAssets.isDemo()) {
			rowY = gameData.topCenterImage.getHeight() * 2 / 5;

			// Draw top-center image and corner elements
			g.drawImage(gameData.topCenterImage,
					GameAssets.clipWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);

			g.drawImage(gameData.topLeftImage,
					0, rowY, Graphics.VCENTER | Graphics.LEFT);
			
			g.drawImage(gameData.topRightImage,
					GameAssets.clipWidth, rowY, Graphics.VCENTER | Graphics.RIGHT);
		}

		// Calculate score/time based on game mode
		int score = 0;

		// Subs 1, 4, 5 and 8 count down from a limit: lapCount times delays[stage], 600, 1680
		// or 380. Other subs show the score itself. Below 30 the value blinks, so sub 4 with score
		// 580 shows a blinking 20.
		if (this.mode.sub == 1) {
			score = this.mode.lapCount * GameConstants.delays[stage];
			score = score - this.physics.player.getTotalLapTime();

			// Blink numbers when below 30
			if ((score < 30) && ((this.frameTick++ % 2) == 0)) {
				blinkLarge = false;
			}
		} else if (this.mode.sub == 4) {
			score = 600 - this.physics.player.getTotalLapTime();
			if ((score < 30) && ((this.frameTick++ % 2) == 0)) {
				blinkLarge = false;
			}
		} else if (this.mode.sub == 5) {
			score = 1680 - this.physics.player.getTotalLapTime();
			if ((score < 30) && ((this.frameTick++ % 2) == 0)) {
				blinkLarge = false;
			}
		} else if (this.mode.sub == 8) {
			score = 380 - this.physics.player.getTotalLapTime();
			if ((score < 30) && ((this.frameTick++ % 2) == 0)) {
				blinkLarge = false;
			}
		} else {
			score = this.physics.player.getTotalLapTime();
		}
		
		// Place 0 and place 1 both show as 1. Otherwise the place is shown plus one.
		int rank = this.physics.player.lap;

		if (rank == 0) {
			rank = 1;
		} else {
			rank++;
		}

		// The number after the rank slash is mode.lapCount.
		int lapTotal = this.mode.lapCount;

		// Player rank display
		g.setColor(0xffffff);
		
		
		int x = GameAssets.clipWidth / 2 + 51 - 8;
		int y = rowY;
		
		if (GameAssets.isPlatformA() || GameAssets.isDemo()) {
			x = x - 12;
			
			gameData.numbersSmallFont.drawTextRaw(g,
					gameData.langTexts[32].toLowerCase(),
					x, 4, Graphics.VCENTER | Graphics.LEFT);
			
			y = 4 + (gameData.numbersSmallFont.ascent + 4);
		} else if (GameAssets.isFlagG()) {
			x = 286;
		} else if (GameAssets.isFlagH()) {
			x = 246;
		} else if (GameAssets.isPlatformB()) {
			x = GameAssets.clipWidth / 2 + 51 - 8;
			y = rowY - 1;
		}

		gameData.numbersSmallFont.drawTextRaw(g,
				rank + "/" + lapTotal, x, y,
				Graphics.VCENTER | Graphics.LEFT);

		// Score/time display (centered)
		if (blinkLarge) {
			int timeVal = score;
			
			
			// Values above GameConstants.maxTime are capped before formatting.
			if (timeVal > GameConstants.maxTime) {
				timeVal = GameConstants.maxTime;
			}
			
			String str = formatTime(timeVal);

			if (GameAssets.isPlatformA() || GameAssets.isDemo()) {
				gameData.numbersSmallFont.drawTextRaw(g,
						gameData.langTexts[118].toLowerCase(),
						GameAssets.clipWidth / 2, 4,
						Graphics.HCENTER | Graphics.VCENTER);
			}
			
			gameData.numbersSmallFont.drawTextRaw(g, str,
					GameAssets.clipWidth / 2, rowY,
					Graphics.HCENTER | Graphics.VCENTER);
			
		}

		// Lap counter (left side)
		int[] slots = this.physics.order;
		// The lap shows as one-based, over the length of the finishing order array.
		int currentLap = this.physics.player.lastPosition + 1;

		x = GameAssets.clipWidth / 2 - 47;
		y = rowY;
		
		if (GameAssets.isPlatformA() || GameAssets.isDemo()) {
			x = x + 12;
			gameData.numbersSmallFont.drawTextRaw(g, gameData.langTexts[116],
					x - 4, 4, Graphics.HCENTER | Graphics.VCENTER);
			
			y = 4 + (gameData.numbersSmallFont.ascent + 4);
		} else if (GameAssets.isFlagG()) {
			x = 66;
		} else if (GameAssets.isFlagH()) {
			x = 74;
		} else if (GameAssets.isPlatformB()) {
			x = GameAssets.clipWidth / 2 - 47 + 5;
			y = rowY - 1;
		}
		
		if (GameAssets.isPlatformA()) {
			x = x + 16;
		}

		gameData.numbersSmallFont.drawTextRaw(g,
				currentLap + "/" + slots.length, x, y,
				Graphics.VCENTER | Graphics.RIGHT);

		// The warning icon shows on 6 frames of each 10-frame cycle (remainders 4–9).
		if (this.physics.player.isBehindTarget()) {
			GameAssets.resetClip(g);

			if ((this.frameTick++ % 10) > 3) {
				g.drawImage(gameData.closeIconImage, GameAssets.clipX + GameAssets.clipWidth / 2,
						GameAssets.clipY + 106, Graphics.TOP | Graphics.HCENTER);
			}
		}

		// Reset wrap counter
		if (this.frameTick >= 20000) {
			this.frameTick = 0;
		}
	}
	
	/**
	 * Draws the positions of all racers on the minimap.
	 */
	private void drawPlayers(Graphics g) {
		// Sub 4 has no minimap. Without a map image nothing is drawn.
		if (this.mode.sub == 4) {
			return;
		}

		if (gameData.mapImage == null) {
			return;
		}

		final int MAP_GAP = 4;
		final int MAP_BOTTOM = GameAssets.clipHeight - 20;
		// The map is anchored to the right edge with a 4-pixel gap, bottom 20 pixels above the
		// clip bottom. Flags H, G and supported builds move it to y 42, except in demos.
		int mapX = GameAssets.clipWidth - MAP_GAP - gameData.mapImage.getWidth();
		int mapY = MAP_BOTTOM - gameData.mapImage.getHeight();

		if (GameAssets.isFlagH()  || GameAssets.isFlagG()
				|| GameAssets.isSupported()) {
			if (!GameAssets.isDemo()) {
				mapY = 42;
			}
		}
		
		GameAssets.resetClip(g);
		
		g.drawImage(gameData.mapImage, mapX, mapY,
				Graphics.TOP | Graphics.LEFT);


		RacerAi[] racers = this.physics.racers;

		GameAssets.resetClip(g);
		
		int screenMode = GameAssets.getScreenMode();
		
		final int DOT_SIZE_SMALL = 2;
		for (int i = 0; i < racers.length; ++i) {
			final int ITEM_SIZE = 9;
			
			// Track and lateral positions are mapped onto the map through level.bounds for the
			// current screen mode.
			int itemX = mapX + GameAssets.shiftFromX((int) racers[i].getX(),
					screenMode,
					GameState.level.bounds);

			int itemY = mapY + GameAssets.shiftFromY((int) racers[i].getY(),
					screenMode,
					GameState.level.bounds);
											
			// Player dot blinks; other dots are static
			if (racers[i] == this.physics.player) {
				// The player dot swaps look every 4 frames: red or frame 9, then green or frame 0.
				// Other racers always use blue or frame 18.
				blinkCounter++;

				if ((blinkCounter % 8) < 4) {
					if (screenMode == 6) {
						gameData.trackThumb.drawClipped(g, itemX, itemY, 9, 0, ITEM_SIZE,
								ITEM_SIZE, Graphics.HCENTER
								| Graphics.VCENTER);
					} else {
						// Small mode: red 2x2
						g.setColor(0xff0000);
						g.fillRect(itemX,
								itemY,
								DOT_SIZE_SMALL,
								DOT_SIZE_SMALL);
					}
				} else {
					if (screenMode == 6) {
						gameData.trackThumb.drawClipped(g, itemX, itemY, 0, 0, ITEM_SIZE,
								ITEM_SIZE, Graphics.HCENTER
								| Graphics.VCENTER);
					} else {
						// Small mode: green 2x2
						g.setColor(0x00ff00);
						g.fillRect(itemX,
								itemY,
								DOT_SIZE_SMALL,
								DOT_SIZE_SMALL);
					}
				}
			} else {
				if (screenMode == 6) {
					gameData.trackThumb.drawClipped(g, itemX, itemY, 18, 0, ITEM_SIZE,
							ITEM_SIZE, Graphics.HCENTER
							| Graphics.VCENTER);
				} else {
					// Small mode: blue 2x2
					g.setColor(0x0000ff);
					g.fillRect(itemX,
							itemY,
							DOT_SIZE_SMALL,
							DOT_SIZE_SMALL);
				}
			}
		}
	}
	
	/**
	 * Result panel shown after a race; content depends on the mode.
	 */
	private void drawResultPanel(Graphics g) {
		// Calculate panel height: base + variant adjustment
		int height;
		
		// Flag F makes the box 32 pixels shorter than panelHeight + 20.
		if (GameAssets.isFlagF()) {
			height = this.panelHeight + 20 - 32;
		} else {
			height = this.panelHeight + 20;
		}
		
		int width = this.panelWidth;
		
		int y = ((GameAssets.clipHeight - height) / 2);
		
		// These platforms use a fixed 300-high box near the top, 2 pixels inside each side.
		if (GameAssets.isPlatformA() || GameAssets.isPlatformB()
				|| GameAssets.isFlagE()) {
			width = GameAssets.clipWidth - 4;
			height = 300;
			y = 4;
		}
		
		// The box is cut so it ends at the settings layer's maximum height.
		if ((y + height) >= settings.getMaxHeight()) {
			height = settings.getMaxHeight() - y;
		}
		
		// Draw border box
		Settings.drawPanel(g, gameData.selectBar, (GameAssets.clipWidth - width) / 2, y, width, height, 0);

		int columnWidth = GameAssets.clipWidth / 4;

		// Content placement uses panelHeight, not the possibly overridden box size, plus 1/16 of
		// the clip height.
		y = ((GameAssets.clipHeight - this.panelHeight) / 2)
				+ (GameAssets.clipHeight / 16);
	
		// Title text
		if (!GameAssets.isPlatformA()) {
			gameData.font10.drawText(g,
					gameData.langTexts[115],
					GameAssets.clipWidth / 2,
					y,
					Graphics.HCENTER | Graphics.TOP);
		}

		y += 20;
		
		// Result content varies by game mode
		if (this.mode.sub == 2) {
			if (this.resultReady) {
				gameData.font7.drawTextRaw(g, gameData.langTexts[118],
				        GameAssets.clipWidth / 2, y,
				        Graphics.HCENTER | Graphics.TOP);

				y += 15;
				GameAssets.fontMid.drawTextRaw(g,
						formatTime(this.physics.racers[0].getTotalLapTime()),
						GameAssets.clipWidth / 2, y,
						Graphics.HCENTER | Graphics.TOP);

				y += 20;
				gameData.font7.drawWrappedRaw(g, gameData.langTexts[120],
				        10, y, GameAssets.clipWidth - 20,
				        GameAssets.clipHeight, Graphics.HCENTER | Graphics.TOP);

				y += 15;
				GameAssets.fontMid.drawTextRaw(g, "5",
						GameAssets.clipWidth / 2, y,
						Graphics.HCENTER | Graphics.TOP);
			} else {
				drawMessage(g, y);
			}

		} else if (this.mode.sub == 3) {
			if (this.resultReady) {
				gameData.font7.drawTextRaw(g, gameData.langTexts[118],
				        GameAssets.clipWidth / 2, y,
				        Graphics.HCENTER | Graphics.TOP);

				y += 15;
				GameAssets.fontMid.drawTextRaw(g,
						formatTime(this.physics.player.getTotalLapTime()),
						GameAssets.clipWidth / 2, y,
						Graphics.HCENTER | Graphics.TOP);

				y += 20;

				// Blinking prompt
				if ((this.frameTick++ % 10) > 2) {
					gameData.font10.drawText(g,
							gameData.langTexts[123],
							GameAssets.clipWidth / 2,
							y,
							Graphics.HCENTER | Graphics.TOP);
				}

				// Reset blink counter for wrap-around
				if (this.frameTick >= 20000) {
					this.frameTick = 0;
				}
				settings.drawCaption(g, 110, -1);
			} else {
				drawMessage(g, y);
				settings.drawCaption(g, 110, -1);

			}
		} else if (this.mode.sub == 1) {
			if (this.resultReady) {
				gameData.font7.drawTextRaw(g, gameData.langTexts[118],
				        GameAssets.clipWidth / 2, y,
				        Graphics.HCENTER | Graphics.TOP);


				y += 15;
				GameAssets.fontMid.drawTextRaw(g,
						formatTime(this.physics.racers[0].getTotalLapTime()),
						GameAssets.clipWidth / 2, y,
						Graphics.HCENTER | Graphics.TOP);

				y += 20;
				gameData.font7.drawWrappedRaw(g, gameData.langTexts[120],
				        10, y, GameAssets.clipWidth - 20,
				        GameAssets.clipHeight, Graphics.HCENTER | Graphics.TOP);

				y += 15;
				GameAssets.fontMid.drawTextRaw(g, "5",
						GameAssets.clipWidth / 2, y,
						Graphics.HCENTER | Graphics.TOP);
			} else {
				drawMessage(g, y);

			}
		} else if (this.mode.sub == 4) {
			if (this.resultReady) {
				if (this.retrying) {
					drawHint(g, y);
				} else {
					gameData.font7.drawTextRaw(g, gameData.langTexts[118],
					        GameAssets.clipWidth / 2, y,
					        Graphics.HCENTER | Graphics.TOP);
	
					y += 15;
					GameAssets.fontMid.drawTextRaw(g,
							formatTime(this.physics.racers[0].getTotalLapTime()),
							GameAssets.clipWidth / 2, y,
							Graphics.HCENTER | Graphics.TOP);
	
					y += 20;
					gameData.font7.drawWrappedRaw(g, gameData.langTexts[120],
					        10, y, GameAssets.clipWidth - 20,
					        GameAssets.clipHeight, Graphics.HCENTER | Graphics.TOP);
	
					y += 15;
					GameAssets.fontMid.drawTextRaw(g, "2",
							GameAssets.clipWidth / 2, y,
							Graphics.HCENTER | Graphics.TOP);
				}
			} else {
				drawMessage(g, y);
			}
		} else if (this.mode.sub == 8) {
			if (this.resultReady) {
				if (this.retrying) {
					drawHint(g, y);
				} else {
					gameData.font7.drawWrappedRaw(g, gameData.langTexts[120],
					        10, y, GameAssets.clipWidth - 20,
					        GameAssets.clipHeight, Graphics.HCENTER | Graphics.TOP);
	
					y += 15;
					GameAssets.fontMid.drawTextRaw(g, "" + this.starCount,
							GameAssets.clipWidth / 2, y,
							Graphics.HCENTER | Graphics.TOP);
				}
				
			} else {
				drawMessage(g, y);
			}
		} else if (this.mode.sub == 5 || this.mode.sub == 6
				|| this.mode.sub == 7) {
			// Subs 5–7 do not look at resultReady. While retrying, no stars shows the message and
			// any stars show the hint.
			if (this.retrying) {
				if (this.starCount == 0) {
					drawMessage(g, y);
				} else {
					drawHint(g, y);
				}
			} else {
				gameData.font7.drawWrappedRaw(g, gameData.langTexts[120],
				        10, y, GameAssets.clipWidth - 20,
				        GameAssets.clipHeight, Graphics.HCENTER | Graphics.TOP);

				y += 15;
				GameAssets.fontMid.drawTextRaw(g, "" + this.starCount,
						GameAssets.clipWidth / 2, y,
						Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			// Default: show score table and stars
			if (GameAssets.isPlatformA() || GameAssets.isPlatformB()) {
				// Compact display for small screens
				if (isFinished()) {
					drawScoreTable(g, columnWidth, y);
				} else {
					gameData.font7.drawTextRaw(g, gameData.langTexts[120],
					        GameAssets.clipWidth / 2, y,
					        Graphics.HCENTER | Graphics.TOP);
					
					y += 15;
					
					GameAssets.fontMid.drawTextRaw(g, "" + this.starCount,
							GameAssets.clipWidth / 2, y,
							Graphics.HCENTER | Graphics.TOP);
	
					y += 15;
					
					gameData.font7.drawTextRaw(g, gameData.langTexts[119],
					        GameAssets.clipWidth / 2, y,
					        Graphics.HCENTER | Graphics.TOP);
					
					y += 15;
					
					GameAssets.fontMid.drawTextRaw(g, ""
							+ gameData.progress.getBikeProperty(4),
							GameAssets.clipWidth / 2, y,
							Graphics.HCENTER | Graphics.TOP);
					
				}
			} else {
				int tableHeight = drawScoreTable(g, columnWidth, y);
				if (!isFinished()) {
					
					y += tableHeight;
					
					gameData.font7.drawTextRaw(g, gameData.langTexts[120],
					        GameAssets.clipWidth / 2, y,
					        Graphics.HCENTER | Graphics.TOP);
					
					y += 15;
					
					GameAssets.fontMid.drawTextRaw(g, "" + this.starCount,
							GameAssets.clipWidth / 2, y,
							Graphics.HCENTER | Graphics.TOP);
					
					y += 15;
					
					gameData.font7.drawTextRaw(g, gameData.langTexts[119],
					        GameAssets.clipWidth / 2, y,
					        Graphics.HCENTER | Graphics.TOP);
					
					y += 15;
					
					GameAssets.fontMid.drawTextRaw(g, ""
							+ gameData.progress.getBikeProperty(4),
							GameAssets.clipWidth / 2, y,
							Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		
		if (this.mode.sub == 3) {
			return;
		}

		settings.drawCaption(g, 110, -1);
	}
	
	private void drawHint(Graphics g, int y) {
		// Wrapped 10 pixels inside each side.
		gameData.font10.drawWrapped(g,
				gameData.langTexts[223],
				10, y,
				GameAssets.clipWidth - 20,
				GameAssets.clipHeight,
				Graphics.HCENTER | Graphics.TOP);
	}
	
	private void drawMessage(Graphics g, int y) {
		gameData.font10.drawWrapped(g,
				gameData.langTexts[124],
				10, y,
				GameAssets.clipWidth - 20,
				GameAssets.clipHeight,
				Graphics.HCENTER | Graphics.TOP);
	}
	
	
	/**
	 * Score table: rank, name and time of each human racer.
	 *
	 * @return height used by the table
	 */
	public final int drawScoreTable(Graphics g, int columnWidth, int y) {
		gameData.loadFontMid();
		gameData.loadFont7();
		
		// The width of "00:00:00" in font7 becomes the wrap width of the time column, except on
		// platform A, where it is 200.
		int timeWidth = gameData.font7.measureWidth("00:00:00".toCharArray());
		
		if (!GameAssets.isPlatformA() && !GameAssets.isPlatformB()) {
			gameData.font7.drawText(g, 
					gameData.langTexts[118], 120, y,
					Graphics.HCENTER | Graphics.TOP);
		}

		// Rank - Name - Time columns
		int[] slots = this.physics.order;

		RacerAi[] racers = this.physics.racers;

		String ranks = "";
		String names = "";
		String times = "";

		// Walks the finishing order and lists only human racers. The rank shown is the position in
		// the full order, so a non-human ahead leaves a gap in the numbers.
		for (int i = 0; i < slots.length; ++i) {
			if (racers[slots[i]].raceOver) {


				ranks = ranks + "" + (i + 1) + '\n';

				if (GameAssets.isPlatformA()) {
					// On platform A, names of 12 or more characters are cut at the first space and
					// given "..."; a name with no space keeps its full text plus "...".
					if (racers[slots[i]].driver.name.length() < 12) {
						names = names + racers[slots[i]].driver.name + '\n';

					} else {
						// Shorten long names to the first word
						int nameEnd = racers[slots[i]].driver.name.indexOf(" ");
						if (nameEnd == -1) {
							nameEnd = racers[slots[i]].driver.name.length();
						}
						names = names
								+ racers[slots[i]].driver.name.substring(0, nameEnd)
								+ "..." + '\n';
					}
				} else {
					names = names + racers[slots[i]].driver.name + '\n';

				}

				times = times + formatTime(racers[slots[i]].getTotalLapTime())
				+ '\n';
			}
		}

		int rankX = 32;

		int nameX = 52;
		int timeX = 3 * columnWidth;
		
		// Platform A places the columns by hand at an absolute y of 16. Other platforms start 15
		// pixels below the heading.
		if (GameAssets.isPlatformA())
		{
			rankX = 1;
			nameX = 13;
			timeX = 86;
			y = 16;
			timeWidth = 200;
		} else if (GameAssets.isPlatformB()) {
			rankX = 8;
			nameX = 20;
		} else {
			y += 15;

		}

		GameAssets.fontMid.drawWrappedRaw(g, ranks, rankX, y, GameAssets.clipWidth,
				GameAssets.clipHeight, Graphics.TOP | Graphics.LEFT);

		GameAssets.fontMid.drawWrappedRaw(g, names, nameX, y, GameAssets.clipWidth,
				GameAssets.clipHeight, Graphics.TOP | Graphics.LEFT);

		GameAssets.fontMid.drawWrappedRaw(g, times, timeX, y, timeWidth,
				GameAssets.clipHeight, Graphics.TOP | Graphics.LEFT);

		// The height counts every entry in the order, human or not, at 15 pixels each plus 30.
		return 15 * slots.length + 30;
	}
	
	/**
	 * Popup layer; shows the crash popup once the player has crashed late
	 * enough in the race.
	 */
	private void drawOverlay(Graphics g) {
		// The popup with id 24 is shown once the crashed player's recoverTicks reaches 18
		// (4 * 4 + 2), except in state 202. The layer is drawn every frame either way.
		if (this.physics.player.mode == RacerAi.MODE_SPIN) {
			int recoverTicks = this.physics.player.recoverTicks;

			if (recoverTicks >= 4 * 4 + 2) {
				if (gameState != 202) {
					PopupLayer.getInstance().show(24);
				}
			}
		}
		PopupLayer.getInstance().draw(g);
	}
	
	/**
	 * True only for mode variant 1.
	 */
	public final boolean isCountingDown() {
		if (this.mode.variant == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only for mode variant 2.
	 */
	public final boolean isFinished() {
		if (this.mode.variant == 2) {
			return true;
		}
		return false;
	}
	
	private boolean isBonusMode() {
		if (this.mode.sub == 3) {
			return true;
		}
		return false;
	}
	
	/**
	 * True for subs 4–8, for sub 3, and for variants 1 and 2.
	 */
	public final boolean isRaceOver() {
		if (isTimedEvent()) {
			return true;
		} else if (isBonusMode()) {
			return true;
		} else if (isFinished() || isCountingDown()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Handles game logic per frame.
	 */
	public final void update(int elapsedTime) {
		this.stateChanged = true;

		// Input runs first, so the key shortcuts act even while an effect is playing.
		handleInput();
		
		// Keys 512 or 1048576 stop the effect and start the select bar fade with delay 800, 50
		// ticks and step 120. While an effect runs, only state 601 continues past this block.
		if (this.effects.isActive()) {
			if ((KeyInput.isJustPressed(512))
					|| (KeyInput.isJustPressed(1048576))) {
				this.effects.stop();
				// Set fade parameters
				int delay = 800;
				int ticks = 50;
				int step = 120;


				gameData.selectBar.configureFade(delay, ticks, step);
			}

			this.effects.step();

			
			if (gameState != 601) {
				return;
			}
		}

		// The settings layer updates for states up to and including 500.
		if (gameState <= 500) {
			settings.update(elapsedTime);

		}
		switch (gameState) {
		// Rebuilds the camera and the renderer view, rebuilds the effect meshes, and starts the
		// menu load, which state 102 then waits on.
		case 101:
			this.camera = null;
			this.camera = new Camera(this);
			this.renderer.setView(camera.view);
							
			refreshMeshes();
			gameData.loadGameImages();
			gameData.startMenuLoad(this);
			setGameState(102);
			return;
			
		case 102:
			// Loading is done only when progress is 100 and the done flag is set.
			if (gameData.loadProgress == 100 && gameData.loadDone) {
				setGameState(11);
				return;
			}
			break;
			
		case 103:
			// This stays in place and releases assets every frame until something else changes the
			// state.
			gameData.releaseAll();
			return;
			
		case 104:
			// Stops menu music, frees the menu, takes the stage from mode, then starts the level
			// load that state 105 waits on.
			if (Settings.musicOn && GameAssets.soundManager != null) {
				GameAssets.soundManager.stopCurrent();
			}
			gameData.unloadMenuCore();
			this.stage = this.mode.stage;

			gameData.loadGameImages();

			GameAssets.getInstance().startLevelLoad(this);
	
			setGameState(105);
			return;
			
		case 105:
			if (gameData.loadProgress == 100 && gameData.loadDone) {
				setGameState(106);
				return;
			}
			break;
			
		case 106:
			gameData.releaseAll();
		
			setGameState(501);
			
			// Cleared after setGameState, in the same frame as the move to the race.
			this.stateChanged = false;
			return;
			
		case 107:
			// A retry loads pending level 21 together with the menu assets and clears the retrying
			// flag before waiting in state 108.
			if (retrying) {
				gameData.pendingLevel = 21;
			}

			gameData.loadGameImages();
			GameAssets.getInstance().startStateLoad(this);
			if (retrying) {
				retrying = false;
				gameData.loadMenuAssets();
				setGameState(108);
				return;
			}
			setGameState(108);
			return;
			
		case 108:
			if (gameData.loadProgress == 100 && gameData.loadDone) {
				setGameState(109);
				return;
			}
			break;
			
		case 109:
			gameData.releaseAll();
			return;
			
		case 501:
			// Key 65536 ends the level unless the camera is in mode -4. The world and motion player advance
			// every frame.
			if (KeyInput.isJustPressed(65536) 
					&& !this.camera.isArrived()) {
				this.physics.togglePause();
			}
			finishLevel();
			return;
			
		case 541:			
			gameData.showSelectBar();
			
			// Panel width is 5/6 of the clip width, at least 128. For a 320 clip height, sub 4
			// gets 80 + 40 = 120, capped at the clip height.
			this.panelWidth = GameAssets.clipWidth * 5 / 6;
			if (this.panelWidth < 128) {
				this.panelWidth = 128;
			}

			if (this.mode.sub == 7 || this.mode.sub == 8
					|| this.mode.sub == 6 || this.mode.sub == 5) {
				this.panelHeight = 50;
			} else if (this.mode.sub == 4 || this.mode.sub == 1
					|| this.mode.sub == 2 || this.mode.sub == 3) {
				this.panelHeight = 80;
			} else {
				this.panelHeight = 65 + 15 * this.mode.opponentCount + 60;
			}
			
			this.panelHeight += GameAssets.clipHeight / 8;
			
			if (this.panelHeight > GameAssets.clipHeight) {
				this.panelHeight = GameAssets.clipHeight;
			}
			gameData.selectBar.setAlpha(0x7f);
			
			// Subs 5–7 choose win music by stars. All other subs choose it by resultReady.
			if (this.mode.sub == 7 || this.mode.sub == 6 || this.mode.sub == 5) {
				if (this.starCount > 0){
					GameAssets.soundManager.play(GameAssets.musicWin, 1);
				} else {
					GameAssets.soundManager.play(GameAssets.musicLose, 1);
				}
			} else {
				if (this.resultReady) {
					GameAssets.soundManager.play(GameAssets.musicWin, 1);
				} else {
					GameAssets.soundManager.play(GameAssets.musicLose, 1);
				}
			}
		
			setGameState(542);
			return;
			
		case 542:
			finishLevel();
		
			// Sub 3 waits for confirmation only once resultReady is true. Until then the shared
			// check below also applies.
			if (this.mode.sub == 3 && this.resultReady) {
				if (KeyInput.isJustPressed(65536)) {
					if (!(this.mode.sub == 2 || this.mode.sub == 3)) {
						this.physics.finishOpponents();
					}
					
					setGameState(543);
					return;
				}
				
				break;
			}
			
			if (KeyInput.isJustPressed(65536)) {
				// Points and stats are committed only for variant 1 outside timed events. Subs 2
				// and 3 skip finishOpponents.
				if (isCountingDown() && !isTimedEvent()) {
					distributeScores();
					commitStats();
				}

				if (!(this.mode.sub == 2 || this.mode.sub == 3)) {
					this.physics.finishOpponents();
				}
			
				setGameState(543);
				return;
			}
			
			break;
			
		case 543:
			
			GameAssets.soundManager.stopCurrent();
			
			// Timed subs drop the timing-bar sprite. Sub 4 restarts the world up to two extra
			// times before leaving.
			if (this.mode.sub == 4 || this.mode.sub == 5
					|| this.mode.sub == 6 || this.mode.sub == 7
					|| this.mode.sub == 8) {
				if (gameData.timingBarBox != null) {
					gameData.timingBarBox = null;
				}

				if (this.mode.sub == 4 && this.retries < 2) {
					this.retries++;

					this.physics.initWorld((byte) 1, stage);

					setGameState(501);

					return;
				}
			} else {
				// Subs other than 1–3 go to state 301 with the menu background loaded. Subs 1–3
				// reload pending level 303 through state 107.
				if (!(this.mode.sub == 1 || this.mode.sub == 2 
						|| this.mode.sub == 3)) {
					gameData.unloadLevel();
					gameData.unloadMenu();
					
					if (gameData.menuBg == null) {
						gameData.menuBg = new FadeImage(GameAssets.resPath 
								+ "menu_bg.png");
					}
					
					setGameState(301);
					return;
				} else {
					gameData.unloadLevel();
					gameData.unloadMenu();

					gameData.pendingLevel = 303;
					setGameState(107);
					return;
				}
				
			}
			
			// Exit sequence
			if (this.retrying) {
				// Leaving a timed event restores the mode saved by pushMode and loads pending
				// level 131.
				this.settings.close();
			}

			gameData.unloadLevel();
			gameData.unloadMenu();
			popMode();

			gameData.pendingLevel = 131;

			setGameState(107);
			return;
		
		case 561:
			selectMenuItem();
			break;
				
		case 562:
		case 563:
			return;

		case 601:
			if (KeyInput.isJustPressed(65536)) {
				
				// Keys are cleared before and after the state change, so the confirm press cannot
				// reach the resumed state.
				KeyInput.resetKeys();
				
				setGameState(this.nextState);
				boolean enableSound = true;
				// Sound resumes unless returning to 22 with settings allowing exit, or to 401–403
				// with pending action 202.
				switch (this.nextState) {
				case 22:
					if (this.settings.canExit()) {
						enableSound = false;
					}
					break;
				case 401:
				case 402:
				case 403:
					if (this.settings.pendingAction == 202) {
						enableSound = false;
					}
					break;
				default:
					break;
				}
				
				if (enableSound && GameAssets.soundManager != null) {
					GameAssets.soundManager.resume();
				}

				KeyInput.resetKeys();
				return;
			}
			break;

		default:
			break;
		}
	}

	private void selectMenuItem() {
		
		// mode is always replaced by the default record built with the current stage. pushMode
		// then saves that default, which popMode restores when the event ends.
		this.mode = null;
			
		if (this.mode == null) {
			setMode(1, 0, this.stage, GameConstants.lapCounts[0], 6, 0);
		}
		
		setSession((byte)0x00, (byte)0x01);

		switch (this.menuIndex) {
		case 60:
			// The shifts add their stars to starCount, so a new gear event starts from none.
			this.starCount = 0;
			// The event modes copy rain from the default record just built.
			pushMode(1, 7, 3, 1, 0, this.mode.rain);

			setGameState(104);

			return;
		case 61:
			pushMode(1, 8, 3, 1, 0, this.mode.rain);

			setGameState(104);

			return;
		case 62:
			this.tilt = 0;
			this.targetTilt = 0;

			this.offsetX = 0f;
			this.offsetZ = 0f;
			
			pushMode(1, 6, 3, 1, 0, this.mode.rain);

			setGameState(104);		
			return;
		
		case 63:
			// Resets the retry count so a new sub 4 event gets its two retries.
			this.retries = 0;
			pushMode(1, 4, 16, 1, 0, this.mode.rain);

			setGameState(104);			
			return;
		
		case 64:
			pushMode(1, 5, 15, 6, 0, this.mode.rain);
					
			setGameState(104);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Computes the star count from passed checkpoints, the lap count and
	 * the player's bonus counters.
	 */
	public final void computeStars() {
		// Stars are one per zero entry in crashCounts, plus overtakes, plus 3 minus place when place
		// is below 3, plus score, highSpeedCount and hardLeanCount. crashCounts {0,1,0} at place 1 with
		// overtakes 1 give 2 + 1 + 2 = 5.
		this.starCount = 0;
		RacerAi player = this.physics.player;
		
		int place = player.lastPosition;
		
		int[] crashCounts = player.crashCounts;

		
		for (int i = 0; i < crashCounts.length; ++i) {
			if (crashCounts[i] == 0) {
				this.starCount++;
			}
		}
		
		this.starCount += player.overtakes;
		
		if (place < 3) {
			this.starCount += (3 - place);
		}

		this.starCount +=  player.score;
		this.starCount +=  player.highSpeedCount;
		this.starCount +=  player.hardLeanCount;
		
		// The count is committed except in variant 2. The overtakes bonus is always passed on.
		if (this.mode.variant != 2) {
			gameData.progress.addPoints(starCount);
			gameData.progress.saveProgress();
		}
		gameData.progress.addDistance(player.overtakes);
		
		// A place below 3 marks the result ready and flushes the progress record.
		if (place < 3) {
			this.resultReady = true;
			
			gameData.progress.saveProgress();
			
		} else {
			this.resultReady = false;
		}
		
		// A best time is recorded only when opponentCount is 0, lapCount is 1, and progress
		// reports the score as a best for this stage.
		if (this.mode.opponentCount == 0 && this.mode.lapCount == 1
				&& gameData.progress.isBetterTime(this.stage, this.physics.player.getTotalLapTime())) {
			gameData.progress.saveGhost(this.physics.player,
					this.stage,
					this.physics.player.getTotalLapTime());
		}
	}
	
	public final void enableResults() {
		gameData.progress.addPoints(2);
		this.resultReady = true;
	}
	
	public final void clearResults() {
		this.resultReady = false;
	}
	
	public final void setLapStars() {
		// Lap minus one, floored at 0. Lap 3 gives 2 stars.
		this.starCount = this.physics.player.lap - 1;
		
		if (this.starCount < 0) {
			this.starCount = 0;
		}
		
		gameData.progress.addPoints(this.starCount);
	}
	
	public final void setTimeStars() {
		// waypoint minus 4, floored at 0.
		this.starCount = this.physics.player.waypoint - 4;
		
		if (this.starCount < 0) {
			this.starCount = 0;
		}
		
		gameData.progress.addPoints(this.starCount);
	}
	
	public final void computeDistanceStars() {
		this.resultReady = true;
		float progress = this.physics.player.getX() - this.baseline;
		// Within 100 of 3120 gives 5 stars and within 150 gives 3; otherwise 0. Distance 3000 is
		// 120 away and gives 3.
		float diff = Math.abs(progress - 3120f);

		this.starCount = 0;

		if (diff <= 100f) {
			this.starCount = 5;
			return;
		}
		if (diff <= 150f) {
			this.starCount = 3;
		}
	}
	
	public final void hideResults() {
		this.resultReady = false;
	}
	
	public final void applyStars() {
		gameData.progress.addPoints(this.starCount);
	}
	
	public final void enableSpeedRank() {
		this.resultReady = true;
		gameData.progress.addPoints(5);
	}
	
	public final void disableSpeedRank() {
		this.resultReady = false;
	}
	
	public final void enableBonusRank() {
		this.resultReady = true;
		gameData.progress.addPoints(5);
	}
	
	public final void disableBonusRank() {
		this.resultReady = false;
	}
	
	public final void enableBestLap() {
		this.resultReady = true;
		// Records the player's current score for this stage without a best-time check.
		gameData.progress.saveGhost(this.physics.player, 
				this.stage, 
				this.physics.player.getTotalLapTime());
	}
	
	public final void disableBestLap() {
		this.resultReady = false;
	}
	
	/**
	 * Per-frame update of the world, the skins and the motion player.
	 */
	private void finishLevel() {
		// Keep updating until the world is built
		if (!this.physics.collision.paused) {
			this.physics.update();
		}
		
		gameData.groundQueue.reset();
		
		if (!GameAssets.isDemo()) {
			gameData.treeQueue.reset();
		}
		
		this.motionPlayer.update(this);
	}
	
	/**
	 * Key combinations: opening the result screen during a race and the
	 * star-key shortcuts.
	 */
	private void handleInput() {
		// The pointsCombo refresh runs in every state, not only during the race.
		if (KeyInput.matchCombo(pointsCombo)) {
			settings.points 
				= gameData.progress.getBikeProperty(4);
			
			gameData.progress.addPoints(20);
			// Read again, so the bike screen shows the balance with the 20 added.
			settings.points = gameData.progress.getBikeProperty(4);
			
		}
		
		if (gameState == 501) {
			// Any key from the finishCombo array opens the result screen directly from the race.
			if (KeyInput.matchCombo(finishCombo)) {
				setGameState(541);
			}

			// Dialog advance
			if (KeyInput.isDown(32768) && KeyInput.isJustPressed(32)) {
				this.camera.nextMode();
			}
			
			// Cycle effect level
			if (KeyInput.isDown(32768) && KeyInput.isJustPressed(8192)
					&& ++effectLevel >= 3) {
				effectLevel = 0;
			}
			
			// Reset
			if (KeyInput.isDown(32768) && KeyInput.isJustPressed(16384)) {
				this.physics.reset();
				this.motionPlayer.reset();
			}
		}
	}
	
	private void commitStats() {
		gameData.progress.nextRace();
		// The standings distributeScores just gave and the next race are kept in the store.
		gameData.progress.saveProgress();
		
		this.settings.reset();
		
		// The stage reverts to the value saved in progress.
		this.stage = gameData.progress.currentRace;
	}
	
	/**
	 * Adds points to each score entry according to its finishing position.
	 */
	private void distributeScores() {
		int[] standings = gameData.progress.championshipStandings;
		int[] order = this.physics.order;
		
		// Each score entry i looks up its own position in the finishing order and gains order
		// length minus that position. With 4 racers, the first finisher gains 4 and the last gains
		// 1. An entry missing from the order keeps position 0 and gains the full amount.
		for (int i = 0; i < standings.length; ++i) {
			
			int index = 0;
			
			for (int j = 0; j < order.length; ++j) {
				if (order[j] == i) {
					index = j;
					break;
				}
			}
			
			// Better finishers get more points
			standings[i] += order.length - index;
		}
		
		gameData.progress.setChampionshipStandings(standings);
	}
	
	public final boolean isTimedEvent() {
		// Subs 4 through 8 are the timed events.
		if (this.mode.sub != 7 && this.mode.sub != 8 && this.mode.sub != 5
				&& this.mode.sub != 6 && this.mode.sub != 4) {
			return false;
		}
		return true;
	}
	
	/**
	 * Formats a time value as two two-digit parts separated by a dot.
	 */
	public static String formatTime(int time) {
		// The value is split into units of 60 and a remainder, each padded to two digits: 125
		// gives "02.05". Values of 6000 or more give a three-digit first part.
		int minutes = time / 60;
		int seconds = time - minutes * 60;
		String min = "" + minutes;
		if (minutes < 10) {
			min = "0" + min;
		}
		String sec = "" + seconds;
		if (seconds < 10) {
			sec = "0" + sec;
		}
		return min + "." + sec;
	}
	
	public final void toggleAudio() {
		SoundManager.enabled = !SoundManager.enabled;
		
		// The confirmation sound plays only when turning audio on in state 202.
		if (SoundManager.enabled && gameState == 202) {
			GameAssets.soundManager.play(GameAssets.musicSoundOn, 1);
		}
	}
	
	public static boolean isAudioOn() {
		return SoundManager.enabled;
	}
	
	/**
	 * Toggles vibration in response to user selection.
	 */
	public static void toggleVibration() {
		vibrationOn = !vibrationOn;
		
		// Turning vibration on gives a 100 ms buzz as feedback.
		if (vibrationOn) {
			vibrate(100);
		}
	}
	
	/**
	 * @return true if vibration is enabled
	 */
	public static boolean isVibrationOn() {
		return vibrationOn;
	}
	
	public static void vibrate(int duration) {
		// Both the global setting and the local flag must be on.
		if(!Settings.vibrationEnabled){
			return;
		}
		if (isVibrationOn()) {
			display.vibrate(duration);
		}
	}

	/**
	 * Puts back the shared switches a new start begins with.
	 */
	public static void reset() {
		effectLevel = 1;
		level = null;
		vibrationOn = true;
	}

	/**
	 * Shown instead of the game while the canvas is wider than 240 pixels: the game is made for a
	 * portrait screen.
	 */
	public final void drawWide(Graphics g) {
		int width = this.canvas.getWidth();
		int height = this.canvas.getHeight();
		g.setClip(0, 0, width, height);
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		// A game started wide has not run state 1 yet, which loads the texts and fonts.
		if (gameData.langTexts == null) {
			gameData.langTexts = new LangParser().parse(GameAssets.resPath + "txt.lang");
		}
		gameData.loadFont7();
		if (gameData.langTexts != null && gameData.font7 != null) {
			gameData.font7.drawWrapped(g, gameData.langTexts[181], 10, 0, width - 20, height,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public static void initDisplay() {
		// Gets the MIDP Display for the running MIDlet. vibrate depends on it.
		display = Display.getDisplay(MainMIDlet.getInstance());
	}
	
	/**
	 * Ends the running level if possible; otherwise remembers the current
	 * state and switches to the title screen.
	 */
	public final void queueTransition() {
		boolean queue = true;
		
		switch (gameState) {
		case 501:
			// During a race whose world is still running, the level is ended instead of pausing.
			if (this.physics != null
					&& !this.physics.isPaused()) {
				this.physics.togglePause();
				
				queue = false;
			}
			break;
		default:
			break;
		}
		
		// Otherwise the current state is stored for state 601 to return to, unless the game is
		// already in 601 or in 201–203.
		if (queue && gameState != 601 && gameState != 202
				&& gameState != 201 && gameState != 203) {
			this.nextState = gameState;
			if (gameState == 15) {
				this.nextState = gameState;
			}
			setGameState(601);
		}
	}

	/** Periodic white flash over the upper half of the play area. */
	private final class FlashOverlay {
		/**
		 * Decremented once per draw. The flash shows on the two frames where it reaches 3 and 0.
		 */
		private int counter;

		/**
		 * The instance initializer starts the counter at this period, so the first flash comes at
		 * draws 357 and 360.
		 */
		private int period = 360;
		
		{
			// First flash delay is the full period
			this.counter = this.period;
		}

		public final void draw(Graphics g) {
			counter--;

			if ((counter == 3) || (counter == 0)) {
				if (counter == 0) {
					// Schedule next flash (period plus a random offset)
					counter = this.period
					+ MotionPlayer.getRandom().nextInt()
							% (this.period >> 1);
				}

				g.setColor(0xffffff);
				g.fillRect(GameAssets.clipX,
						GameAssets.clipY,
						GameAssets.clipWidth,
						GameAssets.clipHeight / 2);
			}
		}
	}

}
