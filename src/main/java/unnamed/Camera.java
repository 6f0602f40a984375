/*
 * Positions the 3D view around a followed racer. setMode picks a layout for position, look-at
 * point and up vector and reapplies the perspective; update, run each frame, steps or eases those
 * vectors toward the mode's desired values and rebuilds the view matrix. Negative modes are
 * scripted views such as the start-grid approach, 0 and 1 are key-driven, and 2 and 3 chase the
 * racer from behind and from the side. Racer and level values arrive in FixedMath form and are
 * turned into float world units with toInt. target must be set before modes -5, -4, 2 or 3 are
 * used, and update also refreshes the occlusion value read by isOccluded.
 */
package unnamed;

public final class Camera {
	private float[] cameraPos;
	private float[] cameraTarget;
	private float[] cameraUp;
	/**
	 * The point that update moves cameraPos toward in easing modes; desiredTarget does the same
	 * for cameraTarget in modes 2 and 3.
	 */
	private float[] desiredPos;
	private float[] desiredTarget;
	/**
	 * Height above the target's ride height in mode 0; keys change it there, setMode(0) resets it
	 * to 700 and setMode(-3) to 1400.
	 */
	private int distance;
	/**
	 * Ranges from -5 to 3: setMode lays out -4 to 3, while update handles -5, -4 and 0 to 3.
	 */
	private byte mode;
	private float nearPlane;
	private float farPlane;
	private float fovy;
	public RacerAi target;

	public Transform3 view;
	/**
	 * Dot product of the view offset and the current track segment direction, recomputed by each
	 * update with a target.
	 */
	private int occlusion;

	/**
	 * Scratch vector reused by update to avoid allocating the segment direction every frame.
	 */
	private Vec2 tmpVector = new Vec2();

	private GameState game;

	public Camera(GameState game) {
		// The view is created here and again below; the second one replaces this one.
		this.view = GameFactory.createView();
		
		this.distance = 700;
		this.nearPlane = 10.0F;
		this.farPlane = 1600.0F;
		this.fovy = 60.0F;
		this.freeLook = false;
		this.cameraPos = new float[3];
		
		this.cameraPos[0] = 0.0F;
		this.cameraPos[1] = 0.0F;
		this.cameraPos[2] = 1000.0F;
		this.cameraTarget = new float[3];
		this.cameraTarget[0] = 0.0F;
		this.cameraTarget[1] = 0.0F;
		this.cameraTarget[2] = -1.0F;
		this.cameraUp = new float[3];
		this.cameraUp[0] = 0.0F;
		this.cameraUp[1] = 1.0F;
		this.cameraUp[2] = 0.0F;
		this.desiredPos = new float[3];
		this.desiredPos[0] = 0.0F;
		this.desiredPos[1] = 0.0F;
		this.desiredPos[2] = 0.0F;
		this.desiredTarget = new float[3];
		this.desiredTarget[0] = 0.0F;
		this.desiredTarget[1] = 0.0F;
		this.desiredTarget[2] = 0.0F;
	
		
		this.game = game;
		this.view = GameFactory.createView();
		this.setMode((byte) 0);
	}

	public final boolean isArrived() {
		return this.mode == -4 ? true : false;
	}

