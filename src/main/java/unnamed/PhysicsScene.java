/*
 * Builds and runs a race. It creates a Collision world that holds static track segments built from
 * the stage's cells and one dynamic body per racer, wraps each body in a RacerAi, and then runs
 * a phase machine from the camera intro through a pause to racing. Each race step updates
 * unfinished racers, checks the mode's end condition, enables only the segments near some racer,
 * steps the world and re-sorts the racers. GameState.level must be set before initWorld, because
 * segment counting, shape creation, start points and sorting all read it.
 */
package unnamed;

import java.util.Random;

public final class PhysicsScene {
    private GameAssets assets;
    /**
     * Number of opponents. initWorld adds one body for the player, except in mode kind 3, which
     * always uses two bodies.
     */
    private int opponentCount;
    private GameState game;
    /**
     * One RacerAi per dynamic body, and after initWorld the last entry is the player. In mode kind 2
     * the array shrinks as racers are eliminated.
     */
    public RacerAi[] racers;
    public RacerAi player;
    /**
     * Indices into racers, sorted so that order[0] is the leading racer. It is kept the same
     * length as racers.
     */
    public int[] order;
    /**
     * Set once checkTransition reports the race settled; after that the end condition is no longer
     * checked.
     */
    private boolean settled;
    /**
     * Count of racing steps. initWorld resets it and stepRace raises it, and the mode end
     * conditions compare it against step limits.
     */
    public int tick;
    /**
     * 0 is the camera intro, 1 a short pause and 2 racing; update switches on it.
     */
    public byte phase;
    public int phaseTimer;
    public Collision collision;
    /**
     * Cell indices whose segments are enabled in the current step. markActive fills it with
     * distinct entries, up to 30 of them.
     */
    public int[] segSlots;
    public int segCount;
    public static Random random;

    static {
        random = new Random();
    }

    /**
     * Drops the player and every racer reference before initWorld allocates a new set, then
     * requests garbage collection.
     */
    private void releaseBodies() {
        this.player = null;
        if (this.racers != null) {
            for (int i = 0; i < this.racers.length; i = i + 1) {
                this.racers[i] = null;
            }
        }
        this.racers = null;
        System.gc();
    }

