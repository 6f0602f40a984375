/*
 * The menu and options layer. GameState hands it every state below 500 that it does not handle
 * itself: update runs each frame for states up to 500, before GameState's own switch, and draw
 * runs for states below 500, after GameState's screen. It starts the game (1, 15), raises the
 * loading progress of states 102, 105 and 108 and draws their screen, runs the menus (11 main,
 * 12 bike, 13 about, 21 championship, 22 exit question, 131 events, 132 options, 303 race), the
 * in-race menu (201-203), and sends the screens the game returns to (109, 301) on to their menu.
 * Each screen builds its entries on its first update; release drops them at every state change.
 */
package unnamed;

import game.MainMIDlet;

import javax.microedition.lcdui.Graphics;

public final class Settings {

	/**
	 * Master switch of the sound layer: SoundManager loads and plays nothing while it is false.
	 */
	public static boolean soundEnabled = true;

	/**
	 * Set once the menu music has been started; state 104 stops the music only then.
	 */
	public static boolean musicOn;

	/**
	 * Checked by GameState.vibrate together with its own switch.
	 */
	public static boolean vibrationEnabled = true;

	/**
	 * Milliseconds spent in the current state; flush clears it at every state change.
	 */
	private static int stateTime;

	/**
	 * The state a dialog returns to when it is declined.
	 */
	public int pendingAction;

	/**
	 * The points balance shown on the bike screen.
	 */
	public int points;

	/* Key masks of KeyInput */
	private static final int KEY_UP = 1;
	private static final int KEY_DOWN = 2;
	private static final int KEY_LEFT = 4;
	private static final int KEY_RIGHT = 8;
	private static final int KEY_FIRE = 1048576;
	private static final int KEY_LEFT_SOFT = 65536;
	private static final int KEY_RIGHT_SOFT = 131072;

	/* Text indexes in txt.lang; each entry id below is the text it shows */
	private static final int TEXT_CONTINUE = 18;
	private static final int TEXT_RACE = 130;
	private static final int TEXT_CHAMPIONSHIP = 131;
	private static final int TEXT_EVENTS = 132;
	private static final int TEXT_BIKE = 133;
	private static final int TEXT_OPTIONS = 134;
	private static final int TEXT_ABOUT = 135;
	private static final int TEXT_MORE_GAMES = 136;
	private static final int TEXT_EXIT = 137;
	private static final int TEXT_SELECT = 138;
	private static final int TEXT_BACK = 139;
	private static final int TEXT_LOADING = 140;
	private static final int TEXT_MODE = 141;
	private static final int TEXT_TYPE = 142;
	private static final int TEXT_TRACK = 143;
	private static final int TEXT_RIDERS = 144;
	private static final int TEXT_WEATHER = 145;
	private static final int TEXT_START = 146;
	/** Four race modes (subs 0-3) from here on. */
	private static final int TEXT_MODES = 147;
	/** Two race types (variants 0 and 2) from here on. */
	private static final int TEXT_TYPES = 151;
	/** Dry and rain. */
	private static final int TEXT_WEATHERS = 154;
	/** Five event names, in menu order 60-64. */
	private static final int TEXT_EVENT_NAMES = 156;
	private static final int TEXT_SOUND = 161;
	private static final int TEXT_VIBRATION = 162;
	private static final int TEXT_ON = 163;
	private static final int TEXT_OFF = 164;
	private static final int TEXT_COLOUR = 165;
	/** Four bike properties from here on. */
	private static final int TEXT_PROPERTIES = 166;
	private static final int TEXT_POINTS = 170;
	private static final int TEXT_COST = 171;
	private static final int TEXT_NEXT_RACE = 172;
	private static final int TEXT_EVENT = 173;
	private static final int TEXT_EXIT_QUESTION = 175;
	private static final int TEXT_YES = 176;
	private static final int TEXT_NO = 177;
	private static final int TEXT_QUIT_QUESTION = 178;
	private static final int TEXT_QUIT = 179;
	private static final int TEXT_BEST = 180;

	/** Race types offered by the race menu: single race and the score-table-only race. */
	private static final int[] VARIANTS = { 0, 2 };

	/** Height of the soft-key caption bar at the bottom of the screen. */
	private static final int CAPTION_HEIGHT = 20;