	/**
	 * Modes 2 and 3 place the camera straight at its chase spot, so the next update eases from
	 * close by rather than from the old mode's position.
	 */
	public final void setMode(byte mode) {
		this.mode = mode;
		this.view.setPerspective(this.nearPlane, this.farPlane, this.fovy,
				ViewState.viewWidth, ViewState.viewHeight);
		switch (this.mode) {
		case -4:
			Vec2 base = getStartDirection();
			Vec2 side = new Vec2(base);
			// The grid side follows the number of start points: with 5, (5-1)%4 = 0 is under 2 and
			// the offset turns right; with 7 it is 2 and turns left.
			if ((GameState.level.startPoints.length - 1) % 4 < 2) {
				side.rotateRight();
			} else {
				side.rotateLeft();
			}
			// The start direction is scaled by 400 and the side vector by 50, both relative to
			// start point 0; update later eases toward a point scaled by -150 instead.
			side.multiply(FixedMath.fromInt(50));
			base.multiply(FixedMath.fromInt(400));
			base.add(side);
			base.add(getStartPosition());

			this.cameraPos[0] = FixedMath.toInt(base.x);
			this.cameraPos[1] = FixedMath.toInt(base.y);
			this.cameraPos[2] = 10.0F;
			// The target's x, y and ride height are used as the x, y and z of the
			// look-at point here and in every following mode.
			this.cameraTarget[0] = target.getX();
			this.cameraTarget[1] = target.getY();
			this.cameraTarget[2] = target.getRideHeight();
			this.cameraUp[0] = 0.0F;
			this.cameraUp[1] = 0.0F;
			this.cameraUp[2] = 1.0F;
			this.view.lookAt(this.cameraPos, this.cameraTarget, this.cameraUp);
			// Negative modes return right away. Modes 0 and 1 only set vectors and leave the
			// view matrix unchanged until update runs.
			return;

		case -3:
			// Modes -3, 0 and 1 pass cameraTarget to lookAlong, so there it holds a direction,
			// here (0, 0, -1), not a point.
			this.distance = 1400;
			this.cameraPos[0] = 0.0F;
			this.cameraPos[1] = 400.0F;
			this.cameraPos[2] = (float) this.distance;
			this.cameraTarget[0] = 0.0F;
			this.cameraTarget[1] = 0.0F;
			this.cameraTarget[2] = -1.0F;
			this.cameraUp[0] = 0.0F;
			this.cameraUp[1] = 1.0F;
			this.cameraUp[2] = 0.0F;
			this.view.lookAlong(this.cameraPos, this.cameraTarget, this.cameraUp);
			return;

		case -2:
			this.cameraPos[0] = 0.0F;
			this.cameraPos[1] = -66.0F;
			this.cameraPos[2] = 20.0F;
			this.cameraTarget[0] = 0.0F;
			this.cameraTarget[1] = 0.0F;
			this.cameraTarget[2] = -6.0F;
			this.cameraUp[0] = 0.0F;
			this.cameraUp[1] = 0.0F;
			this.cameraUp[2] = 1.0F;
			this.view.lookAt(this.cameraPos, this.cameraTarget,
					this.cameraUp);
			return;
		case -1:
			cameraPos[0] = 0.0F;
			cameraPos[1] = -56.0F;
			cameraPos[2] = 20.0F;
			cameraTarget[0] = 0.0F;
			cameraTarget[1] = 0.0F;
			cameraTarget[2] = 0.0F;
			cameraUp[0] = 0.0F;
			cameraUp[1] = 0.0F;
			cameraUp[2] = 1.0F;
			this.view.lookAt(cameraPos, cameraTarget, cameraUp);
			return;
		case 0:
			// Starts 700 above the origin; update then tracks the target's x, y and ride height
			// plus distance.
			distance = 700;
			cameraPos[0] = 0.0F;
			cameraPos[1] = 0.0F;
			cameraPos[2] = (float) distance;
			cameraTarget[0] = 0.0F;
			cameraTarget[1] = 0.0F;
			cameraTarget[2] = -1.0F;
			cameraUp[0] = 0.0F;
			cameraUp[1] = 1.0F;
			cameraUp[2] = 0.0F;
			break;
		case 1:
			// cameraTarget (0, 1, -0.268) is the starting direction that moveForward and rotate
			// steer in update.
			cameraPos[0] = 0.0F;
			cameraPos[1] = 0.0F;
			cameraPos[2] = 70.0F;
			cameraTarget[0] = 0.0F;
			cameraTarget[1] = 1.0F;
			cameraTarget[2] = -0.2680F;
			cameraUp[0] = 0.0F;
			cameraUp[1] = 0.0F;
			cameraUp[2] = 1.0F;
			break;
		case 2:
			// 80 units behind the racer along its direction and 50 above its ride height, looking
			// at a point 40 above; toInt turns the fixed-point products back into world units.
			this.cameraPos[0] = (float) (target.getX() - FixedMath
					.toInt(target.getDirectionX() * 80));
			this.cameraPos[1] = (float) (target.getY() - FixedMath
					.toInt(target.getDirectionY() * 80));
			this.cameraPos[2] = (float) (target.getRideHeight() + 50);
			this.cameraTarget[0] = (float) target.getX();
			this.cameraTarget[1] = (float) target.getY();
			this.cameraTarget[2] = (float) (target.getRideHeight() + 40);
			this.cameraUp[0] = 0.0F;
			this.cameraUp[1] = 0.0F;
			this.cameraUp[2] = 1.0F;
			this.view.lookAt(this.cameraPos, this.cameraTarget,
					this.cameraUp);
			break;
		case 3:
			// The racer's direction rotated right gives the side vector; the camera sits 40 units
			// out along it.
			Vec2 offset = new Vec2(target.getDirectionX(), target.getDirectionY());
			offset.rotateRight();
			this.cameraPos[0] = (float) (target.getX() + FixedMath
					.toInt(offset.x * 40));
			this.cameraPos[1] = (float) (target.getY() + FixedMath
					.toInt(offset.y * 40));
			this.cameraPos[2] = (float) (target.getRideHeight() + 50);
			this.cameraTarget[0] = (float) target.getX();
			this.cameraTarget[1] = (float) target.getY();
			this.cameraTarget[2] = (float) (target.getRideHeight() + 40);
			this.cameraUp[0] = 0.0F;
			this.cameraUp[1] = 0.0F;
			this.cameraUp[2] = 1.0F;
			this.view.lookAt(this.cameraPos, this.cameraTarget,
					this.cameraUp);
			break;
		}

	}

