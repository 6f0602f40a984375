/*
 * Drives one racer each tick. update() finds the racer's track cell and advances its waypoint
 * count. It then plans control flags by mode: from the track line (follow, finished), from keys
 * (player manual or automatic), from a recorded list (replay) or from scripted gear drills
 * (tactic), or it waits out a wreck (spin). Every planner except spin ends in applyFlags, which
 * turns the flag byte into Painter calls for gear, steering and drift and runs the automatic
 * gearbox. Follow and player plans append each change of flags to a tick-stamped list that replay
 * walks from its head. Lap times, crash counts, overtakes, score and player counters are kept
 * here, while the Painter holds the physical state and points back to this racer.
 */
package unnamed;

import java.util.Random;

public final class RacerAi
{
	/**
	 * Physics body this racer steers; the constructor sets its racer field back to this object.
	 */
	public Painter      painter;

	private GameState      game;

	public Driver        driver;

	/**
	 * When true, applyFlags holds selectedGear; when false, it shifts by speed against
	 * gearThresholds. Any shift-up or shift-down flag turns it on.
	 */
	public boolean       manualGears = false;

	/**
	 * Gear index that applyFlags hands to the painter; the shift steps keep it between 0 and
	 * gearRatios.length - 1.
	 */
	public int           selectedGear;

	/**
	 * Index into GameState.level.objects of the cell that holds the racer, kept current by
	 * findSegment and updateLookahead.
	 */
	public int           segment;
	/**
	 * Segment before this tick's lookahead update; its difference from segment moves waypoint.
	 */
	private int          prevSegment;

	/**
	 * Copy of painter.gearIndex, refreshed in updateGearAndSteer.
	 */
	public int           gear;

	/**
	 * Starts in MODE_FOLLOW, so a new racer follows the track line until something changes its
	 * mode.
	 */
	public byte          mode = MODE_FOLLOW;

	/**
	 * Values of mode, dispatched on in update().
	 */
	public static final byte MODE_PLAYER  = 0;
	public static final byte MODE_REPLAY = 1;
	public static final byte MODE_FOLLOW  = 2;
	public static final byte MODE_FINISHED = 3;
	public static final byte MODE_SPIN  = 4;
	public static final byte MODE_TACTIC = 5;

	/**
	 * isActive treats this flag like the finished and spin modes.
	 */
	public boolean       finished = false;
	/**
	 * Set by PhysicsScene on the player's racer: only it vibrates, counts hard leans and high-speed runs and
	 * watches for driving the wrong way.
	 */
	public boolean       isPlayer = false;
	/**
	 * Counts cell steps since the lap started. It starts at -1 and moves by at most one per tick.
	 * When it reaches the cell count, update() resets it to 0 and adds a lap.
	 */
	public int           waypoint = -1;

	/**
	 * Zero-based index of the current lap, also used to index lapTimes and crashCounts.
	 */
	public int           lap;
	/**
	 * One slot per lap, sized by lapCount; update() indexes it with lap, so lap must stay below
	 * that count.
	 */
	private int[]        lapTimes;

	public boolean       raceOver = false;
	/**
	 * Wrecks per lap, one slot per lap like lapTimes.
	 */
	public int[]         crashCounts;

	/**
	 * Raised by setPlace each time the place number drops.
	 */
	public int           overtakes;
	public int           score;

	public int           highSpeedCount;
	private int          highSpeedTicks;
	/**
	 * Set by applyTuning to three quarters of the top gear's speed limit.
	 */
	private int          speedThreshold;
	public int           hardLeanCount;
	private int          hardLeanTicks;
	/**
	 * Set by applyTuning to half of Painter.getMaxSteer().
	 */
	private int          hardLeanLimit;
	/**
	 * Steering value eased each tick toward twice the painter's steer degrees, clamped by speed.
	 */
	private int          steerSmooth;
	/**
	 * Place passed to the previous setPlace call; 0 is the best place and earns the most points.
	 */
	public int           lastPosition;
	/**
	 * Dot product of the forward vector with the current cell's edge; follow and line plans brake
	 * when it is at most Collision.restitution.
	 */
	private int          headingError;
	/**
	 * Player-only dot product of the forward vector with the vector from this cell to the next
	 * one.
	 */
	private int          targetHeading;
	/**
	 * Segment pair stored by enterWreck and restored by tryReturnToTrack.
	 */
	private int          savedSegment;
	private int          savedPrev;
	private int          actionCount = 0;
	/**
	 * Ticks spent in spin mode; tryReturnToTrack puts the racer back once this passes 30.
	 */
	public int           recoverTicks;
	private Vec2   wreckPosition = new Vec2();
	/**
	 * Mode saved by enterWreck and restored when the racer returns to the track.
	 */
	private byte         previousMode;
	private boolean      boostBeforeWreck;

	public SessionParams  settings;

	/**
	 * enterWreck resets forwardTransform and recoveryTransform to identity and lowers them by the
	 * ride height.
	 */
	public RenderConfig      forwardTransform = GameFactory.createMatrix();
	public RenderConfig      sideTransform = GameFactory.createMatrix();
	public RenderConfig      recoveryTransform = GameFactory.createMatrix();

	// Control flags handed to applyFlags each tick
	private byte       controlFlags = 0x00000000;
	/**
	 * Flags from the previous plan; follow and player plans queue an action only when the new
	 * flags differ.
	 */
	private byte       prevControlFlags = 0x00000000;

