/*
 * Moves one vehicle in fixed-point 2D. Positions are scaled by 4096, as worldX shows. distance
 * acts as a throttle value: accelerate, decelerate and coast move it, bounded by ±topSpeed. update
 * combines slide, speed-squared drag and grip-scaled thrust into a displacement, adds that to
 * velocity, and moves the body. It then rebuilds collisionBox, which sweeps from the old position
 * to the new one, and hitBox, which reaches ahead along velocity. setTargetSpeed picks the gear
 * and derives targetSpeed. applyWallCollision reflects velocity off walls. reset restores the
 * starting state.
 */
package unnamed;

public final class Entity {

	/**
	 * Indexed by gear (0..6). update uses the entry as the speed below which slide is refreshed;
	 * gear 0 always uses 0.
	 */
	public int[] gearLimits = {
			FixedPoint.parse("0"),
			FixedPoint.parse("16"),
			FixedPoint.parse("23"),
			FixedPoint.parse("29"),
			FixedPoint.parse("36"),
			FixedPoint.parse("43"),
			FixedPoint.parse("48")
	};
	/**
	 * Multiplier on maxSpeed per gear. For example, gear 1 gives a targetSpeed of 75 × 1.23 =
	 * 92.25 in fixed point.
	 */
	public int[] speedTable = {
			FixedPoint.parse("0"),
			FixedPoint.parse("1.23"),
			FixedPoint.parse("1.15"),
			FixedPoint.parse("1.10"),
			FixedPoint.parse("1"),
			FixedPoint.parse("0.95"),
			FixedPoint.parse("0.90")
	};
	public boolean locked;

	public final void copyControls(Entity other) {
		controls.copyFrom(other.controls);
	}

	public int maxSpeed = FixedPoint.parse("75");
	public int acceleration = FixedPoint.parse("4");
	public int brakeForce = FixedPoint.parse("12");
	public int driftBoost = FixedPoint.parse("5");

	private Body body;
	public Rect collisionBox;
	public Rect hitBox;
	public Route velocity;
	private Route displacement;
	public Route direction;
	public Route lastPosition;
	public float worldX;
	public float worldY;
	public int distance;
	public int gear;
	public int speed;
	public Route lastDirection;
	public boolean stopped;

	public Controls controls;

	/**
	 * Copies into a new array, so later changes to the caller's array do not reach this entity.
	 */
	public final void setSpeedTable(int[] table) {
		speedTable = new int[table.length];
		System.arraycopy(table, 0, speedTable, 0, table.length);
	}

	public final void setGearLimits(int[] limits) {
		gearLimits = new int[limits.length];
		System.arraycopy(limits, 0, gearLimits, 0, limits.length);
	}

	public Route forwardDirection;
	private final int baseGrip = FixedPoint.parse("0.696");
	private final int boostFactor = FixedPoint.parse("6.0");
	private int grip = baseGrip;
	public boolean handbrake = false;
	private boolean drifting = false;
	private final int drag = FixedPoint.parse("0.0161");

	public final int getBodySize() {
		return body.bodySize;
	}

	public final void setBodySize(int size) {
		body.bodySize = size;
	}

	public final void setPosition(Route position) {
		applyPosition(position.x, position.y);
	}

	/**
	 * For example, nx = 8192 gives worldX = 2.0. lastPosition is set to the same point, so no
	 * sweep is recorded.
	 */
	private void applyPosition(int nx, int ny) {
		worldX = nx * (1.0F / 4096.0F);
		worldY = ny * (1.0F / 4096.0F);
		lastPosition.set(nx, ny);
		body.setPosition(nx, ny);
		recordTrail();
	}

	public final Route getPosition() {
		return body.position;
	}

	public final void setDirection(Route n) {
		forwardDirection.set(n);
		direction.set(n);
		distance = 0;
	}

	/**
	 * setPosition overwrites lastPosition, so the old point is captured first and restored
	 * afterwards. The box spans both points, padded by bodySize. For example, old x = 100, new x =
	 * 300 and size 10 give left 90 and right 310.
	 */
	public final void updateBounds(Route newPosition) {
		int oldX = body.position.x;
		int oldY = body.position.y;
		setPosition(newPosition);
		lastPosition.set(oldX, oldY);

		if (lastPosition.x < body.position.x) {
			collisionBox.left = lastPosition.x - body.bodySize;
			collisionBox.right = body.position.x + body.bodySize;
		} else {
			collisionBox.left = body.position.x - body.bodySize;
			collisionBox.right = lastPosition.x + body.bodySize;
		}

		if (lastPosition.y < body.position.y) {
			collisionBox.top = lastPosition.y - body.bodySize;
			collisionBox.bottom = body.position.y + body.bodySize;
		} else {
			collisionBox.top = body.position.y - body.bodySize;
			collisionBox.bottom = lastPosition.y + body.bodySize;
		}
	}

