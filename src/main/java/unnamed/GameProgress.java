package unnamed;

import java.util.Random;

/**
 * Holds one player's progress and reads and writes it as int and byte arrays in RecordStorage
 * under fixed keys. load() must run before best times, ghost flags or championship state are
 * meaningful.
 */
public final class GameProgress {
	public static int[] getBikeProperties(GameProgress progress) {
		return progress.bikeProperties;
	}

	public GhostRecord[] ghosts = null;
	public GhostRecord currentGhost = new GhostRecord();
	/**
	 * Slots 0 to 17 are once-only unlock flags, 18 counts stunts, 19 holds total distance, 20
	 * counts retries and 21 holds the summed achievement value.
	 */
	public int[] achievements = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Stored as 0 or 1 so it fits the int array written by saveChampionship.
	 */
	private int raceStarted = 0;

	public int currentRace = 0;
	public int raceCount = 0;
	public int reverseFlag = 0;
	public int[] championshipIndices = new int[3];
	public int[] championshipStandings = new int[Driver.DRIVERS.length];
	/**
	 * Slot 4 holds the points balance used by addPoints; slots 0 to 3 are copied into each ghost
	 * and later passed to RacerAi.applyTuning.
	 */
	private int[] bikeProperties = new int[] { 3, 2, 1, 2, 10 };
	/**
	 * One entry per laneSpeeds entry. load() fills it with Integer.MAX_VALUE when nothing is
	 * stored, so any first time counts as better.
	 */
	private int[] bestTimes = new int[GameConfig.laneSpeeds.length];

	private boolean[] ghostExists = new boolean[GameConfig.laneSpeeds.length];

	/**
	 * Value of each once-only achievement (slots 0 to 17), summed into slot 21. No values are
	 * set for them, so each counts 0.
	 */
	private static final int[] achievementValues = new int[18];

	public GameProgress() {
		new GhostRecord();
	}

	public final int countAchievements() {
		int count = 0;
		for (int ii = 0; ii < achievementValues.length; ++ii) {
			if (achievements[ii] != 0)
				count++;
		}
		return count;
	}

	public final void addDistance(int value) {
		// This counter is only persisted when a threshold unlock calls saveAchievements or another
		// method saves the array.
		achievements[19] = achievements[19] + value;
		int v = achievements[19];
		// The thresholds use strict greater-than, so a total of 25 unlocks 0 and 1 but not 2.
		// Repeated unlocks are ignored by unlockAchievement.
		if (v > 10)
			unlockAchievement(0);
		if (v > 20)
			unlockAchievement(1);
		if (v > 50)
			unlockAchievement(2);
		if (v > 100)
			unlockAchievement(3);
		if (v > 200)
			unlockAchievement(4);
		if (v > 500)
			unlockAchievement(5);
	}

	public final void recordRetry() {
		// The count rises by one per call and is tested with ==, so slot 17 is checked exactly
		// once, on the fifteenth retry.
		achievements[20]++;
		if (achievements[20] == 15)
			unlockAchievement(17);
	}

	public final void recordStunt() {
		achievements[18] += 1;
		int n = achievements[18];
		// Equality tests work because the count only ever rises by one, so each milestone is
		// reached exactly once.
		if (n == 1)
			unlockAchievement(11);
		if (n == 5)
			unlockAchievement(12);
		if (n == 10)
			unlockAchievement(13);
		if (n == 20)
			unlockAchievement(14);
		if (n == 50)
			unlockAchievement(15);
		if (n == 100)
			unlockAchievement(16);
	}

	public final void addPoints(int add) {
		bikeProperties[4] = bikeProperties[4] + add;
		int pts = bikeProperties[4];
		// Unlike addDistance, these thresholds are inclusive, so a balance of exactly 20 unlocks
		// 6.
		if (pts >= 20)
			unlockAchievement(6);
		if (pts >= 50)
			unlockAchievement(7);
		if (pts >= 100)
			unlockAchievement(8);
		if (pts >= 200)
			unlockAchievement(9);
		if (pts >= 500)
			unlockAchievement(10);
		saveBikeProperties();
		saveAchievements();
	}