	/** Height of one menu row. */
	private static final int ROW_HEIGHT = 24;

	private GameState game;
	private GameAssets gameData;
	private Renderer2 renderer;

	/**
	 * The entries of the current screen; null until the screen's first update.
	 */
	private MenuItem menu;

	/**
	 * Race menu choices, indexed by row: mode, type, track, riders, weather.
	 */
	private int[] raceChoice = { 0, 0, 0, 6, 0 };
	private static final int[] RACE_CHOICES = { 4, VARIANTS.length, GameConstants.lapCounts.length, 7, 2 };

	/** Index into GameAssets.colorTable of the player's bike colour. */
	private int colour;

	/**
	 * True once the championship's event has been played for the current race; reset after each
	 * championship race.
	 */
	private boolean eventPlayed;

	/** Turns the bike preview on the bike screen. */
	private RenderConfig preview = GameFactory.createMatrix();
	private int previewAngle;

	public Settings(GameState game, Renderer2 renderer) {
		this.game = game;
		this.gameData = GameAssets.getInstance();
		this.renderer = renderer;
	}

	public static void flush() {
		stateTime = 0;
	}

	public final void release() {
		this.menu = null;
	}

	/**
	 * Called when a championship event ends: the event is not offered again before the next race.
	 */
	public final void close() {
		this.eventPlayed = true;
	}

	/**
	 * Called after each championship race.
	 */
	public final void reset() {
		this.eventPlayed = false;
		this.menu = null;
	}

	/**
	 * On the exit question the music is not resumed after a pause.
	 */
	public final boolean canExit() {
		return GameState.gameState == 22;
	}

	public final int getMaxHeight() {
		return GameAssets.clipY + GameAssets.clipHeight - CAPTION_HEIGHT;
	}

	// ========================================================================
	// Update
	// ========================================================================

