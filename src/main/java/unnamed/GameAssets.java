package unnamed;

import game.MainMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Central asset manager and loader for the game.
 * Singleton class that handles loading/unloading of all game assets
 * including fonts, textures, 3D models and images.
 */
public final class GameAssets {
	// Singleton instance
	private static GameAssets instance;
	private GameState currentState;
	
	// Clip rectangle for rendering
	public static int clipX, clipY, clipWidth, clipHeight;
	
	// Resource paths
	public static String res3dPath;
	public static String resPath;
	
	// 3D Appearances
	public AppearanceRef[] groundAppearances;
	public RenderQueue groundQueue;
	public TileScroller tileScroller;
	public AppearanceRef[] treeAppearances;
	public RenderQueue treeQueue;
	public Renderer treeRenderer;
	public AppearanceRef wheelMesh;
	public AppearanceRef frameMesh;
	public AppearanceRef handleMesh;
	public AppearanceRef[] npcAppearances;
	public AppearanceRef riderMesh;
	public AppearanceRef seatMesh;
	public AppearanceRef pedalMesh;
	public AppearanceRef groundMesh;
	
	// Level info
	public ModelHolder[] humanPoses;
	public ModelHolder bikeModel;
	public ModelHolder npcBikeModel;
	
	// 3D Models
	public AbstractMesh shadowSlot;
	public AbstractMesh sparkSlot;
	public MeshPart[] sparkEffects;
	public AbstractMesh sandSlot;
	public MeshPart[] sandEffects;
	public AbstractMesh smokeSlot;
	public MeshPart[] smokeEffects;
	
	// Rendering configuration
	public RenderConfig renderConfig = GameFactory.createMatrix();
	public ImageData mapTex;
	public ImageData mapEffectTex;
	public ImageData effectTex;
	
	// Images
	public Image mapImage;
	public Image bgImage;
	public Image rainBgImage;
	public FadeImage[] dropSprites;
	public FadeImage trackThumb;
	public FadeImage countdownBig;
	public FadeImage countdownSmall;
	public FadeImage goSprite;
	public FadeImage[] countdownBars;
	public FadeImage timingBarBox;
	public Image notifyIcon;
	public Image topCenterImage;
	public Image topRightImage;
	public Image topLeftImage;
	public Image dashboardImage;
	public Image closeIconImage;
	public FadeImage chiSprite;
	
	// Fonts
	public BitmapFont numbersBigFont;
	public BitmapFont numbersSmallFont;
	
	// Texture data
	public TextureData bikeTexData;
	public TextureData humanTexData;
	
	// Pixel arrays
	public int[] bikePixels;
	public int[] humanPixels;
	
	// Color palette
	public final int[] colorTable;
	public final int colorCount;
	
	// Palettes
	public int[][] bikePalettes;
	public int[][] humanPalettes;
	
	// UI sprites
	public FadeImage logoSprite;
	public FadeImage gameLogo;
	public FadeImage coverSprite;
	public FadeImage menuBg;
	public FadeImage thumbSmall;
	public FadeImage selectBar;
	public FadeImage selectBarWhite;
	public FadeImage thumbOverlay;
	public static FadeImage separatorLine;
	public FadeImage iconStrip;
	public FadeImage lockSprite;
	public FadeImage backSprite;
	public FadeImage forwardSprite;
	
	// Fonts
	public BitmapFont font10;
	public BitmapFont font7;
	public static BitmapFont fontMid;
	private String font10Path;
	private String font7Path;
	public String fontMidPath;
	
	// Text localization
	public String[] langTexts;
	
	// Audio
	public GameProgress progress;
	public static SoundManager soundManager;
	
	// Music track indices
	public static int musicMenu = 0;
	public static int musicOptions = 1;
	public static int musicWin = 2;
	public static int musicLose = 3;
	public static int musicSoundOn = 4;
	
	// MIDI files
	public String[] musicFiles = {"/res/menu.mid", "/res/options.mid", "/res/win.mid", "/res/lose.mid", "/res/soundOn.mid"};
	