	/**
	 * The same bit values are passed to KeyInput, so a key bit and its control bit share one
	 * value.
	 */
	public static final int  BIT_STEER_LEFT  = 0x00000004;
	public static final int  BIT_STEER_RIGHT  = 0x00000008;
	public static final int  BIT_BRAKE = 0x00000002;
	public static final int  BIT_THROTTLE = 0x00000001;
	public static final int  BIT_TOGGLE_GEARBOX = 0x00000010;
	public static final int  BIT_SHIFTUP  = 0x00000020;
	public static final int  BIT_SHIFTDOWN    = 0x00000040;

	private int        reverseOffset = 0;

	/**
	 * Head of the recorded flag changes. playActions advances it node by node, so after a replay
	 * it points past the nodes already played.
	 */
	public ActionNode    actionHead;
	private ActionNode    actionTail;

	public Random        random = new Random();

	/**
	 * painter.boosting as seen on the previous updateBoost call, kept for edge detection.
	 */
	public boolean       wasBoosting = false;

	public int           boostTicks = 0;

	/**
	 * Length of one boost countdown, in updateBoost calls.
	 */
	public int           boostDuration = 300;

	/**
	 * Sub 7: set once the current gear step has been scored, cleared when the next step starts.
	 */
	private boolean      bonusUsed = false;

	/**
	 * Static scratch vectors shared by every instance; each use sets them before reading.
	 */
	private static Vec2 lookaheadVec = new Vec2();

	private static Vec2 scratchA = new Vec2();

	private static Vec2 scratchB = new Vec2();

	private static Vec2 scratchC = new Vec2();

	private static Vec2 scratchD = new Vec2();

	/**
	 * Registers itself on the painter before findSegment and updateGearAndSteer, which read painter
	 * state.
	 */
	public RacerAi(GameState game, Painter painter)
	{
		this.game = game;
		this.painter = painter;
		this.painter.racer = this;
		// Sized by lap count, so lap must stay below lapCount wherever crashCounts[lap] is
		// written.
		crashCounts = new int[game.mode.lapCount];
		findSegment();
		lapTimes = new int[game.mode.lapCount];
		updateGearAndSteer();
	}

	/**
	 * Moves the painter to position facing heading, finds the segment by a full scan and clears
	 * the selected gear, so the racer restarts in gear 0.
	 */
	public final void resetAt(Vec2 position, Vec2 heading)
	{
		painter.resetTo(position, heading);
		findSegment();
		updateGearAndSteer();
		selectedGear = 0;
	}

	/**
	 * Each index is a step on a 0..20 scale passed to lerp; for example, speedIdx 10 gives the
	 * midpoint between the min and max tables.
	 */
	public final void applyTuning(int speedIdx, int powerIdx, int gripIdx, int handlingIdx)
	{
		int[] ratios = new int[painter.gearRatios.length];
		for (int i = 0; i < ratios.length; i++)
		{
			// For example, speedIdx 20 gives exactly the high table entry and speedIdx 0 the low
			// one.
			ratios[i] = lerp(GameConfig.gearRatiosLow[i], GameConfig.gearRatiosHigh[i], speedIdx, 20);
		}
		int[] thresholds = new int[painter.gearThresholds.length];
		for (int i = 0; i < thresholds.length; i++)
		{
			thresholds[i] = lerp(GameConfig.gearThresholdsLow[i], GameConfig.gearThresholdsHigh[i], speedIdx, 20);
		}

		painter.setGearRatios(ratios);
		painter.setGearThresholds(thresholds);
		// High-speed threshold is three quarters of the last speed limit, e.g. a limit of 400 gives
		// 300.
		speedThreshold = thresholds[thresholds.length - 1] * 3 / 4;

		int power = lerp(GameConfig.maxSpeedLow, GameConfig.maxSpeedHigh, powerIdx, 20);
		painter.maxSpeed = power;

		int grip = lerp(GameConfig.accelerationLow, GameConfig.accelerationHigh, gripIdx, 20);
		painter.acceleration = grip;

		// Uses gripIdx, the same index as acceleration, so one setting moves both.
		int drag = lerp(GameConfig.decelerationLow, GameConfig.decelerationHigh, gripIdx, 20);
		painter.deceleration = drag;

		// Integer arithmetic, so a max steer of 61 gives 30.
		hardLeanLimit = Painter.getMaxSteer() * 1/2;

		int handling = lerp(GameConfig.driftBoostLow, GameConfig.driftBoostHigh, handlingIdx, 20);
		painter.driftBoost = handling;
	}

	/**
	 * Integer interpolation that multiplies before dividing, so it truncates only once. For
	 * example, from 100 to 200 at t 5 of 20 gives 100 + 100 * 5 / 20 = 125. A t above scale
	 * extrapolates.
	 */
	private static int lerp(int from, int to, int t, int scale)
	{
		return from + (to - from) * t / scale;
	}

	private void saveWreckPosition(Vec2 v)
	{
		wreckPosition.set(v);
	}