	public final void reset(Route position, Route direction) {
		grip = baseGrip;
		drifting = false;
		setPosition(position);
		lastPosition.set(position);
		
		// Collapses the box to a zero-size rectangle at the origin until the next update.
		collisionBox.right = (collisionBox.left = (collisionBox.top = collisionBox.bottom = 0));
		gear = 0;
		forwardDirection.set(direction);
		this.direction.set(direction);
		distance = 0;
		velocity.set(0, 0);
		speed = 0;
		displacement.set(0, 0);
		stopped = false;
	}

	public Route slide;
	private Route steer;

	/**
	 * Bound on distance in both directions, 45 in fixed point.
	 */
	private static int topSpeed = FixedPoint.fromInt(45);

	/**
	 * Apply wall interaction based on collision response mode and update the speed.
	 * Mode {@code 2} is a special hard-stop path that clamps the velocity to the configured wall bounce limit.
	 */
	public final void applyWallCollision(int responseMode, int reflectionScale, Route wallNormal) {
		if (responseMode == 2) {
			velocity.clamp(Collision.wallBounce);
		} else {
			// Reflects velocity across the wall as v − 2(v·n)n. This assumes wallNormal has unit
			// length.
			int dot = FixedPoint.multiply(velocity.x, wallNormal.x) + FixedPoint.multiply(velocity.y, wallNormal.y);
			int ax = -FixedPoint.multiply(dot, wallNormal.x);
			int ay = -FixedPoint.multiply(dot, wallNormal.y);
			velocity.set(velocity.x + ax + ax, velocity.y + ay + ay);
			// Keeps only reflectionScale of the reflected normal component. At ONE the full bounce
			// remains; at 0 only the motion along the wall is left.
			dot = Route.dot(velocity, wallNormal);
			dot = FixedPoint.multiply(dot, FixedPoint.ONE - reflectionScale);
			Route bounce = new Route(wallNormal);
			bounce.scale(dot);
			velocity.subtract(bounce);
		}
		speed = velocity.magnitude();
	}

	private float steerScale = 0.25F;

	private final void recordTrail() {
		lastDirection.set(direction);
	}

	public final void setTargetSpeed(int nextGear) {
		gear = nextGear;

		// nextGear must lie within speedTable, which has indices 0..6 by default; a larger value
		// throws ArrayIndexOutOfBoundsException.
		targetSpeed = FixedPoint.multiply(maxSpeed, speedTable[gear]);
	}

	private int targetSpeed;

	/**
	 * Returns whole degrees. A zero x is handled directly. When x is nonzero, x is pushed to at
	 * least ±8 so the ratio y/x stays bounded, and the atan result is converted from DEG_SCALE
	 * units and then shifted by quadrant. For example, direction (ONE, 0) gives 0.
	 */
	public final int getHeading() {
		int angle = 0;

		int x = direction.x;
		int y = direction.y;

		if (x == 0) {
			if (y > 0)
				return 90;
			if (y < 0) {
				return -90;
			}
			return 0;
		}
		if (Math.abs(x) < 8) {
			if (x < 0) {
				x = -8;
			} else
				x = 8;
		}
		// If the fixed-point math throws, the trace is printed and angle stays 0.
		try {
			angle = FixedPoint.atan(FixedPoint.divide(y, x));
		} catch (Exception e) {
			e.printStackTrace();
		}
		angle = FixedPoint.divide(angle * 180, FixedPoint.DEG_SCALE);

		angle = FixedPoint.toInt(angle);
		if (direction.x < 0) {
			if (direction.y < 0)
				angle += 180;
			else
				angle += 180;
		} else if (direction.y < 0)
			angle += 360;
		return angle;
	}

	public final int getDistanceAngle() {
		return FixedPoint.toInt(distance);
	}

	public static int getTopSpeed() {
		return topSpeed;
	}

	/**
	 * For example, with acceleration 4 and topSpeed 45, distance −43 becomes −47 and is clamped to
	 * −45.
	 */
	public final void decelerate() {
		distance += -acceleration;
		if (distance < -topSpeed) {
			distance = -topSpeed;
		}
	}

	public final void accelerate() {
		distance += acceleration;
		if (distance > topSpeed) {
			distance = topSpeed;
		}
	}

	/**
	 * Moves distance toward zero by brakeForce without crossing it. For example, 5 with brakeForce
	 * 12 becomes 0.
	 */
	public final void coast() {
		if (distance > 0) {
			distance -= brakeForce;
			if (distance < 0) {
				distance = 0;
			}
		} else if (distance < 0) {
			distance += brakeForce;
			if (distance > 0)
				distance = 0;
		}
	}