    /**
     * Replaces the global level with one for this stage before building the world, since
     * initWorld reads it. An exception is printed and leaves the scene partly built.
     */
    public PhysicsScene(GameState game, int opponentCount, int stage) {
        this.assets = GameAssets.getInstance();
        this.settled = false;
        this.phase = 0;
        this.segSlots = new int[30];
        this.segCount = 0;
        try {
            this.game = game;
            this.opponentCount = opponentCount;
            GameState.level = null;
            GameState.level = new Level2(stage);
            initWorld((byte) 0, stage);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the world from scratch. It counts the static segments first so the Collision can be
     * sized, then adds them, then places one body per racer at the stage's start points. initPhase
     * becomes the phase only at the very end.
     */
    public final void initWorld(byte initPhase, int stage) {
        int staticCount = 0;
        int dynamicCount = this.opponentCount + 1;
        // Mode kind 3 uses exactly two bodies, and both start at start point 0.
        if (this.game.mode.sub == 3) {
            dynamicCount = 2;
        }
        Level2.MapCell[] cells = GameState.level.objects;
        int i = 0;
        while (i < cells.length) {
            // The total must equal the number of segments createShapes adds below, since the world
            // is sized from it.
            staticCount = staticCount + PhysicsScene.countSegments(i);
            i++;
        }
        this.collision = new Collision(dynamicCount, staticCount);
        new StringBuffer().append("create physics world: dyn -> ").append(dynamicCount).append("    static -> ")
                .append(staticCount).toString();
        i = 0;
        while (i < cells.length) {
            this.createShapes(i);
            i++;
        }
        // Starts as the identity order; sortBodies reorders it further down.
        this.order = new int[dynamicCount];
        i = 0;
        while (i < this.order.length) {
            this.order[i] = i;
            i++;
        }
        this.releaseBodies();
        this.racers = new RacerAi[dynamicCount];
        i = 0;
        while (i < this.racers.length) {
            int pointIndex = i;
            if (this.game.mode.sub == 3) {
                pointIndex = 0;
            }

            // Each start point gives start x, start y, direction x and direction y as shorts, and
            // these are converted to fixed point for the body.
            short startX = GameState.level.getStartPoint(pointIndex)[0];
            short startY = GameState.level.getStartPoint(pointIndex)[1];
            short dirX = GameState.level.getStartPoint(pointIndex)[2];
            short dirY = GameState.level.getStartPoint(pointIndex)[3];
            int bodyId = this.collision.addBody(new Vec2(FixedMath.fromInt(startX), FixedMath.fromInt(startY)), FixedMath.fromInt(7), null);
            Painter body = this.collision.getBody(bodyId);
            body.setHeading(new Vec2(FixedMath.fromInt(dirX), FixedMath.fromInt(dirY)));
            this.racers[i] = new RacerAi(this.game, body);
            // Opponents start in state 2; the player is switched to state 0 below.
            this.racers[i].mode = RacerAi.MODE_FOLLOW;
            i++;
        }

        // The player is always the last body.
        int last = this.racers.length - 1;
        this.player = this.racers[last];
        this.player.isPlayer = true;
        this.player.mode = RacerAi.MODE_PLAYER;
        // The player takes the last rider, and opponents take riders from the front of the list.
        this.player.driver = Driver.DRIVERS[Driver.DRIVERS.length - 1];
        i = 0;
        while (i < this.racers.length) {
            if (this.racers[i] != this.player) {
                int riderIndex = i;
                // Opponent indices above riders.length - 2 wrap back by riders.length - 1. For
                // example, with 5 riders, opponent 4 gets rider 0.
                if (i > Driver.DRIVERS.length - 1 - 1) {
                    riderIndex = i - (Driver.DRIVERS.length - 1);
                }

                this.racers[i].driver = Driver.DRIVERS[riderIndex];
            }

            i = i + 1;
        }

        GameProgress progress = GameAssets.getInstance().progress;
        int speedLevel = progress.getBikeProperty(1);
        int powerLevel = progress.getBikeProperty(0);
        int gripLevel = progress.getBikeProperty(2);
        int handlingLevel = progress.getBikeProperty(3);
        this.player.applyTuning(speedLevel, powerLevel, gripLevel, handlingLevel);
        // Average of the player's four bike property levels. It becomes the base of the opponents'
        // offsets.
        int average = (speedLevel + powerLevel + gripLevel + handlingLevel) / 4;
        this.player.applySettings(this.game.sessionParams);
        if (this.game.mode.sub == 3) {
            this.racers[0].startReplay();
            if (progress.currentGhost.valid) {
                progress.loadGhostFromNet(this.racers[0], stage);
            } else {
                progress.loadGhost(this.racers[0], stage);
            }
        } else {
            // Every opponent gets all four offsets set to the player's average plus 3; for
            // example, an average of 5 gives 8.
            int offset = average + 3;
            i = 0;
            while (i < this.racers.length) {
                if (this.racers[i] != this.player) {
                    this.racers[i].applyTuning(offset, offset, offset, offset);
                    int maxSpeed = this.racers[i].painter.maxSpeed;
                    // Top speed rises by 4 percent per step of rider order below 6. Order 1 gives
                    // a bonus of 20, so maxSpeed * 120 / 100; order 6 adds nothing, and higher
                    // orders lower the speed.
                    int bonus = (6 - this.racers[i].driver.rank) * 4;
                    this.racers[i].painter.maxSpeed = maxSpeed * (bonus + 100) / 100;
                }

                i = i + 1;
            }

            i = 0;
            while (i < this.racers.length) {
                if (this.racers[i] != this.player) {
                    SessionParams flags = new SessionParams();
                    flags.type = 0;
                    flags.choice = 1;
                    // In rain (mode.rain 1) both bytes are 1; otherwise type is 0 and choice is
                    // 1.
                    if (this.game.mode.rain == 1) {
                        flags.type = 1;
                        flags.choice = 1;
                    }

                    this.racers[i].applySettings(flags);
                }

                i = i + 1;
            }
        }

        this.sortBodies();
        this.tick = 0;
        // Modes 6, 7 and 8 restart the player at x = -2000, heading along +x. Mode 6 keeps the
        // player's current y converted to fixed point, while modes 7 and 8 use y 640.
        if (this.game.mode.sub == 6 || this.game.mode.sub == 7 || this.game.mode.sub == 8) {
            int startY;
            if (this.game.mode.sub == 6) {
                startY = FixedMath.floor(this.player.getY() * FixedMath.ONE);
            } else {
                startY = FixedMath.fromInt(640);
            }

            this.player.resetAt(new Vec2(FixedMath.fromInt(-2000), startY), new Vec2(FixedMath.ONE, 0));
            this.player.mode = RacerAi.MODE_TACTIC;
            if (this.game.mode.sub == 8) {
                // Mode 8 records the start x so that checkTransition can measure the distance
                // covered.
                this.game.baseline = this.player.getX();
            }

            if (this.game.mode.sub == 7) {
                this.player.painter.maxSpeed = FixedMath.fromInt(105);
            }
        }

        this.game.camera.target = this.player;
        this.game.camera.setMode(this.getPhaseCode());
        this.phase = initPhase;
    }

    /**
     * Camera mode 3 for mode kind 6 and 2 for every other mode; used both at world build and at
     * frame 90 of the intro.
     */
    private byte getPhaseCode() {
        if (this.game.mode.sub == 6) {
            return 3;
        }

        return 2;
    }

    /**
     * Pauses or unpauses the world. It moves to game state 201 when it pauses and to 501 when it
     * unpauses.
     */
    public final void togglePause() {
        if (!this.collision.paused) {
            this.collision.togglePaused();
            this.game.setGameState(201);
        } else {
            this.collision.togglePaused();
            this.game.setGameState(501);
        }
    }

    public final boolean isPaused() {
        return this.collision.paused;
    }

    /**
     * initWorld creates a new player RacerAi, so savedActions is carried across by hand. The player is
     * then set to state 1 instead of the fresh 0.
     */
    public final void reset() {
        ActionNode savedActions = this.player.actionHead;
        this.initWorld(((byte) 0), this.game.stage);
        this.settled = false;
        this.player.actionHead = savedActions;
        this.player.mode = RacerAi.MODE_REPLAY;
    }

    /**
     * Advances one frame of the phase machine; only phase 2 moves the physics.
     */
    public final void update() {
        switch (this.phase) {
            case 0: {
                // Phase 0 timeline: camera mode -4 at frame 0, the race's camera mode at frame 90, and after
                // frame 100 the switch to phase 1. The else branch runs on every frame until then.
                if (this.phaseTimer == 0) {
                    this.game.camera.target = this.player;
                    this.game.camera.setMode(((byte) -4));
                }

                if (this.phaseTimer == 90) {
                    this.game.camera.target = this.player;
                    this.game.camera.setMode(this.getPhaseCode());
                }

                if (this.phaseTimer > 100) {
                    this.phaseTimer = 0;
                    this.phase = 1;
                    // Each message is shown at most once, because its flag is cleared as it is
                    // shown. The first applies only to modes other than 4 to 8 when variant is 1.
                    if (this.game.mode.sub != 4 && this.game.mode.sub != 5 && this.game.mode.sub != 6 && this.game.mode.sub != 7 && this.game.mode.sub != 8 && this.game.visible && this.game.mode.variant == 1) {
                        this.game.visible = false;
                        this.game.canvas.showMessage(GameAssets.fontMid, GameAssets.getInstance().langTexts[25], true, -1);
                    }

                    if (this.game.running && this.game.mode.variant == 2) {
                        this.game.running = false;
                        this.game.canvas.showMessage(GameAssets.fontMid, GameAssets.getInstance().langTexts[25], true, -1);
                    }
                } else {
                    this.game.camera.update();
                    GameAssets.getInstance().groundQueue.release();
                    if (!GameAssets.isDemo()) {
                        GameAssets.getInstance().treeQueue.release();
                    }

                    this.phaseTimer = this.phaseTimer + 1;
                }

                break;
            }
            case 1: {
                // The test reads the timer before incrementing it. Counting from 0, 41 > 40 is
                // first true on the 42nd call, which then starts racing.
                if (this.phaseTimer++ > 40) {
                    this.phaseTimer = 0;
                    this.phase = 2;
                }

                break;
            }
            case 2: {
                this.stepRace();
                break;
            }
        }
    }

    private void stepRace() {
        int i = 0;
        while (i < this.racers.length) {
            if (!this.racers[i].finished) {
                this.racers[i].update(this.tick);
            }

            i = i + 1;
        }

        // Once the race is settled, end conditions are no longer evaluated.
        if (!this.settled) {
            this.settled = this.checkTransition();
        }

        // Segments enabled last step are cleared first, so after the restore loop only cells
        // near some racer are active.
        i = 0;
        while (i < this.segCount) {
            this.collision.disableContactsOf(this.segSlots[i]);
            i = i + 1;
        }

        this.segCount = 0;
        Level2.MapCell[] cells = GameState.level.objects;
        i = 0;
        while (i < this.racers.length) {
            int current = this.racers[i].segment;
            // Marks the cells from segment - 2 to segment + 1 around each racer, wrapping at
            // both ends. With 50 cells and segment 0, these are 48, 49, 0 and 1.
            int segment = current - 2;
            // activate the segments around each body, wrapping around the track
            while (segment <= current + 1) {
                int wrapped = segment;
                if (segment < 0) {
                    wrapped = segment + cells.length;
                }

                if (wrapped > cells.length - 1) {
                    wrapped -= cells.length;
                }

                this.markActive(wrapped);
                ++segment;
            }

            ++i;
        }

        i = 0;
        while (i < this.segCount) {
            this.collision.enableContactsOf(this.segSlots[i]);
            i = i + 1;
        }

        // Sorting after the step makes places reflect the new positions.
        this.collision.step();
        this.sortBodies();
        if (this.player.isActive() && this.player.getSpeed() > Collision.FINISH_SPEED) {
            MotionPlayer.getInstance().startSand(this.player.painter.getPosition());
        }

        // The step effect holds each part 1 update in rain and 3 otherwise. Without rain, only
        // the skid test can fire it: lean beyond 20 while above SKID_SPEED.
        int raining = this.game.mode.rain == 1 ? 1 : 0;
        if (raining != 0 && this.player.getSpeed() > Collision.ASSIST_SPEED || Math.abs(this.player.computeSteer()) > 20 && this.player.getSpeed() > Collision.SKID_SPEED) {
            MotionPlayer.getInstance().startSmoke(this.player.painter.getPosition(), raining != 0 ? 1 : 3);
        }

        this.game.camera.update();
        // tick advances only during racing, not in the intro phases.
        ++this.tick;
    }

    /** Checks the end condition of the current mode; true once the race is settled. */
    private boolean checkTransition() {
        // Most cases end the race by moving to game state 541 and return true so the check stops.
        // Mode 4 returns false even when ending and relies on player.raceOver to skip later calls.
        switch (this.game.mode.sub) {
            case 0: {
                if (GameState.gameState == 501 && this.player.raceOver) {
                    this.game.computeStars();
                    this.game.setGameState(541);
                    return true;
                }

                break;
            }
            case 1: {
                // Ends when tick reaches the mode multiplier times the stage delay, or when the
                // player is done. The speed rank is enabled only if the player actually finished,
                // and every racer is then marked done.
                if (GameState.gameState == 501 && (this.tick >= this.game.mode.lapCount * GameConstants.delays[this.game.stage] || this.player.raceOver)) {
                    if (this.player.raceOver) {
                        this.game.enableSpeedRank();
                    } else {
                        this.game.disableSpeedRank();
                    }

                    int i = 0;
                    while (i < this.racers.length) {
                        this.racers[i].raceOver = true;
                        ++i;
                    }

                    this.game.setGameState(541);
                    return true;
                }

                break;
            }
            case 2: {
                // Elimination: when the second-to-last racer's rank exceeds the last racer's rank,
                // the last racer is out.
                RacerAi last = this.racers[this.order[this.order.length - 1]];
                RacerAi previous = this.racers[this.order[this.order.length - 2]];
                if (previous.lap > last.lap) {
                    last.raceOver = true;
                    int remaining = this.racers.length - 1;
                    // An eliminated opponent is removed while at least two racers remain.
                    // Otherwise the race ends, with the bonus rank depending on whether the player
                    // was the one eliminated.
                    if (last != this.player && remaining > 1) {
                        // drop the eliminated racer and keep going
                        RacerAi[] kept = new RacerAi[remaining];
                        int[] newOrder = new int[remaining];
                        int count = 0;
                        int i = 0;
                        while (i < this.racers.length) {
                            if (this.racers[i] != last) {
                                kept[count] = this.racers[i];
                                ++count;
                            }

                            ++i;
                        }

                        // order is rebuilt as the identity so that it indexes the smaller racers
                        // array; sortBodies then restores the places.
                        this.racers = kept;
                        i = 0;
                        while (i < remaining) {
                            newOrder[i] = i;
                            ++i;
                        }

                        this.order = newOrder;
                        this.sortBodies();
                    } else {
                        int i = 0;
                        while (i < this.racers.length) {
                            this.racers[i].raceOver = true;
                            ++i;
                        }

                        if (last == this.player) {
                            this.game.disableBonusRank();
                        } else {
                            this.game.enableBonusRank();
                        }

                        this.game.setGameState(541);
                        return true;
                    }
                }

                break;
            }
            case 3: {
                if (GameState.gameState == 501 && this.player.raceOver) {
                    this.sortBodies();
                    // The best lap is enabled only if the player finished first, at position 0.
                    if (this.player.lastPosition == 0) {
                        this.game.enableBestLap();
                    } else {
                        this.game.disableBestLap();
                    }

                    this.game.setGameState(541);
                    return true;
                }

                break;
            }
            case 4: {
                // Returning false keeps settled false, so this check stops a race that has already
                // ended from ending again.
                if (this.player.raceOver) {
                    return false;
                }

                // A lap of 20 or more ends with results. Below that, 600 steps or a lap under -1
                // ends without results.
                if (this.player.waypoint < 20) {
                    if (this.tick >= 600 || this.player.waypoint < -1) {
                        this.player.raceOver = true;
                        this.game.clearResults();
                        this.game.setGameState(541);
                        return false;
                    }
                } else {
                    this.player.raceOver = true;
                    this.game.enableResults();
                    this.game.setGameState(541);
                    return false;
                }

                break;
            }
            case 5: {
                // Ends after 1680 steps or as soon as the player is done.
                if (this.tick < 1680 && !this.player.raceOver) {
                    break;
                }

                this.player.raceOver = true;
                this.game.setLapStars();
                this.game.setGameState(541);
                return true;
            }
            case 6: {
                // After 60 steps, ends when the tilt leaves the range (5, 70] or the lap exceeds
                // 10.
                if (this.tick > 60 && (this.game.tilt > 70f || this.game.tilt <= 5f || this.player.waypoint > 10)) {
                    this.player.raceOver = true;
                    this.game.setTimeStars();
                    this.game.setGameState(541);
                    return true;
                }

                break;
            }
            case 7: {
                // Reuses phaseTimer, which is 0 when racing starts, as a counter. It counts only
                // once the player reaches stage 6, because of short-circuit evaluation, and ends
                // on the 17th such step.
                if (!this.player.raceOver && this.player.selectedGear == 6 && this.phaseTimer++ > 15) {
                    this.player.raceOver = true;
                    this.game.applyStars();
                    this.game.setGameState(541);
                    return true;
                }

                break;
            }
            case 8: {
                if (this.tick > 60) {
                    // After a 60-step grace period, the race ends with results hidden after 320
                    // more steps or 3600 units past the baseline. Stopping earlier, at speed 0,
                    // instead computes distance stars.
                    if (this.tick - 60 > 320 || (this.player.getX() - this.game.baseline >= 3600f)) {
                        this.player.raceOver = true;
                        this.game.hideResults();
                        this.game.setGameState(541);
                        return true;
                    } else if (this.player.getSpeed() == 0) {
                        this.player.raceOver = true;
                        this.game.computeDistanceStars();
                        this.game.setGameState(541);
                        return true;
                    }
                }

                break;
            }
        }

        return false;
    }

    /** Orders racers: finished first by sort key, then by rank, lap and distance to the next segment. */
    private void sortBodies() {
        // Exchange sort over order: each later entry that should rank ahead of the slot at outer
        // is swapped into it. If both are done, the lower sort key goes first. If only the later
        // one is done, they always swap. Otherwise the higher rank goes first, then the higher
        // lap, then the racer closer to a reference cell.
        int outer = 0;
        while (outer < this.order.length) {
            int inner = outer + 1;
            while (inner < this.order.length) {
                int swap = 0;
                if (this.racers[this.order[outer]].raceOver && this.racers[this.order[inner]].raceOver) {
                    if (this.racers[this.order[outer]].getTotalLapTime() > this.racers[this.order[inner]].getTotalLapTime()) {
                        swap = 1;
                    }
                } else if (this.racers[this.order[outer]].raceOver || !this.racers[this.order[inner]].raceOver) {
                    if (this.racers[this.order[outer]].lap <= this.racers[this.order[inner]].lap) {
                        if (this.racers[this.order[outer]].lap < this.racers[this.order[inner]].lap) {
                            swap = 1;
                        } else if (this.racers[this.order[outer]].waypoint <= this.racers[this.order[inner]].waypoint) {
                            if (this.racers[this.order[outer]].waypoint < this.racers[this.order[inner]].waypoint) {
                                swap = 1;
                            } else {
                                // Both racers are measured against the centre of the cell
                                // after the outer racer's segment, wrapping to 0 past the end.
                                // Squared distances are compared, so no square root is needed.
                                int next = this.racers[this.order[outer]].segment + 1;
                                Level2.MapCell[] cells = GameState.level.objects;
                                if (next >= cells.length) {
                                    next -= cells.length;
                                }

                                int dx1 = ((int)this.racers[this.order[outer]].getX()) - cells[next].x;
                                int dy1 = ((int)this.racers[this.order[outer]].getY()) - cells[next].y;
                                int dx2 = ((int)this.racers[this.order[inner]].getX()) - cells[next].x;
                                int dy2 = ((int)this.racers[this.order[inner]].getY()) - cells[next].y;
                                if (dx1 * dx1 + dy1 * dy1 > dx2 * dx2 + dy2 * dy2) {
                                    swap = 1;
                                }
                            }
                        }
                    }
                } else {
                    swap = 1;
                }

                if (swap != 0) {
                    int tmp = this.order[inner];
                    this.order[inner] = this.order[outer];
                    this.order[outer] = tmp;
                }

                ++inner;
            }

            ++outer;
        }

        // Each racer is told its place, with 0 for the leader.
        int place = 0;
        while (place < this.order.length) {
            int index = this.order[place];
            this.racers[index].setPlace(place);
            ++place;
        }
    }

    public final void finishOpponents() {
        this.finishOpponentsAtRandomTimes();
    }

    /**
     * Returns a value between the two bounds, inclusive, given in either order; for example, (10,
     * 80) yields 10 to 80. nextInt() % 71 can be negative, so abs maps it to 0 to 70. -1 is
     * returned only when an exception is caught.
     */
    private static int randomInRange(int min, int max) {
        int low = 0;
        int high = 0;
        try {
            if (max == min) {
                return min;
            }

            if (max < min) {
                high = min;
                low = max;
            } else {
                high = max;
                low = min;
            }

            int offset = Math.abs(PhysicsScene.random.nextInt() % (high - low + 1));
            return low + offset;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Gives every unfinished opponent an invented result and marks it done. records holds 20
     * running totals, each 10 to 80 above the previous one; for example, gaps of 30 and 15 give 30
     * and 45. The entry is picked by the racer's position, which must be below 20.
     */
    private void finishOpponentsAtRandomTimes() {
        int[] records = new int[20];
        int total = 0;
        int i = 0;
        while (i < records.length) {
            total = total + PhysicsScene.randomInRange(10, 80);
            records[i] = total;
            ++i;
        }

        i = 0;
        while (i < this.racers.length) {
            if (this.racers[i] != this.player && !this.racers[i].raceOver) {
                int time = records[this.racers[i].lastPosition];
                this.racers[i].addLapTime(time);
                this.racers[i].raceOver = true;
            }

            ++i;
        }
    }

    /**
     * Appends segIndex unless it is already present, so segSlots stays free of duplicates; found
     * by a linear scan over the filled part.
     */
    private void markActive(int segIndex) {
        int i = 0;
        while (i < this.segCount) {
            if (this.segSlots[i] == segIndex) {
                break;
            }

            ++i;
        }

        if (i == this.segCount) {
            this.segSlots[this.segCount++] = segIndex;
        }
    }

    /**
     * Counts the segments that createShapes will add for one cell: kind-0 parts of its shape,
     * of the alternate shapes of its placements, and of its extra parts. A polyline of n points
     * stored as 2n values gives n - 1 segments, so 8 values give 3.
     */
    private static int countSegments(int shapeIndex) {
        int count = 0;
        Level2.MapCell cell = GameState.level.objects[shapeIndex];
        short shapeId = cell.meshIndex;
        Level2.CollideData[] parts = GameState.level.getGroundCollide(shapeId);
        int i = 0;
        while (i < parts.length) {
            if (parts[i].type == 0) {
                count += parts[i].points.length / 2 - 1;
            }

            ++i;
        }

        Level2.Trigger[] placements = GameState.level.triggers[shapeIndex];
        i = 0;
        while (i < placements.length) {
            Level2.CollideData[] altParts = GameState.level.getCityCollide(placements[i].meshIndex);
            if (altParts != null) {
                int j = 0;
                while (j < altParts.length) {
                    if (altParts[j].type == 0) {
                        count += altParts[j].points.length / 2 - 1;
                    }

                    ++j;
                }
            }

            ++i;
        }

        Level2.CollideData[] extraParts = GameState.level.getTileCollide(shapeIndex);
        if (extraParts != null) {
            i = 0;
            while (i < extraParts.length) {
                if (extraParts[i].type == 0) {
                    count += extraParts[i].points.length / 2 - 1;
                }

                ++i;
            }
        }

        return count;
    }

    /**
     * Adds the segments counted by countSegments, each with owner set to shapeIndex. Main-shape
     * points are offset by the cell centre and placement parts by the placement centre, both
     * converted to fixed point; extra parts use their coordinates unchanged.
     */
    private void createShapes(int shapeIndex) {
        Level2.MapCell cell = GameState.level.objects[shapeIndex];
        Vec2 start = new Vec2();
        Vec2 end = new Vec2();
        short shapeId = cell.meshIndex;
        Level2.CollideData[] parts = GameState.level.getGroundCollide(shapeId);
        int part = 0;
        while (part < parts.length) {
            if (parts[part].type == 0) {
                int segments = parts[part].points.length / 2 - 1;
                int offsetX = FixedMath.fromInt(cell.x);
                int offsetY = FixedMath.fromInt(cell.y);
                int n = 0;
                int p = 0;
                while (n < segments) {
                    start.set(parts[part].points[p] + offsetX, parts[part].points[p + 1] + offsetY);
                    end.set(parts[part].points[p + 2] + offsetX, parts[part].points[p + 3] + offsetY);
                    DrawShape segment = this.collision.getContact(this.collision.addSegment(start, end));
                    segment.setPriority(shapeIndex);
                    // Style 0 segments get action 0 and are trigger lines, style 1 segments get
                    // action 1, and other styles keep the defaults.
                    if (parts[part].flags == 0) {
                        segment.configure(((byte) 0), this.game.actionHandler);
                        segment.trigger = true;
                    } else if (parts[part].flags == 1) {
                        segment.configure(((byte) 1), this.game.actionHandler);
                    }

                    ++n;
                    // p steps by one point, two values, so consecutive segments share an endpoint.
                    p += 2;
                }
            }

            ++part;
        }

        Level2.Trigger[] placements = GameState.level.triggers[shapeIndex];
        int placement = 0;
        while (placement < placements.length) {
            Level2.CollideData[] altParts = GameState.level.getCityCollide(placements[placement].meshIndex);
            if (altParts != null) {
                part = 0;
                while (part < altParts.length) {
                    if (altParts[part].type == 0) {
                        int segments = altParts[part].points.length / 2 - 1;
                        int offsetX = FixedMath.fromInt(placements[placement].posX);
                        int offsetY = FixedMath.fromInt(placements[placement].posY);
                        int n = 0;
                        int p = 0;
                        while (n < segments) {
                            start.set(altParts[part].points[p] + offsetX, altParts[part].points[p + 1] + offsetY);
                            end.set(altParts[part].points[p + 2] + offsetX, altParts[part].points[p + 3] + offsetY);
                            this.collision.getContact(this.collision.addSegment(start, end)).setPriority(shapeIndex);
                            ++n;
                            p += 2;
                        }
                    }

                    ++part;
                }
            }

            ++placement;
        }

        Level2.CollideData[] extraParts = GameState.level.getTileCollide(shapeIndex);
        if (extraParts != null) {
            part = 0;
            while (part < extraParts.length) {
                if (extraParts[part].type == 0) {
                    int segments = extraParts[part].points.length / 2 - 1;
                    int n = 0;
                    int p = 0;
                    while (n < segments) {
                        start.set(extraParts[part].points[p], extraParts[part].points[p + 1]);
                        end.set(extraParts[part].points[p + 2], extraParts[part].points[p + 3]);
                        this.collision.getContact(this.collision.addSegment(start, end)).setPriority(shapeIndex);
                        ++n;
                        p += 2;
                    }
                }

                ++part;
            }
        }
    }
}