	/**
	 * Scales the current tuning in place by settings.choice. Choice 0 cuts every speed limit by an
	 * eighth (400 becomes 350) and raises drift boost by an eighth and acceleration by a tenth.
	 * Choice 2 does the reverse. Choice 1 and any other value leave the tuning as it is. Repeated
	 * calls compound, since each one multiplies the values already scaled.
	 */
	public final void applySettings(SessionParams settings)
	{
		this.settings = settings;
		switch (this.settings.choice)
		{
		case 0:
			for (int i = 0; i < painter.gearThresholds.length; i++)
			{
				painter.gearThresholds[i] = painter.gearThresholds[i] * 7 / 8;
			}
			painter.driftBoost = painter.driftBoost * 9 / 8;
			painter.acceleration = painter.acceleration * 11 / 10;
			return;
		case 1:
			return;
		case 2:
			for (int i = 0; i < painter.gearThresholds.length; i++)
			{
				painter.gearThresholds[i] = painter.gearThresholds[i] * 9 / 8;
			}
			painter.driftBoost = painter.driftBoost * 7 / 8;
			painter.acceleration = painter.acceleration * 9 / 10;
		}
	}

	/**
	 * False in finished or spin mode, or when the finished flag is set.
	 */
	public final boolean isActive()
	{
		if (mode == MODE_FINISHED || mode == MODE_SPIN || finished)
		{
			return false;
		}
		return true;
	}

	/**
	 * In spin mode returns a fixed 85 or -65 by the sign of steerSmooth; otherwise returns the
	 * smoothed steer.
	 */
	public final int computeSteer()
	{
		if (mode == MODE_SPIN)
		{
			if (steerSmooth > 0)
			{
				return 85;
			}
			return -65;
		}
		return steerSmooth;
	}

	public final int getSteerDegrees()
	{
		return painter.getSteerDegrees();
	}

	public final float getX()
	{
		return painter.posX;
	}

	public final float getY()
	{
		return painter.posY;
	}

	/**
	 * Point ahead of the painter along its velocity scaled by Collision.boxHalf, built as a new
	 * Vec2 on each call.
	 */
	public final Vec2 getForwardVector()
	{
		Vec2 v = new Vec2(painter.velocity);
		v.multiply(Collision.boxHalf);
		v.add(painter.getPosition());
		return v;
	}

	/**
	 * Same construction as getForwardVector, with Collision.tolerance as the scale.
	 */
	public final Vec2 getRightVector()
	{
		Vec2 v = new Vec2(painter.velocity);
		v.multiply(Collision.tolerance);
		v.add(painter.getPosition());
		return v;
	}

	/**
	 * Base height is 3. While a boost countdown runs, speed is above Collision.tolerance and
	 * physics is not paused, a random roll can lift it. Java's remainder keeps the sign, so r % 4
	 * > 2 holds only for a non-negative r with remainder 3. Such an r is odd, so the result
	 * becomes 4; for example, r = 7 gives 7 % 4 = 3 and 3 + 1 = 4. Spin mode adds 3. The call to
	 * updateBoost also advances the boost countdown.
	 */
	public final int getRideHeight()
	{
		int result = 3;
		if (updateBoost() && getSpeed() > Collision.tolerance && !game.physics.isPaused())
		{
			int r;
			if ((r = random.nextInt()) % 4 > 2)
			{
				if (isPlayer)
				{
					GameState.vibrate(100);
				}
				result = 3 + r % 2;
			}
		}
		if (mode == MODE_SPIN)
		{
			result += 3;
		}
		return result;
	}

	public final int getDirectionX()
	{
		return painter.velocity.x;
	}

	public final int getDirectionY()
	{
		return painter.velocity.y;
	}

	public final int getForwardX()
	{
		return painter.forwardVec.x;
	}

	public final int getForwardY()
	{
		return painter.forwardVec.y;
	}

	/**
	 * Speed limit of the painter's current gear.
	 */
	public final int getSpeedLimit()
	{
		return painter.gearThresholds[painter.gearIndex];
	}

	public final int getSpeed()
	{
		return painter.speed;
	}

	/**
	 * Starts a boostDuration countdown on the rising edge of painter.boosting, counts it down while
	 * boosting stays on and clears it on release; returns true while ticks remain.
	 */
	public final boolean updateBoost()
	{
		boolean boosting;
		if ((boosting = painter.boosting) && !wasBoosting)
		{
			boostTicks = boostDuration;
		}
		else if (!boosting)
		{
			boostTicks = 0;
		}
		else if (boostTicks > 0)
		{
			boostTicks--;
		}
		wasBoosting = boosting;
		if (boostTicks != 0)
		{
			return true;
		}
		return false;
	}

	public final void startReplay()
	{
		painter.crashed = true;
		mode = MODE_REPLAY;
		// The replay starts with the automatic gearbox the recorded player started with (the
		// replayed BIT_TOGGLE_GEARBOX flags toggle it as the player did); in manual mode the replayed
		// throttle would stay in gear 0 and the ghost would never move.
		manualGears = false;
	}

	public final boolean isCrashed()
	{
		return painter.crashed;
	}

	/**
	 * Sum of every lap slot, including laps not yet run, which hold zero unless addLapTime has
	 * touched them.
	 */
	public final int getTotalLapTime()
	{
		int sum = 0;
		for (int i = 0; i < lapTimes.length; i++)
		{
			sum += lapTimes[i];
		}
		return sum;
	}

	/**
	 * Adds delta to every lap slot, so with 3 laps a delta of 10 raises getTotalLapTime by 30.
	 */
	public final void addLapTime(int delta)
	{
		for (int i = 0; i < lapTimes.length; i++)
		{
			lapTimes[i] += delta;
		}
	}