	public final void update(int elapsedMs) {
		stateTime += elapsedMs;
		switch (GameState.gameState) {
		case 1:
			// The first frame prepares the display and the start screen; the publisher logo then
			// fades in before the splash.
			if (!this.game.ready) {
				GameState.initDisplay();
				this.gameData.loadStartScreen();
				this.gameData.logoSprite.configureFade(30, 20, 255);
				this.game.ready = true;
			} else if (this.gameData.logoSprite.stepFadeIn() && stateTime > 1500) {
				this.gameData.unloadLogo();
				this.game.setGameState(15);
			}
			break;

		case 15:
			if (stateTime > 2000) {
				this.game.setGameState(101);
			}
			break;

		case 102:
		case 105:
		case 108:
			// The bar stops at 90 until the loader thread is done.
			if (this.gameData.loadProgress < 90
					|| (this.gameData.loadDone && this.gameData.loadProgress < 100)) {
				this.gameData.loadProgress += 10;
			}
			break;

		case 103:
			if (MainMIDlet.instance != null) {
				MainMIDlet.quitApp();
			}
			break;

		case 109:
			this.game.setGameState(this.gameData.pendingLevel);
			break;

		case 201:
			this.game.setGameState(202);
			break;

		case 301:
			this.gameData.pendingLevel = this.game.mode.variant == 1 ? 21 : 303;
			this.game.setGameState(107);
			break;

		case 11:
			updateMain();
			break;

		case 12:
			updateBike();
			break;

		case 13:
			if (KeyInput.isJustPressed(KEY_RIGHT_SOFT | KEY_LEFT_SOFT | KEY_FIRE)) {
				this.game.setGameState(11);
			}
			break;

		case 21:
			updateChampionship();
			break;

		case 22:
		case 203:
			// The exit question and the in-race quit question: yes leaves, no goes back.
			if (this.menu == null) {
				openMenu(new int[] { TEXT_YES, TEXT_NO });
			}
			switch (select()) {
			case TEXT_YES:
				if (GameState.gameState == 22) {
					this.game.setGameState(103);
				} else {
					leaveRace();
				}
				break;
			case TEXT_NO:
			case TEXT_BACK:
				this.game.setGameState(this.pendingAction);
				break;
			}
			break;

		case 131:
			updateEvents();
			break;

		case 132:
			updateOptions();
			break;

		case 202:
			updateRaceMenu();
			break;


		case 303:
			updateRace();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the entries of a menu screen and loads the art and fonts it draws with.
	 */
	private void openMenu(int[] ids) {
		if (GameState.gameState == 202 || GameState.gameState == 203) {
			// Over the race only the bar and the font are needed. The bar is at half alpha, as
			// on the result panel: the panel lets the race show through, and the selected
			// entry's bar over it stands out.
			this.gameData.showSelectBar();
			this.gameData.loadFont7();
		} else {
			this.gameData.loadMenuAssets();
		}
		this.menu = new MenuItem(null, GameState.gameState);
		this.menu.createItems(ids);
	}

	/**
	 * Moves the selection with up and down; returns the chosen entry's id on the select key,
	 * TEXT_BACK on the right soft key, otherwise -1.
	 */
	private int select() {
		if (KeyInput.isJustPressed(KEY_UP)) {
			this.menu.movePrevious(true);
		}
		if (KeyInput.isJustPressed(KEY_DOWN)) {
			this.menu.moveNext(true);
		}
		if (KeyInput.isJustPressed(KEY_FIRE | KEY_LEFT_SOFT)) {
			return this.menu.getSelected().id;
		}
		if (KeyInput.isJustPressed(KEY_RIGHT_SOFT)) {
			return TEXT_BACK;
		}
		return -1;
	}

	/**
	 * -1 for left, 1 for right, otherwise 0.
	 */
	private static int sideways() {
		if (KeyInput.isJustPressed(KEY_LEFT)) {
			return -1;
		}
		if (KeyInput.isJustPressed(KEY_RIGHT)) {
			return 1;
		}
		return 0;
	}

	private void updateMain() {
		if (this.menu == null) {
			if (MainMIDlet.isSupportGMG) {
				openMenu(new int[] { TEXT_RACE, TEXT_CHAMPIONSHIP, TEXT_EVENTS, TEXT_BIKE,
						TEXT_OPTIONS, TEXT_ABOUT, TEXT_MORE_GAMES, TEXT_EXIT });
			} else {
				openMenu(new int[] { TEXT_RACE, TEXT_CHAMPIONSHIP, TEXT_EVENTS, TEXT_BIKE,
						TEXT_OPTIONS, TEXT_ABOUT, TEXT_EXIT });
			}
			if (!musicOn && GameAssets.soundManager != null) {
				GameAssets.soundManager.play(GameAssets.musicMenu, -1);
				musicOn = true;
			}
		}
		switch (select()) {
		case TEXT_RACE:
			this.game.setGameState(303);
			break;
		case TEXT_CHAMPIONSHIP:
			this.game.setGameState(21);
			break;
		case TEXT_EVENTS:
			this.game.setGameState(131);
			break;
		case TEXT_BIKE:
			this.game.setGameState(12);
			break;
		case TEXT_OPTIONS:
			// The options screen is reached through a state load, which starts its own music.
			this.gameData.pendingLevel = 132;
			this.game.setGameState(107);
			break;
		case TEXT_ABOUT:
			this.game.setGameState(13);
			break;
		case TEXT_MORE_GAMES:
			MainMIDlet.instance.WebRequest(MainMIDlet.UrlGmg);
			break;
		case TEXT_EXIT:
		case TEXT_BACK:
			this.pendingAction = 11;
			this.game.setGameState(22);
			break;
		}
	}

	private void updateRace() {
		if (this.menu == null) {
			openMenu(new int[] { TEXT_MODE, TEXT_TYPE, TEXT_TRACK, TEXT_RIDERS, TEXT_WEATHER,
					TEXT_START });
		}
		int row = this.menu.selected;
		if (row < this.raceChoice.length) {
			this.raceChoice[row] = (this.raceChoice[row] + sideways() + RACE_CHOICES[row])
					% RACE_CHOICES[row];
		}
		switch (select()) {
		case TEXT_START:
			int stage = this.raceChoice[2];
			// An elimination race drops about one rider a lap and has no other end: it gets a lap
			// per opponent and one more, or the riders left finish their laps and it never ends.
			int laps = GameConstants.lapCounts[stage];
			if (this.raceChoice[0] == 2 && laps < this.raceChoice[3] + 1) {
				laps = this.raceChoice[3] + 1;
			}
			this.game.setMode(VARIANTS[this.raceChoice[1]], this.raceChoice[0], stage,
					laps, this.raceChoice[3], this.raceChoice[4]);
			this.game.setSession((byte) 0, (byte) 1);
			this.game.setGameState(104);
			break;
		case TEXT_BACK:
			this.game.setGameState(11);
			break;
		}
	}

	private void updateChampionship() {
		GameProgress progress = this.gameData.progress;
		if (this.menu == null) {
			if (this.eventPlayed) {
				openMenu(new int[] { TEXT_NEXT_RACE });
			} else {
				openMenu(new int[] { TEXT_NEXT_RACE, TEXT_EVENT });
			}
		}
		switch (select()) {
		case TEXT_NEXT_RACE:
			// Championship races take the track of the current race and the weather drawn for it.
			int stage = progress.currentRace;
			this.game.setMode(1, 0, stage, GameConstants.lapCounts[stage], 6,
					progress.reverseFlag);
			this.game.setSession((byte) 0, (byte) 1);
			progress.startRace();
			this.game.setGameState(104);
			break;
		case TEXT_EVENT:
			this.game.menuIndex = progress.championshipIndices[0];
			this.game.retrying = true;
			this.game.setGameState(561);
			break;
		case TEXT_BACK:
			this.game.setGameState(11);
			break;
		}
	}

	private void updateEvents() {
		if (this.menu == null) {
			openMenu(new int[] { TEXT_EVENT_NAMES, TEXT_EVENT_NAMES + 1, TEXT_EVENT_NAMES + 2,
					TEXT_EVENT_NAMES + 3, TEXT_EVENT_NAMES + 4 });
		}
		int choice = select();
		if (choice == TEXT_BACK) {
			this.game.setGameState(11);
		} else if (choice >= 0) {
			this.game.menuIndex = 60 + choice - TEXT_EVENT_NAMES;
			this.game.retrying = false;
			this.game.setGameState(561);
		}
	}

	private void updateOptions() {
		if (this.menu == null) {
			openMenu(new int[] { TEXT_SOUND, TEXT_VIBRATION });
		}
		int choice = select();
		if (sideways() != 0) {
			choice = this.menu.getSelected().id;
		}
		switch (choice) {
		case TEXT_SOUND:
			this.game.toggleAudio();
			if (GameAssets.soundManager != null) {
				if (GameState.isAudioOn()) {
					GameAssets.soundManager.play(GameAssets.musicOptions, -1);
				} else {
					GameAssets.soundManager.stopCurrent();
				}
			}
			break;
		case TEXT_VIBRATION:
			GameState.toggleVibration();
			break;
		case TEXT_BACK:
			// Back to the main menu through a state load, which brings the menu music back.
			this.gameData.pendingLevel = 11;
			this.game.setGameState(107);
			break;
		}
	}

	private void updateBike() {
		GameProgress progress = this.gameData.progress;
		if (this.menu == null) {
			openMenu(new int[] { TEXT_COLOUR, TEXT_PROPERTIES, TEXT_PROPERTIES + 1,
					TEXT_PROPERTIES + 2, TEXT_PROPERTIES + 3 });
			this.points = progress.getBikeProperty(4);
		}
		if (this.menu.getSelected().id == TEXT_COLOUR && sideways() != 0) {
			this.colour = (this.colour + sideways() + this.gameData.colorCount) % this.gameData.colorCount;
			applyColour();
		}
		int choice = select();
		if (choice == TEXT_BACK) {
			this.game.setGameState(11);
		} else if (choice >= TEXT_PROPERTIES) {
			// An upgrade costs the layout value for the property's current level.
			int property = choice - TEXT_PROPERTIES;
			int level = progress.getBikeProperty(property);
			int cost = GameProgress.getUpgradeCost(property, level);
			if (level < 20 && this.points >= cost) {
				progress.setBikeProperty(property, level + 1);
				progress.addPoints(-cost);
				this.points = progress.getBikeProperty(4);
			}
		}
	}

	/**
	 * Recolours the player's bike and rider textures with the chosen palettes; the race uses the
	 * same textures.
	 */
	private void applyColour() {
		this.gameData.bikeTexData.setPalette(this.gameData.bikePalettes[this.colour]);
		this.gameData.handleMesh.imageData.setPixels(this.gameData.bikeTexData);
		this.gameData.riderMesh.imageData.setPixels(this.gameData.bikeTexData);
		this.gameData.humanTexData.setPalette(this.gameData.humanPalettes[this.colour]);
		this.gameData.wheelMesh.imageData.setPixels(this.gameData.humanTexData);
		this.gameData.frameMesh.imageData.setPixels(this.gameData.humanTexData);
	}

	private void updateRaceMenu() {
		if (this.menu == null) {
			openMenu(new int[] { TEXT_CONTINUE, TEXT_SOUND, TEXT_QUIT });
		}
		switch (select()) {
		case TEXT_CONTINUE:
		case TEXT_BACK:
			// togglePause unpauses the world and goes back to the race.
			this.game.physics.togglePause();
			break;
		case TEXT_SOUND:
			this.game.toggleAudio();
			break;
		case TEXT_QUIT:
			this.pendingAction = 202;
			this.game.setGameState(203);
			break;
		}
	}

	/**
	 * Leaves a race from the in-race menu for the menu it was started from.
	 */
	private void leaveRace() {
		this.gameData.unloadLevel();
		this.gameData.unloadMenu();
		if (this.game.isTimedEvent()) {
			this.gameData.pendingLevel = 131;
		} else if (this.game.mode.variant == 1) {
			this.gameData.pendingLevel = 21;
		} else {
			this.gameData.pendingLevel = 303;
		}
		this.game.setGameState(107);
	}

	// ========================================================================
	// Draw
	// ========================================================================

	public final void draw(Graphics g) {
		GameAssets.resetClip(g);
		switch (GameState.gameState) {
		case 1:
			g.setColor(0xffffff);
			g.fillRect(GameAssets.clipX, GameAssets.clipY, GameAssets.clipWidth, GameAssets.clipHeight);
			if (this.gameData.logoSprite != null) {
				this.gameData.logoSprite.draw(g, GameAssets.clipX + GameAssets.clipWidth / 2,
						GameAssets.clipY + GameAssets.clipHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			break;

		case 102:
		case 105:
		case 108:
			drawBackground(g);
			int width = GameAssets.clipWidth * 2 / 3;
			int x = GameAssets.clipX + (GameAssets.clipWidth - width) / 2;
			int y = GameAssets.clipY + GameAssets.clipHeight * 3 / 4;
			this.gameData.font7.drawText(g, this.gameData.langTexts[TEXT_LOADING],
					GameAssets.clipX + GameAssets.clipWidth / 2, y - 4, Graphics.HCENTER | Graphics.BOTTOM);
			g.setColor(0xffffff);
			g.drawRect(x, y, width, 6);
			g.fillRect(x, y, width * this.gameData.loadProgress / 100, 6);
			break;

		case 11:
		case 21:
		case 22:
		case 131:
		case 132:
		case 303:
			if (this.menu != null) {
				drawBackground(g);
				drawTitle(g);
				drawMenu(g, GameAssets.clipY + GameAssets.clipHeight / 3);
				if (GameState.gameState == 21) {
					drawStandings(g);
				}
				drawCaption(g, TEXT_SELECT, TEXT_BACK);
			}
			break;

		case 12:
			if (this.menu != null) {
				drawBackground(g);
				drawTitle(g);
				drawBike(g);
				drawMenu(g, GameAssets.clipY + GameAssets.clipHeight / 3);
				drawCaption(g, TEXT_SELECT, TEXT_BACK);
			}
			break;

		case 13:
			drawBackground(g);
			this.gameData.loadFont7();
			this.gameData.font7.drawWrappedRaw(g, this.gameData.langTexts[26], GameAssets.clipX + 10,
					GameAssets.clipY + GameAssets.clipHeight / 4, GameAssets.clipWidth - 20,
					getMaxHeight() - GameAssets.clipHeight / 4, Graphics.HCENTER | Graphics.TOP);
			drawCaption(g, TEXT_BACK, -1);
			break;

		case 202:
		case 203:
			if (this.menu != null) {
				int top = GameAssets.clipY + GameAssets.clipHeight / 3;
				drawPanel(g, this.gameData.selectBar, GameAssets.clipX + 20, top - ROW_HEIGHT,
						GameAssets.clipWidth - 40, ROW_HEIGHT * (this.menu.getItemCount() + 2), 0);
				if (GameState.gameState == 203) {
					this.gameData.font7.drawText(g, this.gameData.langTexts[TEXT_QUIT_QUESTION],
							GameAssets.clipX + GameAssets.clipWidth / 2, top - ROW_HEIGHT / 2,
							Graphics.HCENTER | Graphics.VCENTER);
				}
				drawMenu(g, top);
				drawCaption(g, TEXT_SELECT, TEXT_BACK);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Black screen with the menu background and the game logo over it.
	 */
	private void drawBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(GameAssets.clipX, GameAssets.clipY, GameAssets.clipWidth, GameAssets.clipHeight);
		int centerX = GameAssets.clipX + GameAssets.clipWidth / 2;
		if (this.gameData.menuBg != null) {
			this.gameData.menuBg.draw(g, centerX, GameAssets.clipY + GameAssets.clipHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		if (this.gameData.gameLogo != null) {
			this.gameData.gameLogo.draw(g, centerX, GameAssets.clipY + 4, Graphics.HCENTER | Graphics.TOP);
		}
		GameAssets.resetClip(g);
	}

	/**
	 * The screen's title under the logo: the main menu entry that leads to it.
	 */
	private void drawTitle(Graphics g) {
		int title;
		switch (GameState.gameState) {
		case 12:
			title = TEXT_BIKE;
			break;
		case 21:
			title = TEXT_CHAMPIONSHIP;
			break;
		case 22:
			title = TEXT_EXIT_QUESTION;
			break;
		case 131:
			title = TEXT_EVENTS;
			break;
		case 132:
			title = TEXT_OPTIONS;
			break;
		case 303:
			title = TEXT_RACE;
			break;
		default:
			return;
		}
		this.gameData.font10.drawText(g, this.gameData.langTexts[title],
				GameAssets.clipX + GameAssets.clipWidth / 2, GameAssets.clipY + GameAssets.clipHeight / 4,
				Graphics.HCENTER | Graphics.BOTTOM);
	}

	/**
	 * One row per entry from top down, the selected one on the select bar.
	 */
	private void drawMenu(Graphics g, int top) {
		int centerX = GameAssets.clipX + GameAssets.clipWidth / 2;
		for (int i = 0; i < this.menu.getItemCount(); i++) {
			int y = top + i * ROW_HEIGHT + ROW_HEIGHT / 2;
			if (i == this.menu.selected) {
				this.gameData.selectBar.draw(g, centerX, y, Graphics.HCENTER | Graphics.VCENTER);
			}
			this.gameData.font7.drawText(g, entryText(this.menu.getItem(i).id), centerX, y,
					Graphics.HCENTER | Graphics.VCENTER);
			GameAssets.resetClip(g);
		}
	}

	/**
	 * An entry's text, with its current value for the rows that have one.
	 */
	private String entryText(int id) {
		String[] texts = this.gameData.langTexts;
		String text = texts[id];
		switch (id) {
		case TEXT_MODE:
			return text + ": " + texts[TEXT_MODES + this.raceChoice[0]];
		case TEXT_TYPE:
			return text + ": " + texts[TEXT_TYPES + this.raceChoice[1]];
		case TEXT_TRACK:
			int best = this.gameData.progress.getBestTime(this.raceChoice[2]);
			return text + ": " + (this.raceChoice[2] + 1)
					+ (best == Integer.MAX_VALUE ? "" : " " + texts[TEXT_BEST] + " " + GameState.formatTime(best));
		case TEXT_RIDERS:
			return text + ": " + (this.raceChoice[3] + 1);
		case TEXT_WEATHER:
			return text + ": " + texts[TEXT_WEATHERS + this.raceChoice[4]];
		case TEXT_SOUND:
			return text + ": " + texts[GameState.isAudioOn() ? TEXT_ON : TEXT_OFF];
		case TEXT_VIBRATION:
			return text + ": " + texts[GameState.isVibrationOn() ? TEXT_ON : TEXT_OFF];
		case TEXT_NEXT_RACE:
			return text + ": " + texts[TEXT_TRACK] + " " + (this.gameData.progress.currentRace + 1);
		case TEXT_EVENT:
			return text + ": " + texts[TEXT_EVENT_NAMES + this.gameData.progress.championshipIndices[0] - 60];
		}
		if (id >= TEXT_PROPERTIES && id < TEXT_PROPERTIES + 4) {
			int level = this.gameData.progress.getBikeProperty(id - TEXT_PROPERTIES);
			return text + ": " + level + " " + texts[TEXT_COST] + " "
					+ GameProgress.getUpgradeCost(id - TEXT_PROPERTIES, level);
		}
		return text;
	}

	/**
	 * The championship standings below the entries: every rider with his points.
	 */
	private void drawStandings(Graphics g) {
		int[] points = this.gameData.progress.championshipStandings;
		int y = GameAssets.clipY + GameAssets.clipHeight / 3 + ROW_HEIGHT * 3;
		for (int i = 0; i < Driver.DRIVERS.length; i++) {
			this.gameData.font7.drawTextRaw(g, Driver.DRIVERS[i].name, GameAssets.clipX + 20, y,
					Graphics.LEFT | Graphics.TOP);
			this.gameData.font7.drawTextRaw(g, "" + points[i], GameAssets.clipX + GameAssets.clipWidth - 20,
					y, Graphics.RIGHT | Graphics.TOP);
			y += this.gameData.font7.ascent + this.gameData.font7.descent + 2;
		}
	}

	/**
	 * The points balance, the colour swatch and the bike turning in the 3D view.
	 */
	private void drawBike(Graphics g) {
		this.gameData.font7.drawText(g, this.gameData.langTexts[TEXT_POINTS] + ": " + this.points,
				GameAssets.clipX + GameAssets.clipWidth / 2, getMaxHeight() - 4,
				Graphics.HCENTER | Graphics.BOTTOM);
		// The font leaves the clip on its last glyph.
		GameAssets.resetClip(g);
		g.setColor(this.gameData.colorTable[this.colour]);
		g.fillRect(GameAssets.clipX + 10, GameAssets.clipY + GameAssets.clipHeight / 3 + 4, 12, 16);

		this.previewAngle = (this.previewAngle + 5) % 360;
		this.preview.setIdentity();
		this.preview.rotateZ(this.previewAngle);
		this.renderer.bindTarget(g);
		this.renderer.clear();
		this.renderer.renderSprite(this.gameData.bikeModel, this.preview);
		this.renderer.releaseTarget();
		GameAssets.resetClip(g);
	}

	/**
	 * The soft-key labels in a black bar below getMaxHeight; right is -1 for none.
	 */
	public final void drawCaption(Graphics g, int left, int right) {
		GameAssets.resetClip(g);
		this.gameData.loadFont7();
		int y = getMaxHeight();
		g.setColor(0);
		g.fillRect(GameAssets.clipX, y, GameAssets.clipWidth, CAPTION_HEIGHT);
		this.gameData.font7.drawText(g, this.gameData.langTexts[left], GameAssets.clipX + 4,
				y + CAPTION_HEIGHT / 2, Graphics.LEFT | Graphics.VCENTER);
		if (right >= 0) {
			this.gameData.font7.drawText(g, this.gameData.langTexts[right],
					GameAssets.clipX + GameAssets.clipWidth - 4, y + CAPTION_HEIGHT / 2,
					Graphics.RIGHT | Graphics.VCENTER);
		}
	}

	/**
	 * One square icon of the icon strip (aaaa.png), icon i starting at x = i * height.
	 */
	public final void drawIcon(Graphics g, int icon, int x, int y, int anchor) {
		FadeImage strip = this.gameData.iconStrip;
		strip.drawClipped(g, x, y, icon * strip.height, 0, strip.height, strip.height, anchor);
		GameAssets.resetClip(g);
	}

	/**
	 * A box filled with the background image tiled, and a white border.
	 */
	public static void drawPanel(Graphics g, FadeImage background, int x, int y, int width, int height,
			int style) {
		for (int j = 0; j < height; j += background.height) {
			for (int i = 0; i < width; i += background.width) {
				background.drawClipped(g, x + i, y + j, 0, 0, Math.min(background.width, width - i),
						Math.min(background.height, height - j), 0);
			}
		}
		GameAssets.resetClip(g);
		g.setColor(0xffffff);
		g.drawRect(x, y, width - 1, height - 1);
	}
}