	// Music properties
	public int[][] musicTable = {{musicMenu, 0, 0}, {musicOptions, 0, 0}, {musicWin, 0, 0}, {musicLose, 0, 0}, {musicSoundOn, 0, 0}};
	public boolean[] musicLoopFlags = {true, true, false, false, false};
	
	// Loading threads
	public Thread levelLoadThread;
	public AssetLoadThread menuLoadThread;
	public Thread assetLoadThread;
	
	// Loading state
	public int loadProgress;
	public volatile boolean loadDone;
	public int pendingLevel;
	
	public Random random;

	/**
	 * Gets the singleton instance.
	 * @return The GameAssets instance
	 */
	public static GameAssets getInstance() {
		return instance;
	}
	
	/**
	 * Creates the singleton instance.
	 */
	public static void createInstance() {
		// Any instance created earlier is replaced. Static fields such as clip, paths and fontMid
		// are shared across instances.
		instance = new GameAssets();
	}
	
	private GameAssets() {
		// Initialize color table - bike/human colors
		colorTable = new int[]{1719948, 10881792, 2791946, 10682533, 13287434, 49103, 14056960, 0};
		colorCount = colorTable.length;
		
		res3dPath = "/res/res_3d/";
		
		// Path variables
		resPath = "/res/";
		font10Path = resPath + "BM_10.ssf";
		font7Path = resPath + "BM_7.ssf";
		fontMidPath = resPath + "fontMid.ssf";
		
		random = new Random();
	}