	/**
	 * True only when both dot products are negative, i.e. the racer faces away from the current
	 * edge and from the next cell. targetHeading is refreshed only for the player.
	 */
	public final boolean isBehindTarget()
	{
		if (headingError < 0 && targetHeading < 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * The order matters: segment and waypoint are updated before planning, lap counting comes
	 * after the plan, and the gear and smoothed steer are refreshed last.
	 */
	public final void update(int tick)
	{
		updateLookahead();
		updateBoost();
		if (mode == MODE_FOLLOW)
		{
			planFollow(tick);
		}
		else if (mode == MODE_PLAYER)
		{
			if (manualGears)
			{
				planPlayerManual(tick);
			}
			else
			{
				planPlayerAuto(tick);
			}
		}
		else if (mode == MODE_SPIN)
		{
			tryReturnToTrack();
		}
		else if (mode == MODE_REPLAY)
		{
			playActions(tick);
		}
		else if (mode == MODE_FINISHED)
		{
			planLine();
		}
		else if (mode == MODE_TACTIC)
		{
			planTactic(tick);
		}
		// A waypoint count equal to the cell count means a full lap; spin mode and finished races
		// skip the check.
		if (!raceOver && mode != MODE_SPIN && waypoint >= GameState.level.objects.length)
		{
			waypoint = 0;
			lap++;
			// For example, with lapCount 3 the third wrap makes lap 3 and ends the race.
			if (lap >= game.mode.lapCount)
			{
				raceOver = true;
			}
		}
		if (!raceOver)
		{
			// Reached only while raceOver is false, so lap is below lapCount here.
			lapTimes[lap]++;
		}
		else
		{
			mode = MODE_FINISHED;
		}
		updateHighSpeed();
		updateHardLean();
		updateGearAndSteer();
	}

	/**
	 * Player only. While the absolute steer angle stays above hardLeanLimit, the tick counter
	 * runs. A continuous lean is counted on its 30th and 50th ticks, and then the counter restarts
	 * from 0, so later counts fall on the 80th, 100th, 130th tick and so on. Any tick without the
	 * lean resets the counter.
	 */
	private void updateHardLean()
	{
		if (!isPlayer)
		{
			return;
		}
		if (Math.abs(painter.steerAngle) > hardLeanLimit)
		{
			if (hardLeanTicks == 0)
			{
				hardLeanTicks++;
				return;
			}
			hardLeanTicks++;
			if (hardLeanTicks == 30)
			{
				hardLeanCount++;
				return;
			}
			if (hardLeanTicks == 50)
			{
				hardLeanTicks = 0;
				hardLeanCount++;
				return;
			}
		}
		else
		{
			hardLeanTicks = 0;
		}
	}

	/**
	 * Same 30 and 50 tick pattern as hard lean, counted while distance is above speedThreshold.
	 */
	private void updateHighSpeed()
	{
		if (!isPlayer)
		{
			return;
		}
		if (getSpeed() > speedThreshold)
		{
			if (highSpeedTicks == 0)
			{
				highSpeedTicks++;
				return;
			}
			highSpeedTicks++;
			if (highSpeedTicks == 30)
			{
				highSpeedCount++;
				return;
			}
			if (highSpeedTicks == 50)
			{
				highSpeedTicks = 0;
				highSpeedCount++;
				return;
			}
		}
		else
		{
			highSpeedTicks = 0;
		}
	}

	/**
	 * The steer clamp is 50 by default, 35 below Collision.mediumSteps and 20 below
	 * Collision.smallSteps. The subtraction binds before the shift, so steerSmooth closes a
	 * quarter of the gap each tick, floored. For example, steer 30 degrees at high speed gives a
	 * target of 60, clamped to 50; from 0, steerSmooth moves to 12, then 21. A gap of -3 moves it
	 * by -1.
	 */
	private void updateGearAndSteer()
	{
		gear = painter.gearIndex;

		int limit = 50;
		if (getSpeed() < Collision.smallSteps)
		{
			limit = 20;
		}
		else if (getSpeed() < Collision.mediumSteps)
		{
			limit = 35;
		}

		int target;
		if ((target = getSteerDegrees() * 2) < -limit)
		{
			target = -limit;
		}
		if (target > limit)
		{
			target = limit;
		}

		steerSmooth += target - steerSmooth >> 2;
	}

	/**
	 * Takes the first cell whose box of plus or minus 160 around x,y contains the racer's
	 * position; if none matches, segment is left unchanged.
	 */
	private void findSegment()
	{
		float x = getX();
		float y = getY();
		Level2.MapCell[] cells = GameState.level.objects;
		for (int i = 0; i < cells.length; i++)
		{
			float minX = cells[i].x - 160;
			float maxX = cells[i].x + 160;
			float maxY = cells[i].y + 160;
			float minY = cells[i].y - 160;
			if (x >= minX && x <= maxX && y <= maxY && y >= minY)
			{
				segment = i;
				return;
			}
		}
	}

	/**
	 * Counts an overtake on any drop in place. Reaching place 0 scores 2, and reaching place 1 or
	 * 2 scores 1. For example, going from 3 to 1 adds one overtake and one point. The first call
	 * starts from lastPosition 0.
	 */
	public final void setPlace(int position)
	{
		if (position < lastPosition)
		{
			overtakes++;
		}
		if (lastPosition != 0 && position == 0)
		{
			score += 2;
		}
		if ((lastPosition != 1 && position == 1) || (lastPosition != 2 && position == 2))
		{
			score++;
		}
		lastPosition = position;
	}

	/**
	 * If the racer has left its current cell's box of plus or minus 160, tries the cells one
	 * before and one after, wrapping at the ends, and takes the first that contains it; otherwise
	 * segment stays.
	 */
	private void updateLookahead()
	{
		prevSegment = segment;
		int x = (int)getX();
		int y = (int)getY();
		Level2.MapCell[] cells;
		int minX = (cells = GameState.level.objects)[segment].x - 160;
		int maxX = cells[segment].x + 160;
		int maxY = cells[segment].y + 160;
		int minY = cells[segment].y - 160;
		if (x < minX || x > maxX || y > maxY || y < minY)
		{
			for (int candidate = segment - 1; candidate <= segment + 1; candidate++)
			{
				int wrapped = candidate;
				if (candidate < 0)
				{
					wrapped = candidate + cells.length;
				}
				if (candidate > cells.length - 1)
				{
					wrapped = candidate - cells.length;
				}
				int nearMinX = cells[wrapped].x - 160;
				int nearMaxX = cells[wrapped].x + 160;
				int nearMaxY = cells[wrapped].y + 160;
				int nearMinY = cells[wrapped].y - 160;
				if (x >= nearMinX && x <= nearMaxX && y <= nearMaxY && y >= nearMinY)
				{
					segment = wrapped;
					break;
				}
			}
		}
		if (!raceOver && mode != MODE_SPIN)
		{
			int step;
			// A jump of more than one cell is a wrap across index 0 and counts as a single step
			// backwards in index. With 10 cells, 9 to 0 gives -9, read as +1, and 0 to 9 gives 9,
			// read as -1.
			if (Math.abs(step = segment - prevSegment) > 1)
			{
				if (step > 0)
				{
					step = -1;
				}
				else
				{
					step = 1;
				}
			}
			waypoint += step;
		}
		headingError = Vec2.dot(this.painter.forwardVec, cells[segment].edge);
		if (isPlayer)
		{
			int nextIdx = GameState.level.nextIndex(segment);
			lookaheadVec.set(cells[nextIdx].x, cells[nextIdx].y);
			lookaheadVec.subtract(new Vec2(cells[segment].x, cells[segment].y));
			targetHeading = Vec2.dot(this.painter.forwardVec, lookaheadVec);
		}
	}

	/**
	 * Used in finished mode. It does nothing while speed is at most zero. It aims at the sum of
	 * this cell's and the next cell's points scaled by Collision.tolerance, relative to the
	 * racer's position. A contact found by findContact brakes when its hit time is below
	 * Collision.boxHalf. It also steers away from the hit normal, unless the shape is a trigger
	 * while a boost runs.
	 */
	private void planLine()
	{
		if (this.painter.speed <= 0)
		{
			return;
		}
		prevControlFlags = controlFlags;
		controlFlags = 0;
		Level2.MapCell[] cells = GameState.level.objects;
		int target = this.segment;
		// A negative reverseOffset aims at the cell before prevSegment, wrapping -1 to the last
		// index.
		if (reverseOffset < 0 && (target = prevSegment - 1) < 0)
		{
			target += cells.length;
		}
		Vec2 cellPoint = new Vec2(cells[target].point);
		Vec2 forward = new Vec2(this.painter.forwardVec);
		int hitSide = 0;
		int avoid = 0;
		controlFlags &= ~BIT_BRAKE;
		Vec2 aim = new Vec2(cellPoint);
		int next;
		if ((next = this.segment + 1) > cells.length - 1)
		{
			next = 0;
		}
		else if (next < 0)
		{
			next = cells.length - 1;
		}
		aim.add(new Vec2(cells[next].point));
		aim.multiply(Collision.tolerance);
		aim.subtract(this.painter.getPosition());
		int aimSide = forward.cross(aim);
		if (this.painter.speed > Collision.smallSteps && headingError <= Collision.restitution)
		{
			controlFlags |= BIT_BRAKE;
		}
		DrawShape shape;
		if ((shape = this.game.physics.collision.findContact(this.painter)) != null)
		{
			if (Collision.hit.hitTime < Collision.boxHalf)
			{
				controlFlags |= BIT_BRAKE;
			}
			if (!shape.trigger || !updateBoost())
			{
				hitSide = forward.cross(new Vec2(Collision.hit.hitNormal));
				new StringBuffer().append("need to turn ").append(hitSide > 0 ? "left" : "right").toString();
				avoid = 1;
			}
		}
		if (avoid == 1)
		{
			// Avoidance steers with no dead zone; aiming uses Collision.boxHalf as its dead zone.
			setSteerBits(hitSide, 0);
		}
		else
		{
			setSteerBits(aimSide, Collision.boxHalf);
		}
		if ((controlFlags & BIT_BRAKE) <= 0 && this.painter.speed < Collision.smallSteps)
		{
			controlFlags |= BIT_THROTTLE;
		}
		// BIT_BRAKE is forced on here whatever the checks above decided.
		controlFlags |= BIT_BRAKE;
		applyFlags(controlFlags);
	}

	/**
	 * Runs a scripted gear drill chosen by game.mode.sub and does not queue replay actions. Brake,
	 * which applyFlags turns into drift, holds whenever speed passes the limit of selectedGear.
	 */
	private void planTactic(int tick)
	{
		prevControlFlags = controlFlags;
		// Clears the toggle bit so no gearbox toggle from a previous tick reaches applyFlags from
		// this plan.
		controlFlags &= ~BIT_TOGGLE_GEARBOX;
		switch (game.mode.sub)
		{
		case 6:
			if (tick == 0)
			{
				controlFlags |= BIT_SHIFTUP;
			}
			else
			{
				controlFlags &= ~BIT_TOGGLE_GEARBOX;
				controlFlags &= ~BIT_SHIFTUP;
			}
			if (KeyInput.isDown(BIT_BRAKE) || KeyInput.isJustPressed(BIT_THROTTLE) || painter.speed > painter.gearThresholds[selectedGear])
			{
				controlFlags |= BIT_BRAKE;
			}
			else if ((controlFlags & BIT_BRAKE) > 0)
			{
				controlFlags &= ~BIT_BRAKE;
			}
			// Over the first 60 ticks, 0.8333333 per tick lifts targetTilt by about 50, stopping
			// once it reaches 50.
			if (tick <= 60)
			{
				if (game.targetTilt < 50.0F)
				{
					game.targetTilt += 0.8333333F;
					game.offsetZ += 0.16666667F;
					game.offsetX += 0.13333334F;
				}
				break;
			}
			// After tick 60, targetTilt grows by a tenth per tick while tilt is above 70.
			// Otherwise it grows by 30% while the key is held and shrinks by 30% while above 5,
			// then snaps to 0.
			float rate = 0.3F;
			if (game.tilt > 70.0F)
			{
				game.targetTilt += game.targetTilt * 0.1F;
				break;
			}
			if (KeyInput.isDown(1048576))
			{
				game.targetTilt += game.targetTilt * rate;
				break;
			}
			if (game.targetTilt > 5.0F)
			{
				game.targetTilt -= game.targetTilt * rate;
				break;
			}
			game.targetTilt = 0.0F;
			break;
		case 7:
			// Each listed tick starts a new step: a shift up and a fresh chance to score.
			if (tick == 0 || tick == GameConfig.stepTable[1] || tick == GameConfig.stepTable[2] || tick == GameConfig.stepTable[3] || tick == GameConfig.stepTable[4] || tick == GameConfig.stepTable[5])
			{
				controlFlags |= BIT_SHIFTUP;
				bonusUsed = false;
			}
			else
			{
				controlFlags &= ~BIT_TOGGLE_GEARBOX;
				controlFlags &= ~BIT_SHIFTUP;
			}
			if (painter.speed > painter.gearThresholds[selectedGear])
			{
				controlFlags |= BIT_BRAKE;
			}
			else if ((controlFlags & BIT_BRAKE) > 0)
			{
				controlFlags &= ~BIT_BRAKE;
			}
			if (!bonusUsed && selectedGear < 6 && (KeyInput.isJustPressed(1048576) || KeyInput.isJustPressed(BIT_THROTTLE)))
			{
				// The timing window centres on stepTable minus bonusTable for the current gear;
				// within plus or minus 1 scores 2, within plus or minus 3 scores 1, once per step.
				int centre = GameConfig.stepTable[selectedGear] - GameConfig.bonusTable[selectedGear];
				if (tick >= centre - 1 && tick <= centre + 1)
				{
					game.starCount += 2;
				}
				else if (tick >= centre - 1 - 2 && tick <= centre + 1 + 2)
				{
					game.starCount++;
				}
				bonusUsed = true;
			}
			break;
		case 8:
			// Shifts up every 12 ticks through tick 60; keys can force brake only after tick 60.
			if (tick == 0 || tick == 12 || tick == 24 || tick == 36 || tick == 48 || tick == 60)
			{
				controlFlags |= BIT_SHIFTUP;
			}
			else
			{
				controlFlags &= ~BIT_TOGGLE_GEARBOX;
				controlFlags &= ~BIT_SHIFTUP;
			}
			if ((KeyInput.isDown(1048576) || KeyInput.isJustPressed(BIT_BRAKE)) && tick > 60 || painter.speed > painter.gearThresholds[selectedGear])
			{
				controlFlags |= BIT_BRAKE;
			}
			else if ((controlFlags & BIT_BRAKE) > 0)
			{
				controlFlags &= ~BIT_BRAKE;
			}
			break;
		}
		applyFlags(controlFlags);
	}

	/**
	 * AI plan along the track line, aiming as planLine does. When findPartner returns a racer, it
	 * steers by the side that racer lies on, with no dead zone, instead of by the aim. It applies
	 * throttle whenever it does not brake. Each change of flags is queued, so the run can be
	 * replayed.
	 */
	private void planFollow(int tick)
	{
		prevControlFlags = controlFlags;
		controlFlags = 0;
		Level2.MapCell[] cells = GameState.level.objects;
		scratchA.set(cells[segment].point);
		scratchB.set(this.painter.forwardVec);
		int partnerSide = 0;
		int avoid = 0;
		controlFlags &= ~BIT_BRAKE;
		scratchC.set(scratchA);
		int next;
		if ((next = segment + 1) > cells.length - 1)
		{
			next = 0;
		}
		else if (next < 0)
		{
			next = cells.length - 1;
		}
		scratchC.add(cells[next].point);
		scratchC.multiply(Collision.tolerance);
		scratchC.subtract(this.painter.getPosition());
		int aimSide = scratchB.cross(scratchC);
		Painter ahead;
		if ((ahead = game.physics.collision.findPartner(this.painter)) != null)
		{
			scratchD.set(ahead.getPosition());
			scratchD.subtract(this.painter.getPosition());
			partnerSide = scratchB.cross(scratchD);
			avoid = 1;
		}
		if (this.painter.speed > Collision.smallSteps && headingError <= Collision.restitution)
		{
			controlFlags |= BIT_BRAKE;
		}
		if (avoid == 1)
		{
			setSteerBits(partnerSide, 0);
		}
		else
		{
			setSteerBits(aimSide, Collision.boxHalf);
		}
		if ((controlFlags & BIT_BRAKE) <= 0)
		{
			controlFlags |= BIT_THROTTLE;
		}
		if (controlFlags != prevControlFlags)
		{
			queueAction(controlFlags, tick);
		}
		applyFlags(controlFlags);
	}

	/**
	 * Sets steer left above +deadZone, steer right below -deadZone, and neither inside the dead zone.
	 */
	private void setSteerBits(int side, int deadZone)
	{
		if (side > deadZone)
		{
			controlFlags |= BIT_STEER_LEFT;
			controlFlags &= ~BIT_STEER_RIGHT;
			return;
		}
		if (side < -deadZone)
		{
			controlFlags |= BIT_STEER_RIGHT;
			controlFlags &= ~BIT_STEER_LEFT;
			return;
		}
		controlFlags &= ~BIT_STEER_LEFT;
		controlFlags &= ~BIT_STEER_RIGHT;
	}

	/**
	 * In manual mode a throttle tap shifts up and a brake tap shifts down. A held brake, or speed
	 * above the current gear's limit, sets brake, which applyFlags turns into drift. The throttle
	 * bit is not set here; the manual branch of applyFlags still engages selectedGear.
	 */
	private void planPlayerManual(int tick)
	{
		prevControlFlags = controlFlags;
		controlFlags &= ~BIT_TOGGLE_GEARBOX;
		if (KeyInput.isJustPressed(BIT_THROTTLE))
		{
			controlFlags |= BIT_SHIFTUP;
		}
		else
		{
			controlFlags &= ~BIT_SHIFTUP;
		}
		if (KeyInput.isJustPressed(BIT_BRAKE))
		{
			controlFlags |= BIT_SHIFTDOWN;
		}
		else
		{
			controlFlags &= ~BIT_SHIFTDOWN;
		}
		if (KeyInput.isDown(BIT_BRAKE) || painter.speed > painter.gearThresholds[selectedGear])
		{
			controlFlags |= BIT_BRAKE;
		}
		else if ((controlFlags & BIT_BRAKE) > 0)
		{
			controlFlags &= ~BIT_BRAKE;
		}
		if (KeyInput.isDown(BIT_STEER_LEFT))
		{
			controlFlags |= BIT_STEER_LEFT;
		}
		else if ((controlFlags & BIT_STEER_LEFT) > 0)
		{
			controlFlags &= ~BIT_STEER_LEFT;
		}
		if (KeyInput.isDown(BIT_STEER_RIGHT))
		{
			controlFlags |= BIT_STEER_RIGHT;
		}
		else if ((controlFlags & BIT_STEER_RIGHT) > 0)
		{
			controlFlags &= ~BIT_STEER_RIGHT;
		}
		if (controlFlags != prevControlFlags)
		{
			queueAction(controlFlags, tick);
		}
		applyFlags(controlFlags);
	}

	/**
	 * Mirrors the held keys onto their bits. A throttle double tap replaces throttle with a
	 * gearbox toggle for that tick, and applyFlags uses the toggle to flip manualGears.
	 */
	private void planPlayerAuto(int tick)
	{
		prevControlFlags = controlFlags;
		if (KeyInput.isDown(BIT_THROTTLE))
		{
			controlFlags |= BIT_THROTTLE;
		}
		else if ((controlFlags & BIT_THROTTLE) > 0)
		{
			controlFlags &= ~BIT_THROTTLE;
		}
		if (KeyInput.isDown(BIT_BRAKE))
		{
			controlFlags |= BIT_BRAKE;
		}
		else if ((controlFlags & BIT_BRAKE) > 0)
		{
			controlFlags &= ~BIT_BRAKE;
		}
		if (KeyInput.isDown(BIT_STEER_LEFT))
		{
			controlFlags |= BIT_STEER_LEFT;
		}
		else if ((controlFlags & BIT_STEER_LEFT) > 0)
		{
			controlFlags &= ~BIT_STEER_LEFT;
		}
		if (KeyInput.isDown(BIT_STEER_RIGHT))
		{
			controlFlags |= BIT_STEER_RIGHT;
		}
		else if ((controlFlags & BIT_STEER_RIGHT) > 0)
		{
			controlFlags &= ~BIT_STEER_RIGHT;
		}
		if (KeyInput.isDoubleTap(BIT_THROTTLE))
		{
			controlFlags &= ~BIT_THROTTLE;
			controlFlags |= BIT_TOGGLE_GEARBOX;
		}
		else
		{
			controlFlags &= ~BIT_TOGGLE_GEARBOX;
		}
		if (controlFlags != prevControlFlags)
		{
			queueAction(controlFlags, tick);
		}
		applyFlags(controlFlags);
	}

	/**
	 * recoverTicks counts up from 0, so the racer sits out 31 spin ticks and is put back on the
	 * 32nd. It is placed at the wreck spot, facing the saved cell's point, in its saved mode and
	 * boost state.
	 */
	private boolean tryReturnToTrack()
	{
		if (recoverTicks > 30)
		{
			segment = savedSegment;
			prevSegment = savedPrev;
			Level2.MapCell[] cells = GameState.level.objects;
			Vec2 heading = new Vec2(cells[segment].point);
			heading.subtract(wreckPosition);
			heading.normalize();
			resetAt(wreckPosition, heading);
			mode = previousMode;
			if (boostBeforeWreck)
			{
				this.painter.startBoost();
			}
			else
			{
				this.painter.stopBoost();
			}
			recoverTicks = 0;
			return true;
		}
		recoverTicks++;
		return false;
	}

	// Replays queued flag changes when their tick comes up
	private boolean playActions(int tick)
	{
		// Once the list is used up, flags are no longer applied.
		if (actionHead == null)
		{
			return true;
		}
		// Consumes at most one node per call, only when its tick matches exactly; between nodes
		// the last flags are applied again each tick.
		if (actionHead.tick == tick)
		{
			controlFlags = actionHead.flags;
			actionHead = actionHead.next;
			actionCount++;
		}
		applyFlags(controlFlags);
		return false;
	}

	// Turns the control flags into painter calls and automatic gear changes
	private void applyFlags(byte flags)
	{
		// Throttle engages selectedGear; without it the painter gets gear 0.
		if ((flags & BIT_THROTTLE) > 0)
		{
			painter.setGear(selectedGear);
		}
		else
		{
			painter.setGear(0);
		}
		if ((flags & BIT_STEER_LEFT) > 0)
		{
			painter.steerLeft();
		}
		else if ((flags & BIT_STEER_RIGHT) > 0)
		{
			painter.steerRight();
		}
		else
		{
			painter.centerSteer();
		}
		// BIT_BRAKE drives the painter's drift; no separate brake call is made.
		if ((flags & BIT_BRAKE) > 0)
		{
			painter.startDrift();
		}
		else
		{
			painter.stopDrift();
		}
		if ((flags & BIT_SHIFTUP) > 0)
		{
			manualGears = true;
			if (selectedGear < painter.gearRatios.length - 1)
			{
				selectedGear++;
			}
		}
		if ((flags & BIT_SHIFTDOWN) > 0)
		{
			manualGears = true;
			if (selectedGear > 0)
			{
				selectedGear--;
			}
		}
		if ((flags & BIT_TOGGLE_GEARBOX) > 0)
		{
			manualGears = !manualGears;
		}
		if (manualGears)
		{
			painter.setGear(selectedGear);
			return;
		}
		// Automatic shifting: step up from gear 0 at once, otherwise above the lower gear's limit;
		// step down below it.
		if ((flags & BIT_THROTTLE) > 0)
		{
			if (selectedGear == 0)
			{
				selectedGear++;
				return;
			}
			if (selectedGear < painter.gearRatios.length - 1 && getSpeed() > painter.gearThresholds[selectedGear - 1])
			{
				selectedGear++;
				return;
			}
		}
		else if (selectedGear > 0 && getSpeed() < painter.gearThresholds[selectedGear - 1])
		{
			selectedGear--;
		}
	}

	// Appends a flag change with its tick to the action list
	private void queueAction(byte flags, int tick)
	{
		// Counts recorded nodes here, and replayed nodes in playActions, in the same counter.
		actionCount++;
		ActionNode node = new ActionNode();
		node.tick = tick;
		node.flags = flags;
		if (actionTail == null)
		{
			actionTail = node;
			actionHead = node;
			return;
		}
		actionTail.next = node;
		actionTail = node;
	}

	/**
	 * Compares the difference of the two net forces, as measured by normalize, against
	 * Collision.mediumSteps; only this racer is wrecked.
	 */
	public final void onCollideWith(RacerAi other)
	{
		Vec2 diff;
		(diff = new Vec2(painter.netForce)).subtract(other.painter.netForce);
		if (diff.normalize() > Collision.mediumSteps)
		{
			enterWreck();
		}
	}

	/**
	 * Wrecks when the velocity is nearly square to the shape's axis (absolute dot below
	 * Collision.frictionCoef) at a speed above Collision.boxHalf. shape.shape must be a
	 * PoseInterpolator for the cast.
	 */
	public final void onNearOpponent(DrawShape shape)
	{
		if (Math.abs(Vec2.dot(painter.velocity, ((PoseInterpolator)shape.shape).axis)) < Collision.frictionCoef && getSpeed() > Collision.boxHalf)
		{
			enterWreck();
		}
	}

	/**
	 * Ignored while already spinning. It clears the flags, drops to gear 0 and snapshots mode,
	 * segment pair, boost state and position for tryReturnToTrack.
	 */
	private void enterWreck()
	{
		if (mode == MODE_SPIN)
		{
			return;
		}
		controlFlags = 0;
		painter.setGear(0);
		forwardTransform.setIdentity();
		forwardTransform.translate(0.0F, 0.0F, -getRideHeight());
		recoveryTransform.setIdentity();
		recoveryTransform.translate(0.0F, 0.0F, -getRideHeight());
		previousMode = mode;
		savedSegment = segment;
		savedPrev = prevSegment;
		boostBeforeWreck = updateBoost();
		saveWreckPosition(painter.getPosition());
		mode = MODE_SPIN;
		// Indexed by lap, so a wreck after the last lap (lap equals lapCount) is not counted.
		if (!raceOver)
		{
			crashCounts[lap]++;
		}
	}
}