	private void unlockAchievement(int index) {
		// The check keeps the total in slot 21 from counting the same achievement twice. The save
		// below runs even when nothing changed.
		if (achievements[index] == 0) {
			achievements[index] = 1;
			achievements[21] += achievementValues[index];
		}
		saveAchievements();
	}

	public final int getAchievementPoints() {
		return achievements[21];
	}

	public static int getUpgradeCost(int property, int level) {
		// A level past the end clamps to the last entry, so with a row of 4 entries, level 7
		// reads index 3. Negative levels are not clamped.
		if (level >= GameConfig.upgradeCosts[property].length)
			level = GameConfig.upgradeCosts[property].length - 1;
		return GameConfig.upgradeCosts[property][level];
	}

	private void saveAchievements() {
		RecordStorage mgr = RecordStorage.getInstance();
		mgr.saveInts("3dvr46_achievementEarned", achievements);
	}

	public final int getBikeProperty(int index) {
		return bikeProperties[index];
	}

	public final void setBikeProperty(int index, int value) {
		bikeProperties[index] = value;
	}

	public final boolean isBetterTime(int selector, int duration) {
		// The comparison is strict, so equalling the best time does not count as better.
		if (duration < getBestTime(selector))
			return true;
		return false;
	}

	public final int getBestTime(int selector) {
		return bestTimes[selector];
	}

	private void setBestTime(int time, int selector) {
		bestTimes[selector] = time;
	}

	public final boolean isRaceStarted() {
		if (raceStarted == 1)
			return true;
		return false;
	}

	public final void setChampionshipStandings(int[] scores) {
		// Copies scores.length entries, so a longer array than Driver.DRIVERS throws.
		for (int ii = 0; ii < scores.length; ii++)
			championshipStandings[ii] = scores[ii];
	}

	public final boolean nextRace() {
		boolean complete = false;
		raceCount++;
		currentRace++;
		// Wraps after the last lane. With 5 lanes, currentRace 4 becomes 5, which resets both
		// counters and returns true.
		if (currentRace > GameConfig.laneSpeeds.length - 1) {
			currentRace = 0;
			raceCount = 0;
			complete = true;
		}
		// The championship is re-randomised on every advance. The new state is not saved here.
		initChampionship();
		raceStarted = 1;
		return complete;
	}

	public final void startRace() {
		raceStarted = 1;
		saveProgress();
	}

	public final void saveProgress() {
		saveBikeProperties();
		saveChampionship();
	}