	/**
	 * Cycles 0 to 3; from a negative mode it counts up through the rest, e.g. -2 goes to -1, then
	 * 0.
	 */
	public final void nextMode() {
		++this.mode;
		if (this.mode >= 4) {
			this.mode = 0;
		}

		this.setMode(this.mode);
	}

	private boolean freeLook = false;

	private void moveForward(float speed) {
		float[] direction = new float[3];
		// direction is filled from the view; when freeLook is off the camera moves only in x
		// and y.
		this.view.getViewDirection(direction);
		if (this.freeLook) {
			this.cameraPos[0] += direction[0] * speed;
			this.cameraPos[1] += direction[1] * speed;
			this.cameraPos[2] += direction[2] * speed;
		} else {
			this.cameraPos[0] += direction[0] * speed;
			this.cameraPos[1] += direction[1] * speed;
		}
	}

	/**
	 * Rotates both the up vector and cameraTarget by the same matrix, so with the z rotation the
	 * view direction turns about the vertical axis.
	 */
	private void rotate(float angle) {
		RenderConfig rotation = GameFactory.createMatrix();
		if (!this.freeLook) {
			rotation.rotateZ(angle);
		}

		Vector3 vec = new Vector3(this.cameraUp[0], this.cameraUp[1],
				this.cameraUp[2]);
		vec.transform(rotation);
		this.cameraUp[0] = vec.posX;
		this.cameraUp[1] = vec.posY;
		this.cameraUp[2] = vec.posZ;
		vec.set(this.cameraTarget[0], this.cameraTarget[1],
				this.cameraTarget[2]);
		vec.transform(rotation);
		this.cameraTarget[0] = vec.posX;
		this.cameraTarget[1] = vec.posY;
		this.cameraTarget[2] = vec.posZ;
	}