	public final void startDrift() {
		drifting = true;
	}

	public final void stopDrift() {
		drifting = false;
	}

	public final void enableHandbrake() {
		handbrake = true;
	}

	public final void releaseHandbrake() {
		handbrake = false;
	}

	public final void update() {
		// A stopped entity skips everything, including the bounding-box refresh.
		if (stopped) {
			return;
		}

		int oldX = body.position.x;
		int oldY = body.position.y;

		lastPosition.set(oldX, oldY);
		forwardDirection.set(direction);
		forwardDirection.multiply(distance);
		int laneSpeed = 0;
		if (gear > 0) {
			laneSpeed = gearLimits[gear];
		}
		// slide is refreshed only while speed is below the gear's limit; otherwise it keeps its
		// value from an earlier frame.
		if (speed < laneSpeed) {
			slide.set(forwardDirection);
			slide.scale(targetSpeed);
		}
		Route drag = new Route();
		Route drift = new Route();
		// This term grows with the square of speed, scaled by the drag constant.
		if (speed > 0) {
			drift.set(direction);
			drift.normalize();
			int dragMagnitude = FixedPoint.multiply(speed, speed);
			drift.scale(dragMagnitude);
			drift.scale(this.drag);
		}
		Route thrust = new Route();
		if (speed > 0) {
			// grip starts again from baseGrip on each frame, so the drift and boost additions
			// never accumulate across frames.
			grip = baseGrip;
			if (drifting) {
				grip += driftBoost;
			}
			if (controls.isBoosting()) {
				grip += boostFactor;
			}
			thrust.set(direction);
			thrust.normalize();
			thrust.scale(FixedPoint.multiply(grip, speed));
		}
		drag.set(drift);
		drag.add(thrust);
		if (drifting) {
			slide.set(0, 0);
		}
		steer.set(slide);
		steer.add(drag);
		displacement.set(steer);

		// Caps the step at trailLength, which is 200 in fixed point.
		displacement.clamp(trailLength);

		velocity.add(displacement);
		// Scales velocity by a quarter of distance, truncated to an int.
		velocity.multiply((int) (distance * steerScale));
		Route newVelocity = new Route(velocity);

		speed = newVelocity.length();
		// Below minSpeed, velocity is zeroed only while drifting. direction keeps its previous
		// value, so tiny vectors do not flip the heading.
		if (speed < Collision.minSpeed) {
			if (drifting) {
				speed = 0;
				velocity.set(0, 0);
			}
		} else {
			direction.set(newVelocity);
		}
		body.position.add(velocity);
		recordTrail();

		worldX = (body.position.x * (1.0F / 4096.0F));
		worldY = (body.position.y * (1.0F / 4096.0F));
		int nextX = body.position.x;
		int nextY = body.position.y;
		int size = body.bodySize;
		if (oldX < nextX) {
			collisionBox.left = oldX - size;
			collisionBox.right = nextX + size;
		} else {
			collisionBox.left = nextX - size;
			collisionBox.right = oldX + size;
		}
		if (oldY < nextY) {
			collisionBox.top = oldY - size;
			collisionBox.bottom = nextY + size;
		} else {
			collisionBox.top = nextY - size;
			collisionBox.bottom = oldY + size;
		}
		// hitBox spans from the position to a point offsetDistance (6) times velocity ahead,
		// padded by bodySize.
		offset.set(velocity);
		offset.scale(offsetDistance);
		int bx = body.position.x;
		int by = body.position.y;
		int tx = body.position.x + offset.x;
		int ty = body.position.y + offset.y;
		if (bx < tx) {
			hitBox.left = bx - size;
			hitBox.right = tx + size;
		} else {
			hitBox.left = tx - size;
			hitBox.right = bx + size;
		}
		if (by < ty) {
			hitBox.top = by - size;
			hitBox.bottom = ty + size;
		} else {
			hitBox.top = ty - size;
			hitBox.bottom = by + size;
		}
	}

	public Route offset;

	private int offsetDistance = FixedPoint.fromInt(6);

	/**
	 * Allocates every Route, Rect and the Body, with direction pointing along +x. controls is not
	 * created here and must be assigned before update or copyControls is called.
	 */
	public Entity(int mode) {

		forwardDirection = new Route(FixedPoint.ONE, 0);
		direction = new Route(FixedPoint.ONE, 0);

		steer = new Route();
		velocity = new Route();
		displacement = new Route();
		lastDirection = new Route();
		slide = new Route();
		FixedPoint.parse("0.1");
		body = new Body();
		collisionBox = new Rect();
		hitBox = new Rect();
		offset = new Route();
		lastPosition = new Route();

	}

	private int trailLength = FixedPoint.fromInt(200);
}