	/**
	 * Loads the 10-point font if not already loaded.
	 */
	public final void loadFont10() {
		// Each font loader is idempotent: a loaded font is kept, so unload methods must null the
		// field before a reload takes effect.
		if (font10 != null) return;
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(font10Path));
		font10 = new BitmapFont(stream);
	}
	
	/**
	 * Loads the 7-point font if not already loaded.
	 */
	public final void loadFont7() {
		if (font7 != null) return;
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(font7Path));
		font7 = new BitmapFont(stream);
	}
	
	/**
	 * Loads the medium-sized font if not already loaded.
	 */
	public final void loadFontMid() {
		if (fontMid != null) return;
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fontMidPath));
		fontMid = new BitmapFont(stream);
	}
	
	/**
	 * Loads the large numbers font if not already loaded.
	 */
	public final void loadNumbersBig() {
		if (numbersBigFont != null) return;
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resPath + "NumbersFontBig.ssf"));
		numbersBigFont = new BitmapFont(stream);
	}
	
	/**
	 * Loads the small numbers font if not already loaded.
	 */
	public final void loadNumbersSmall() {
		if (numbersSmallFont != null) return;
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resPath + "NumbersFontSmall.ssf"));
		numbersSmallFont = new BitmapFont(stream);
	}
	
	/**
	 * Loads the game logo image if not already loaded.
	 */
	private void loadLogo() {
		if (gameLogo != null) return;
		gameLogo = new FadeImage(resPath + "gamelogo.png");
	}
	
	/**
	 * Starts loading assets for a specific game state.
	 * @param state The state to load assets for
	 */
	public final void startStateLoad(GameState state) {
		// Music is stopped before the loader thread starts, so the new track begins from a quiet
		// state.
		if (Settings.soundEnabled && soundManager != null) {
			soundManager.stopCurrent();
		}
		
		currentState = state;
		loadProgress = 0;
		loadDone = false;
		
		assetLoadThread = new Thread() {
			public final void run() {
				loadCoverAssets();
				// Collects the previous screen's freed assets before music and the level claim
				// memory.
				System.gc();
				// Level 132 starts the options track in place of the menu track. Both play with a
				// loop count of -1.
				if (pendingLevel != 132) {
					soundManager.play(musicMenu, -1);
				} else {
					soundManager.play(musicOptions, -1);
				}
				// Callers poll loadDone; it is set last so a reader never sees true while assets
				// are still being assigned.
				loadDone = true;
				assetLoadThread = null;
			}
		};
		assetLoadThread.start();
	}

	/**
	 * Unloads current level assets to free memory.
	 */
	public final void unloadLevel() {
		int i;
		if (sparkEffects != null) {
			for (i = 0; i < sparkEffects.length; ++i) {
				sparkEffects[i] = null;
			}
			sparkEffects = null;
		}
		if (sandEffects != null) {
			for (i = 0; i < sandEffects.length; ++i) {
				sandEffects[i] = null;
			}
			sandEffects = null;
		}
		
		bgImage = null;
		rainBgImage = null;
		
		if (dropSprites != null) {
			for (i = 0; i < dropSprites.length; ++i) {
				dropSprites[i] = null;
			}
			dropSprites = null;
		}
		
		trackThumb = null;
		countdownBig = null;
		countdownSmall = null;
		goSprite = null;
		// countdownSmall and goSprite are cleared twice. The second pair of lines has no effect.
		countdownSmall = null;
		goSprite = null;
		countdownBars = null;
		notifyIcon = null;
		topCenterImage = null;
		topRightImage = null;
		topLeftImage = null;
		dashboardImage = null;
		closeIconImage = null;
		chiSprite = null;
		System.gc();
	}
	
	/**
	 * Starts loading level-specific assets.
	 * @param state The state to load level for
	 */
	public final void startLevelLoad(GameState state) {
		if (Settings.soundEnabled && soundManager != null) {
			soundManager.stopCurrent();
		}
		
		currentState = state;
		loadProgress = 0;
		loadDone = false;
		
		levelLoadThread = new Thread() {
			public final void run() {
				String path;
				
				// The map is set before its image path is built, since the path below reads
				// mapIndex again.
				getOwner(GameAssets.this).loadLevel(getOwner(GameAssets.this).stage);
				
				try {
					// Cleared first so the old map image can be collected before the new one is
					// decoded. If decoding fails the field stays null.
					GameAssets.this.mapImage = null;
					GameAssets.this.mapImage = Image.createImage(resPath + "smap/smap" + getOwner(GameAssets.this).stage + ".png");
				} catch (Exception e) {
				}
				
				trackThumb = new FadeImage(resPath + "circuit_thumb_bikes.png");
				
				if (!isDemo()) {
					countdownBig = new FadeImage(resPath + "321_b.png");
					countdownSmall = new FadeImage(resPath + "321_s.png");
					goSprite = new FadeImage(resPath + "GO.png");
				}
				
				countdownBars = new FadeImage[5];
				for (int i = 0; i < countdownBars.length; ++i) {
					// Each bar is 5 pixels wide and the full clip height, a plain rectangle
					// because radius 0 selects fillRect.
					countdownBars[i] = createRoundedBox(5, clipHeight, 0, 0);
					// Alpha falls in steps of 51 across the five bars: 255, 204, 153, 102, 51, so
					// bar 0 is opaque and bar 4 is faintest.
					countdownBars[i].setAlpha((5 - i) * 51);
				}
				
				try {
					notifyIcon = Image.createImage(resPath + "notify_icon.png");
					if (!isPlatformA() && !isDemo()) {
						topCenterImage = Image.createImage(resPath + "top_center.png");
						topRightImage = Image.createImage(resPath + "top_right.png");
						topLeftImage = Image.createImage(resPath + "top_left.png");
					}
					dashboardImage = Image.createImage(resPath + "dashboard.png");
					closeIconImage = Image.createImage(resPath + "X.png");
					
					// Only levels 7 and 8 get the chi overlay, drawn at alpha 180 of 255.
					if (getOwner(GameAssets.this).mode.sub == 8 || getOwner(GameAssets.this).mode.sub == 7) {
						chiSprite = new FadeImage(resPath + "chi.png");
						chiSprite.setAlpha(180);
					}
				} catch (IOException e) {
				}
				
				loadNumbersBig();
				loadNumbersSmall();
				logMemory("loadLevel");
				
				// Load NPC textures
				npcAppearances = new AppearanceRef[6];
				DataInputStream stream;
				// One shared pixel block serves all six NPC looks. Each loop pass swaps in a
				// different palette before building its image, so the palette must be loaded
				// before loadImageData runs.
				TextureData npcPixels = GameFactory.loadPixelData(stream = new DataInputStream(getClass().getResourceAsStream(res3dPath + "com_npc.tex")));
				
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				int i;
				for (i = 0; i < npcAppearances.length; ++i) {
					loadPalette(npcPixels, res3dPath + "com_npc_" + i + ".pal");
					ImageData npcImage = GameFactory.loadImageData(res3dPath + "com_npc." + i + ".tex", npcPixels);
					npcAppearances[i] = GameFactory.createAppearance(1, npcImage, 0, 0, 0);
				}
				
				// Load spark effects
				sparkEffects = new MeshPart[3];
				for (i = 0; i < sparkEffects.length; ++i) {
					path = res3dPath + "eff_spark_" + i + ".lq3d";
					stream = new DataInputStream(getClass().getResourceAsStream(path));
					MeshData model = new MeshData(stream, null);
					
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					sparkEffects[i] = new MeshPart(model, (byte) 2);
					sparkEffects[i].setPosition(0, 0, 0);
				}
				
				// Load sand effects
				sandEffects = new MeshPart[2];
				for (i = 0; i < sandEffects.length; ++i) {
					path = res3dPath + "eff_sand_" + i + ".lq3d";
					stream = new DataInputStream(getClass().getResourceAsStream(path));
					MeshData model = new MeshData(stream, null);
					
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					sandEffects[i] = new MeshPart(model, (byte) 2);
					sandEffects[i].setPosition(0, 0, 0);
				}
				
				// Load smoke effects
				smokeEffects = new MeshPart[1];
				for (i = 0; i < smokeEffects.length; ++i) {
					path = null;
					// Weather 0 uses the numbered smoke model and weather 1 the rain one. Any
					// other weather value leaves path null.
					if (getOwner(GameAssets.this).mode.rain == 0) {
						path = res3dPath + "eff_smoke_" + i + ".lq3d";
					} else if (getOwner(GameAssets.this).mode.rain == 1) {
						path = res3dPath + "eff_smoke_rain.lq3d";
					}
					
					stream = new DataInputStream(getClass().getResourceAsStream(path));
					MeshData model = new MeshData(stream, null);
					
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					smokeEffects[i] = new MeshPart(model, (byte) 2);
					smokeEffects[i].setPosition(0, 0, 0);
				}
				
				try {
					// Load background images
					if (!isDemo() || isFlagK()) {
						if (getOwner(GameAssets.this).mode.rain == 0) {
							bgImage = Image.createImage(res3dPath + "bg.png");
						} else {
							rainBgImage = Image.createImage(res3dPath + "bg_rain.png");
						}
					}
					
					if (!isDemo()) {
						dropSprites = new FadeImage[2];
						dropSprites[0] = new FadeImage(resPath + "drop_big.png");
						dropSprites[1] = new FadeImage(resPath + "drop_small.png");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				logMemory("level effs");
				System.gc();
				
				// Set only after every field above is assigned, so a poller reading true sees a
				// complete level.
				loadDone = true;
				levelLoadThread = null;
			}
		};
		levelLoadThread.start();
	}

	/**
	 * Starts loading menu assets.
	 * @param state The state to load menu for
	 */
	public final void startMenuLoad(GameState state) {
		if (Settings.soundEnabled && soundManager != null) {
			soundManager.stopCurrent();
		}
		
		currentState = state;
		loadProgress = 0;
		loadDone = false;
		// Menu loading runs in its own thread and receives this instance. Its body is not in this
		// class.
		menuLoadThread = new AssetLoadThread(this);
		menuLoadThread.start();
	}

	/**
	 * Sets the clip rectangle for the graphics.
	 * @param g The graphics context
	 */
	public static void resetClip(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * Sets version text from MIDlet properties.
	 */
	private void setVersionText() {
		String version = ": " + MainMIDlet.instance.getAppProperty("MIDlet-Version");
		// Entry 26 of the language table must contain the literal "VERSION"; the text must be
		// parsed before this is called.
		int index = langTexts[26].indexOf("VERSION");
		// Keeps everything up to and including the 7-letter word "VERSION", appends ":
		// <MIDlet-Version>" and a newline, then resumes one character after the word. That skipped
		// character is dropped. If "VERSION" is absent, index is -1 and substring(0, 6) cuts the
		// text wrongly instead of throwing.
		langTexts[26] = langTexts[26].substring(0, index + 7) + version + "\n" + langTexts[26].substring(index + 8, langTexts[26].length());
	}
	
	/**
	 * Loads the start screen assets.
	 */
	public final void loadStartScreen() {
		GameState.reset();
		logoSprite = new FadeImage(resPath + "logo.png");
		logoSprite.setAlpha(20);
		langTexts = new LangParser().parse(resPath + "txt.lang");
		setVersionText();
		loadFont10();
		loadFont7();
		loadFontMid();
	}
	
	/**
	 * Unloads the logo sprite to free memory.
	 */
	public final void unloadLogo() {
		logoSprite = null;
		System.gc();
	}

	/**
	 * Loads cover/menu assets.
	 */
	public final void loadCoverAssets() {
		coverSprite = new FadeImage(resPath + "cover.png");
		
		if (menuBg == null) {
			menuBg = new FadeImage(resPath + "menu_bg.png");
		}
		
		loadLogo();
		loadFont10();
		loadFont7();
		loadFontMid();
		loadNumbersBig();
		
		if (selectBar == null) {
			selectBar = new FadeImage(resPath + "menuSelectBar.png");
		}
		
		if (selectBarWhite == null) {
			selectBarWhite = new FadeImage(resPath + "menuSelectBar_w.png");
			selectBarWhite.setAlpha(127);
		}
		
		if (separatorLine == null) {
			// The separator spans 80% of the clip width; with a clip width of 240 that is 192
			// pixels.
			separatorLine = createLine(8 * clipWidth / 10);
		}
		
		if (thumbSmall == null) {
			thumbSmall = new FadeImage(resPath + "circuit_thumb_small.png");
			thumbSmall.setAlpha(200);
		}
		
		if (thumbOverlay == null) {
			// The overlay is a fifteenth of the thumbnail width plus a 10-pixel margin, and 10
			// pixels taller than it. thumbSmall must be loaded first.
			thumbOverlay = createRoundedBox(thumbSmall.width / 15 + 10, thumbSmall.height + 10, 5, 0);
			thumbOverlay.setAlpha(127);
		}
		
		if (iconStrip == null) {
			iconStrip = new FadeImage(resPath + "aaaa.png");
		}
		
		if (lockSprite == null) {
			lockSprite = new FadeImage(resPath + "lock.png");
		}
		
		loadBikeTextures();
	}
	
	/**
	 * Loads small thumbnail image.
	 */
	public final void loadThumbSmall() {
		if (thumbSmall == null) {
			thumbSmall = new FadeImage(resPath + "circuit_thumb_small.png");
			thumbSmall.setAlpha(200);
		}
	}
	
	/**
	 * Loads thumbnail overlay.
	 */
	public final void loadThumbOverlay() {
		if (thumbOverlay == null) {
			// Requires thumbSmall to be loaded, or this line throws.
			thumbOverlay = createRoundedBox(thumbSmall.width / 15 + 10, thumbSmall.height + 10, 5, 0);
			thumbOverlay.setAlpha(127);
		}
	}
	
	/**
	 * Loads menu background.
	 */
	public final void loadMenuBg() {
		if (menuBg == null) {
			menuBg = new FadeImage(resPath + "menu_bg.png");
		}
	}

	/**
	 * Loads menu assets.
	 */
	public final void loadMenuAssets() {
		if (menuBg == null) {
			menuBg = new FadeImage(resPath + "menu_bg.png");
		}
		
		loadLogo();
		loadFont10();
		loadFont7();
		loadFontMid();
		loadNumbersBig();
		
		if (selectBar == null) {
			selectBar = new FadeImage(resPath + "menuSelectBar.png");
		}
		
		if (selectBarWhite == null) {
			selectBarWhite = new FadeImage(resPath + "menuSelectBar_w.png");
			selectBarWhite.setAlpha(127);
		}
		
		if (separatorLine == null) {
			separatorLine = createLine(8 * clipWidth / 10);
		}
		
		if (thumbSmall == null) {
			thumbSmall = new FadeImage(resPath + "circuit_thumb_small.png");
			thumbSmall.setAlpha(200);
		}
		
		if (thumbOverlay == null) {
			thumbOverlay = createRoundedBox(thumbSmall.width / 15 + 10, thumbSmall.height + 10, 5, 0);
			thumbOverlay.setAlpha(127);
		}
		
		if (iconStrip == null) {
			iconStrip = new FadeImage(resPath + "aaaa.png");
		}
		
		if (lockSprite == null) {
			lockSprite = new FadeImage(resPath + "lock.png");
		}
	}

	/**
	 * Unloads core menu assets.
	 */
	public final void unloadMenuCore() {
		// font7 and fontMid are kept loaded here. unloadMenu clears those.
		font10 = null;
		coverSprite = null;
		gameLogo = null;
		unloadBikeTextures();
		System.gc();
	}

	/**
	 * Loads select screen assets.
	 */
	public final void loadSelectAssets() {
		loadFont10();
		loadFontMid();
		
		if (selectBar == null) {
			selectBar = new FadeImage(resPath + "menuSelectBar.png");
		}
		
		if (selectBarWhite == null) {
			selectBarWhite = new FadeImage(resPath + "menuSelectBar_w.png");
		}
		
		if (separatorLine == null) {
			separatorLine = createLine(8 * clipWidth / 10);
		}
	}

	/**
	 * Unloads select screen assets.
	 */
	public final void unloadSelectAssets() {
		selectBar = null;
		selectBarWhite = null;
		separatorLine = null;
		font10 = null;
		System.gc();
	}

	/**
	 * Shows the select bar after loading assets.
	 */
	public final void showSelectBar() {
		loadSelectAssets();
		// loadSelectAssets may reuse an existing bar, so alpha is set here again each time.
		selectBar.setAlpha(127);
		loadFont7();
		loadFontMid();
	}

	/**
	 * Unloads menu assets.
	 */
	public final void unloadMenu() {
		unloadSelectAssets();
		font7 = null;
		fontMid = null;
		System.gc();
	}

	/**
	 * Loads bike and human textures from .tex files.
	 */
	private void loadBikeTextures() {
		DataInputStream bikeStream = new DataInputStream(getClass().getResourceAsStream(res3dPath + "com_bike.tex"));
		bikeTexData = GameFactory.loadPixelData(bikeStream);
		
		try {
			bikeStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DataInputStream humanStream = new DataInputStream(getClass().getResourceAsStream(res3dPath + "com_human.tex"));
		humanTexData = GameFactory.loadPixelData(humanStream);
		
		try {
			humanStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The returned masks are discarded. The calls only spend time converting every pixel to
		// HSV.
		buildMask(bikeTexData, 0, 180);
		buildMask(humanTexData, 0, 180);
		
		// Copies are kept so the texture data can be recoloured later while the original pixels
		// stay available.
		bikePixels = new int[bikeTexData.palette.length];
		System.arraycopy(bikeTexData.palette, 0, bikePixels, 0, bikePixels.length);
		
		humanPixels = new int[humanTexData.palette.length];
		System.arraycopy(humanTexData.palette, 0, humanPixels, 0, humanPixels.length);
		
		// One palette per colorTable entry (8 here), read from com_bike_<i>.pal and
		// com_human_<i>.pal.
		bikePalettes = new int[colorCount][];
		humanPalettes = new int[colorCount][];
		
		for (int i = 0; i < colorCount; ++i) {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(res3dPath + "com_bike_" + i + ".pal"));
			
			try {
				// Palette file layout: a short count, then that many 32-bit colour ints. If the
				// count is negative, creating the array throws NegativeArraySizeException, which
				// is not caught. A short file leaves the tail of the palette zero.
				bikePalettes[i] = new int[stream.readShort()];
				int j = 0;
				
				while (true) {
					if (j >= bikePalettes[i].length) {
						stream.close();
						break;
					}
					
					bikePalettes[i][j] = stream.readInt();
					++j;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			stream = new DataInputStream(getClass().getResourceAsStream(res3dPath + "com_human_" + i + ".pal"));
			
			try {
				humanPalettes[i] = new int[stream.readShort()];
				int j = 0;
				
				while (true) {
					if (j >= humanPalettes[i].length) {
						stream.close();
						break;
					}
					
					humanPalettes[i][j] = stream.readInt();
					++j;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unloads bike and human textures.
	 */
	private void unloadBikeTextures() {
		bikeTexData = null;
		humanTexData = null;
		bikePixels = null;
		humanPixels = null;
		bikePalettes = null;
		humanPalettes = null;
		System.gc();
	}

	/**
	 * Builds a mask based on HSV hue values.
	 * @param pixelData The pixel data
	 * @param minHue Minimum hue value
	 * @param maxHue Maximum hue value
	 * @return Mask array
	 */
	private static byte[] buildMask(TextureData pixelData, int minHue, int maxHue) {
		float[] rgb = new float[3];
		int[] pixels = pixelData.palette;
		byte[] mask = new byte[pixels.length];
		
		int i = 0;
		while (i < pixels.length) {
			// The three channels are taken from 0xRRGGBB, so pixel 0x3366CC gives 51, 102, 204.
			// Any alpha byte is ignored.
			rgb[0] = pixels[i] >> 16 & 255;
			rgb[1] = pixels[i] >> 8 & 255;
			rgb[2] = pixels[i] & 255;
			
			float[] hsv = FadeImage.rgbToHsv(rgb);
			// The hue range is inclusive at both ends.
			if (hsv[0] >= minHue && hsv[0] <= maxHue) {
				mask[i] = 1;
			} else {
				mask[i] = 0;
			}
			i++;
		}
		return mask;
	}
	
	/**
	 * Loads menu select screen assets.
	 */
	public final void loadGameImages() {
		if (selectBar == null) {
			selectBar = new FadeImage(resPath + "menuSelectBar.png");
			selectBar.setAlpha(127);
		}
		
		if (separatorLine == null) {
			separatorLine = createLine(8 * clipWidth / 10);
		}
		
		if (menuBg == null) {
			menuBg = new FadeImage(resPath + "menu_bg.png");
		}
		
		loadLogo();
		loadFont7();
	}

	/**
	 * Releases all loaded assets.
	 */
	public final void releaseAll() {
		selectBar = null;
		selectBarWhite = null;
		separatorLine = null;
		thumbOverlay = null;
		menuBg = null;
		thumbSmall = null;
		gameLogo = null;
		fontMid = null;
		iconStrip = null;
		lockSprite = null;
		System.gc();
	}

	/**
	 * Logs memory usage.
	 * @param message Description of operation
	 */
	public static void logMemory(String message) {
		System.gc();
		// Values are in thousands of bytes, as free over total.
		MessageLog.addMessage(message + "  ---->  " + Runtime.getRuntime().freeMemory() / 1000L + "/" + Runtime.getRuntime().totalMemory() / 1000L);
	}

	/**
	 * Calculates shifted x position.
	 * @param x Original x
	 * @param shift Shift amount
	 * @param bounds Map bounds
	 * @return Shifted position
	 */
	public static int shiftFromX(int x, int shift, short[] bounds) {
		// Subtraction binds tighter than the shift, so this is (x - bounds[0]) >> shift; with x =
		// bounds[0] + 40 and shift 2 the result is 10. A negative difference shifts arithmetically
		// and stays negative.
		return x - bounds[0] >> shift;
	}
	
	/**
	 * Calculates shifted y position.
	 * @param y Original y
	 * @param shift Shift amount
	 * @param bounds Map bounds
	 * @return Shifted position
	 */
	public static int shiftFromY(int y, int shift, short[] bounds) {
		// Subtraction binds tighter than the shift, so this is (90 - (y - bounds[1])) >> shift; with
		// y = bounds[1] + 10 and shift 1 the result is 80 >> 1 = 40. The Y axis is flipped against a
		// base of 90 before scaling.
		return 90 - (y - bounds[1]) >> shift;
	}

	/**
	 * Creates a separator line image.
	 * @param width Line width
	 * @return FadeImage with separator line
	 */
	private static FadeImage createLine(int width) {
		Image image;
		// Two rows: a black line over a white line, on a magenta background, shown at alpha 127.
		Graphics graphics = (image = createBlankImage(width, 2)).getGraphics();
		graphics.setColor(0);
		graphics.drawLine(0, 0, width, 0);
		graphics.setColor(0xffffff);
		graphics.drawLine(0, 1, width, 1);
		FadeImage line;
		(line = new FadeImage(image, 0, 0, image.getWidth(), image.getHeight())).setAlpha(127);
		return line;
	}

	/**
	 * Creates a rounded rectangle image.
	 * @param width Rectangle width
	 * @param height Rectangle height
	 * @param radius Corner radius
	 * @param color Fill color
	 * @return FadeImage with rounded box
	 */
	public static FadeImage createRoundedBox(int width, int height, int radius, int color) {
		Image image;
		Graphics graphics = (image = createBlankImage(width, height)).getGraphics();
		graphics.setColor(color);
		if (radius > 0) {
			graphics.fillRoundRect(0, 0, width, height, radius, radius);
		} else {
			graphics.fillRect(0, 0, width, height);
		}
		return new FadeImage(image, 0, 0, width, height);
	}

	/**
	 * Creates a blank image filled with magenta (transparent color).
	 * @param width Image width
	 * @param height Image height
	 * @return The created image
	 */
	private static Image createBlankImage(int width, int height) {
		Image image;
		Graphics graphics = (image = Image.createImage(width, height)).getGraphics();
		// Every pixel is pre-filled with 0xFF00FF. With processAlpha false the fill is opaque, and
		// later drawing covers it.
		int[] rgbData = new int[width * height];
		for (int i = 0; i < rgbData.length; ++i) {
			// Magenta (FF00FF) is used as transparent color
			rgbData[i] = 0xff00ff;
		}
		graphics.drawRGB(rgbData, 0, width, 0, 0, width, height, false);
		return image;
	}

	/**
	 * Loads a palette from a file into TextureData.
	 * @param pixelData The pixel data to set palette for
	 * @param path Resource path
	 */
	public static void loadPalette(TextureData pixelData, String path) {
		DataInputStream stream = new DataInputStream(getInstance().getClass().getResourceAsStream(path));
		int[] pixels = null;
		
		try {
			// Same palette layout as the bike palettes. If reading fails, a partly filled array is
			// still passed on, and pixels stays null only if the count itself could not be read.
			pixels = new int[stream.readShort()];
			for (int i = 0; i < pixels.length; ++i) {
				pixels[i] = stream.readInt();
			}
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		pixelData.setPalette(pixels);
	}

	/**
	 * Scales an x value against a 320 pixel reference width.
	 * @param x Value to scale
	 * @return Scaled value
	 */
	public static int scaleX(int x) {
		// Works out to x unchanged. The product can overflow for x above about 6.7 million.
		return x * 320 / 320;  // x * 320 / 320 = x
	}
	
	/**
	 * Gets the screen mode based on platform.
	 * @return Screen mode constant
	 */
	public static int getScreenMode() {
		// Mode 6 by default, and mode 7 on either named platform or in the demo. With the flags as
		// shown it is always 6.
		int mode = 6;
		if (isPlatformA() || isPlatformB()) {
			mode = 7;
		}
		if (isDemo()) {
			mode = 7;
		}
		return mode;
	}

	/**
	 * Small screens show fewer list rows.
	 */
	public static boolean isCompact() {
		return getScreenMode() == 7;
	}

	/**
	 * Checks if running on platform A.
	 * @return true if platform A
	 */
	public static boolean isPlatformA() {
		return false;
	}
	
	/**
	 * Checks if running on platform B.
	 * @return true if platform B
	 */
	public static boolean isPlatformB() {
		return false;
	}
	
	/**
	 * Checks if platform is supported.
	 * @return true if supported
	 */
	public static boolean isSupported() {
		return true;
	}

	public static boolean isFlagD() {
		return false;
	}

	public static boolean isFlagE() {
		return false;
	}

	public static boolean isFlagF() {
		return false;
	}

	public static boolean isFlagG() {
		return false;
	}

	public static boolean isFlagH() {
		return false;
	}

	public static boolean isDemo() {
		return false;
	}

	public static boolean isFlagJ() {
		return false;
	}

	public static boolean isFlagK() {
		return false;
	}

	public static boolean isFlagL() {
		return true;
	}

	/**
	 * Returns the state passed to the last start*Load call, or null before any such call.
	 */
	public static GameState getOwner(GameAssets assets) {
		return assets.currentState;
	}
}