	/**
	 * Modes -3, -2 and -1 have no case here, so their view stays as setMode left it; only the
	 * occlusion step runs for them.
	 */
	public final void update() {
		int i;
		switch (this.mode) {
		// The camera stays put and only turns to keep the point 40 above the racer's ride height
		// in view.
		case -5:
			this.cameraTarget[0] = target.getX();
			this.cameraTarget[1] = target.getY();
			this.cameraTarget[2] = target.getRideHeight() + 40;
			this.view.lookAt(this.cameraPos, this.cameraTarget,
					this.cameraUp);
			break;
		case -4:
			// cameraTarget is not touched in this mode, so the look-at point stays where
			// setMode(-4) put it while the camera glides.
			Vec2 base = getStartDirection();
			Vec2 side = new Vec2(base);
			if ((GameState.level.startPoints.length - 1) % 4 < 2) {
				side.rotateRight();
			} else {
				side.rotateLeft();
			}

			side.multiply(FixedMath.fromInt(50));
			base.multiply(FixedMath.fromInt(-150));
			base.add(side);
			base.add(getStartPosition());

			float step = 0.0250F;

			// Frame 70 of the intro starts a 60-frame screen transition, which is fully black
			// from frame 90, when PhysicsScene cuts to the race view.
			if (game.physics.phaseTimer == 70) {
				TransitionEffect.getInstance().start(60);
			}

			this.desiredPos[0] = (float) FixedMath.toInt(base.x);
			this.desiredPos[1] = (float) FixedMath.toInt(base.y);
			this.desiredPos[2] = (float) (target.getRideHeight() + 50);

			// move each axis a fixed fraction of its remaining distance
			for (i = 0; i < 3; ++i) {
				// The square root of the squared gap with its sign restored is the signed gap, so
				// delta is gap times 0.025; a 400-unit gap closes by 10 units, then by 9.75.
				float delta = (float) Math.sqrt(
						(double) ((this.desiredPos[i] - this.cameraPos[i]) * (this.desiredPos[i] - this.cameraPos[i])))
						* step;
				if (this.desiredPos[i] - this.cameraPos[i] < 0.0F) {
					delta = -delta;
				}

				this.cameraPos[i] += delta;
			}

			this.view.lookAt(this.cameraPos, this.cameraTarget,
					this.cameraUp);
			break;
		case 0:
			// Holding key bit 1048576 switches to manual panning by 100 units per frame and stops
			// the follow; keys 32 and 2048 also change distance, so following resumes at the new
			// height.
			if (KeyInput.isDown(1048576)) {
				if (KeyInput.isDown(1)) {
					this.cameraPos[1] += 100.0F;
				}

				if (KeyInput.isDown(2)) {
					this.cameraPos[1] -= 100.0F;
				}

				if (KeyInput.isDown(4)) {
					this.cameraPos[0] -= 100.0F;
				}

				if (KeyInput.isDown(8)) {
					this.cameraPos[0] += 100.0F;
				}

				if (KeyInput.isDown(32)) {
					this.cameraPos[2] -= 100.0F;
					this.distance -= 100;
				}

				if (KeyInput.isDown(2048)) {
					this.cameraPos[2] += 100.0F;
					this.distance += 100;
				}
			} else {
				// Eases a quarter of the gap per frame: aiming at 700 from 1000, the camera moves
				// to 925, then about 869.
				this.desiredPos[0] = (float) target.getX();
				this.desiredPos[1] = (float) target.getY();
				this.desiredPos[2] = (float) (target.getRideHeight() + this.distance);

				for (i = 0; i < 3; ++i) {
					this.cameraPos[i] += (this.desiredPos[i] - this.cameraPos[i])
							* 0.250F;
				}
			}

			this.view.lookAlong(this.cameraPos, this.cameraTarget,
					this.cameraUp);
			break;
		case 1:
			if (KeyInput.isDown(1)) {
				this.moveForward(10.0F);
			}

			if (KeyInput.isDown(2)) {
				this.moveForward(-10.0F);
			}

			if (KeyInput.isDown(4)) {
				this.rotate(10.0F);
			}

			if (KeyInput.isDown(8)) {
				this.rotate(-10.0F);
			}

			if (KeyInput.isDown(32)) {
				this.cameraPos[2] -= 10.0F;
			}

			if (KeyInput.isDown(2048)) {
				this.cameraPos[2] += 10.0F;
			}

			this.view.lookAlong(this.cameraPos, this.cameraTarget,
					this.cameraUp);
			break;
		case 2:
			// Averages the racer's forward and direction vectors so the chase offset sits between
			// them; integer division truncates.
			int avgX = (target.getForwardX() + target.getDirectionX()) / 2;
			int avgY = (target.getForwardY() + target.getDirectionY()) / 2;
			this.desiredPos[0] = (float) (target.getX() - FixedMath
					.toInt(avgX * 80));
			this.desiredPos[1] = (float) (target.getY() - FixedMath
					.toInt(avgY * 80));
			this.desiredPos[2] = (float) (target.getRideHeight() + 50);
			this.desiredTarget[0] = (float) target.getX();
			this.desiredTarget[1] = (float) target.getY();
			this.desiredTarget[2] = (float) (target.getRideHeight() + 40);

			// Closes half the gap per frame for both position and look-at point: a 10-unit gap
			// becomes 5, then 2.5.
			for (i = 0; i < 3; ++i) {
				this.cameraPos[i] += (this.desiredPos[i] - this.cameraPos[i])
						* 0.5F;
				this.cameraTarget[i] += (this.desiredTarget[i] - this.cameraTarget[i])
						* 0.5F;
			}

			this.view.lookAt(this.cameraPos, this.cameraTarget,
					this.cameraUp);
			break;
		case 3:
			Vec2 offset = new Vec2(target.getDirectionX(), target.getDirectionY());
			offset.rotateRight();
			// Speed in world units is capped at 36, so the side distance is at most 106 and the
			// look-at point leads the racer by at most 36 along its direction.
			int lead = FixedMath.toInt(target.getSpeed());

			if (lead > 36) {
				lead = 36;
			}

			int followDistance = 70 + lead;
			this.desiredPos[0] = (float) (target.getX() + FixedMath
					.toInt(offset.x * followDistance));
			this.desiredPos[1] = (float) (target.getY() + FixedMath
					.toInt(offset.y * followDistance));
			this.desiredPos[2] = (float) (target.getRideHeight() + 15);
			this.desiredTarget[0] = (float) (target.getX() + FixedMath
					.toInt(target.getDirectionX() * lead));
			this.desiredTarget[1] = (float) (target.getY() + FixedMath
					.toInt(target.getDirectionY() * lead));
			this.desiredTarget[2] = (float) (target.getRideHeight() + 20);

			for (i = 0; i < 3; ++i) {
				this.cameraPos[i] += (this.desiredPos[i] - this.cameraPos[i])
						* 0.5F;
				this.cameraTarget[i] += (this.desiredTarget[i] - this.cameraTarget[i])
						* 0.5F;
			}

			this.view.lookAt(this.cameraPos, this.cameraTarget,
					this.cameraUp);
			break;
		}

		if (this.target != null) {
			// Track direction runs from the racer's segment cell to the next one; the camera's x,
			// y offset is cast to int and scaled to fixed point before the dot product.
			Level2.MapCell[] cells = GameState.level.objects;
			int segment = target.segment;
			int next = GameState.level.nextIndex(segment);
			this.tmpVector.set(cells[next].x, cells[next].y);
			this.tmpVector.subtract(new Vec2(cells[segment].x, cells[segment].y));
			Vec2 view = new Vec2(
					FixedMath.ONE * (int) (this.cameraTarget[0] - this.cameraPos[0]),
					FixedMath.ONE * (int) (this.cameraTarget[1] - this.cameraPos[1]));

			// negative when the view points against the track direction
			this.occlusion = Vec2.dot(view, tmpVector);

		}

	}

	/**
	 * occlusion starts at 0, so this stays false until an update with a target finds a negative
	 * dot product.
	 */
	public final boolean isOccluded() {
		return this.occlusion < 0 ? true : false;
	}

	/**
	 * Heading of the followed racer in degrees, 0 to 360; 0 with no target.
	 */
	public final float getHeading() {
		if (this.target == null) {
			return 0;
		}
		return this.target.painter.getHeadingDegrees();
	}

	/**
	 * Direction of start point 0, in fixed point.
	 */
	private static Vec2 getStartDirection() {
		// Start point entries hold x and y in [0] and [1] and the direction in [2] and [3].
		short[] point = GameState.level.getStartPoint(0);
		return new Vec2(FixedMath.fromInt(point[2]), FixedMath.fromInt(point[3]));
	}

	/**
	 * Position of start point 0, in fixed point.
	 */
	private static Vec2 getStartPosition() {
		short[] point = GameState.level.getStartPoint(0);
		return new Vec2(FixedMath.fromInt(point[0]), FixedMath.fromInt(point[1]));
	}
}