	public final void load() {
		RecordStorage mgr = RecordStorage.getInstance();
		achievements = null;
		achievements = mgr.loadInts("3dvr46_achievementEarned");
		if (achievements == null) {
			achievements = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, 0 };
		}
		int[] props = mgr.loadInts("3dvr46_bikeproperties");
		if (props != null) {
			// The loaded array replaces the field wholesale, so its length is whatever was stored.
			bikeProperties = props;
		}
		int[] times = mgr.loadInts("3dvr46_bestTimes");
		if (times == null) {
			for (int ii = 0; ii < bestTimes.length; ++ii)
				bestTimes[ii] = Integer.MAX_VALUE;
		} else {
			bestTimes = times;
		}
		loadChampionship();
		checkGhostFiles();
	}

	public final void saveBikeProperties() {
		RecordStorage mgr = RecordStorage.getInstance();
		mgr.saveInts("3dvr46_bikeproperties", bikeProperties);
	}

	public final void reset() {
		raceStarted = 0;
		currentRace = 0;
		raceCount = 0;
		bikeProperties[0] = 3;
		bikeProperties[1] = 2;
		bikeProperties[2] = 1;
		bikeProperties[3] = 2;
		bikeProperties[4] = 10;
		championshipStandings = null;
		championshipStandings = new int[Driver.DRIVERS.length];
		// The reset values are saved first and then read back. Achievements and best times come
		// from storage again, so they survive a reset.
		saveProgress();
		load();
	}

	private void saveChampionship() {
		RecordStorage mgr = RecordStorage.getInstance();
		// The slot order must match loadChampionship exactly.
		int[] motocrossData = new int[7];
		motocrossData[0] = currentRace;
		motocrossData[1] = raceCount;
		motocrossData[2] = reverseFlag;
		motocrossData[3] = championshipIndices[0];
		motocrossData[4] = championshipIndices[1];
		motocrossData[5] = championshipIndices[2];
		motocrossData[6] = raceStarted;
		mgr.saveInts("3dvr46_championship", motocrossData);
		mgr.saveInts("3dvr46_champ_standings", championshipStandings);
	}

	private void loadChampionship() {
		RecordStorage mgr = RecordStorage.getInstance();
		int[] motocrossData = mgr.loadInts("3dvr46_championship");
		// Falls back to not-started when no championship record exists.
		raceStarted = 0;
		if (motocrossData != null) {
			currentRace = motocrossData[0];
			raceCount = motocrossData[1];
			reverseFlag = motocrossData[2];
			championshipIndices[0] = motocrossData[3];
			championshipIndices[1] = motocrossData[4];
			championshipIndices[2] = motocrossData[5];
			raceStarted = motocrossData[6];
		} else {
			initChampionship();
		}
		int[] standings = mgr.loadInts("3dvr46_champ_standings");
		if (standings != null) {
			championshipStandings = null;
			championshipStandings = standings;
		}
	}

	private void initChampionship() {
		Random rnd = new Random();
		// Yields 1 in about one case in four. If nextInt returns Integer.MIN_VALUE, Math.abs stays
		// negative, the remainder is 0, and the flag becomes 1.
		reverseFlag = Math.abs(rnd.nextInt()) % 4 < 1 ? 1 : 0;
		// Stores whatever shuffle returns for these five values.
		championshipIndices = shuffle(new int[] { 60, 61, 62, 63, 64 });
	}

	public final void saveGhost(RacerAi rider, int index, int bestTime) {
		GhostRecord ghost = new GhostRecord();
		ghost.capture(rider, index);
		// The time is set before store() because store also writes the whole bestTimes array.
		setBestTime(bestTime, index);
		ghost.store();
		ghostExists[index] = true;
	}

	public final boolean loadGhost(RacerAi rider, int index) {
		GhostRecord ghost = new GhostRecord();
		// Returns false when no props record exists for this index.
		if (!ghost.load(index))
			return false;
		ghost.restore(rider);
		return true;
	}

	public final void loadGhostFromNet(RacerAi rider, int index) {
		// Builds the ghost from whatever arrays currentGhost holds, prints them, then rebuilds the
		// rider's action list from them.
		int[] prop = currentGhost.props;
		int[] frames = currentGhost.frames;
		byte[] control = currentGhost.controls;
System.out.println("loadGhostDataFromNet-------------------------------------------");
for(int ii = 0;ii<prop.length;ii++){
	System.out.print(prop[ii]+",");
}
System.out.println();
for(int ii = 0;ii<frames.length;ii++){
	System.out.print(frames[ii]+",");
}
System.out.println();
for(int ii = 0;ii<control.length;ii++){
	System.out.print(control[ii]+",");
}
System.out.println();
System.out.println("loadGhostDataFromNet end----------------------------------------");
		GhostRecord ghost = new GhostRecord();
		ghost.set(index, prop, frames, control);
		ghost.restore(rider);
	}

	public final void initGhosts() {
		// Fifteen records are loaded whether or not they exist. Missing ones end up with valid
		// false.
		ghosts = new GhostRecord[15];
		for (int ii = 0; ii < ghosts.length; ++ii) {
			ghosts[ii] = new GhostRecord();
			ghosts[ii].load(ii);
		}
	}

	private void checkGhostFiles() {
		RecordStorage mgr = RecordStorage.getInstance();
		int[] props;
		for (int ii = 0; ii < GameConfig.laneSpeeds.length; ++ii) {
			// Only the props key is checked, so a ghost counts as present even if its frames or
			// controls records are missing.
			props = mgr.loadInts("3dvr46_ghost_" + (ii) + "_prop");
			if (props == null)
				ghostExists[ii] = false;
			else
				ghostExists[ii] = true;
		}
	}

	public final boolean hasGhost(int index) {
		return ghostExists[index];
	}

	final class GhostRecord {
		public boolean valid = false;

		public int ghostId;

		public int[] props;

		public int[] frames;

		public byte[] controls;

		/**
		 * The ghost props layout is bike properties 0 to 3, then the rider's session type and choice. The
		 * action list is walked twice: once to size the arrays, then to fill the parallel controls
		 * and frames arrays in list order.
		 */
		public final void capture(RacerAi rider, int ghostId) {
			this.ghostId = ghostId;
			props = new int[6];
			props[0] = getBikeProperties(GameProgress.this)[0];
			props[1] = getBikeProperties(GameProgress.this)[1];
			props[2] = getBikeProperties(GameProgress.this)[2];
			props[3] = getBikeProperties(GameProgress.this)[3];
			props[4] = rider.settings.type;
			props[5] = rider.settings.choice;
			int count = 0;
			for (ActionNode actionNode = rider.actionHead; actionNode != null; actionNode = actionNode.next)
				count++;
			controls = new byte[count];
			frames = new int[count];
			ActionNode node = rider.actionHead;
			for (int ii = 0; node != null; node = node.next) {
				controls[ii] = node.flags;
				frames[ii] = node.tick;
				ii++;
			}
		}

		/**
		 * Props 1 and 0 are passed to applyTuning in swapped order relative to capture. Props 4
		 * and 5 are narrowed to byte, so only values from -128 to 127 survive unchanged.
		 */
		public final void restore(RacerAi rider) {
			if (props == null)
				return;
			rider.applyTuning(props[1], props[0], props[2], props[3]);
			SessionParams settings = new SessionParams();
			settings.type = (byte) props[4];
			settings.choice = (byte) props[5];
			rider.applySettings(settings);
			ActionNode head = null;
			ActionNode tail = null;
			// Appends at the tail to keep the recorded order. An empty frames array leaves
			// actionHead null.
			for (int ii = 0; ii < frames.length; ii++) {
				ActionNode node = new ActionNode();
				node.tick = frames[ii];
				node.flags = controls[ii];
				if (tail != null) {
					tail.next = node;
					tail = node;
				} else {
					tail = node;
					head = node;
				}
			}
			rider.actionHead = head;
		}

		public final boolean load(int ghostId) {
			this.ghostId = ghostId;
			RecordStorage mgr = RecordStorage.getInstance();
			props = mgr.loadInts("3dvr46_ghost_" + (ghostId) + "_prop");
			frames = mgr.loadInts("3dvr46_ghost_" + (ghostId) + "_frames");
			controls = mgr.loadBytes("3dvr46_ghost_" + (ghostId) + "_controls");
			// Both valid and the return value depend only on props. Frames or controls may still
			// be null.
			valid = true;
			if (props == null)
				valid = false;
			if (props != null)
				return true;
			else
				return false;
		}

		public final void store() {
			RecordStorage mgr = RecordStorage.getInstance();
			mgr.saveInts("3dvr46_ghost_" + (ghostId) + "_prop", props);
			mgr.saveInts("3dvr46_ghost_" + (ghostId) + "_frames", frames);
			mgr.saveBytes("3dvr46_ghost_" + (ghostId) + "_controls", controls);
			// Saving a ghost also persists every best time of the enclosing progress.
			mgr.saveInts("3dvr46_bestTimes", getBestTimes(GameProgress.this));
		}

		public final void set(int ghostId, int[] props, int[] frames,
				byte[] controls) {
			this.ghostId = ghostId;
			// The given arrays are kept by reference, not copied.
			this.props = props;
			this.frames = frames;
			this.controls = controls;
		}
	}

	/**
	 * Fisher-Yates shuffle in place; returns the same array.
	 */
	private static int[] shuffle(int[] values) {
		Random rnd = new Random();
		for (int ii = values.length - 1; ii > 0; ii--) {
			int jj = Math.abs(rnd.nextInt() % (ii + 1));
			int tmp = values[ii];
			values[ii] = values[jj];
			values[jj] = tmp;
		}
		return values;
	}

	public static int[] getBestTimes(GameProgress progress){
		return progress.bestTimes;
	}
}
