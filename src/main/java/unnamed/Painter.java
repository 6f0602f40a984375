/*
 * Simulates one car with fixed-point vectors. Steering calls move steerAngle within plus or minus
 * maxSteer, and setGear caches the drive force for the current gear. update runs one step: it
 * builds the drive, drag and grip forces, scales their sum into netForce, turns it by part of the
 * steer angle, moves the body, and rebuilds swept bounding boxes for this step and for a
 * look-ahead. applyForce changes netForce after a contact. racer must be set before update runs
 * at nonzero speed, and setGear before driving, because driveForce otherwise stays 0.
 */
package unnamed;

public final class Painter
{
    public int maxSpeed = FixedMath.parseFixed("75");
    public int acceleration = FixedMath.parseFixed("4");
    public int deceleration = FixedMath.parseFixed("12");
    public int driftBoost = FixedMath.parseFixed("5");
    /**
     * Per-gear multipliers on maxSpeed, used by setGear. Gear 0 has ratio 0, so it produces no
     * drive force.
     */
    public int gearRatios[] = {
        FixedMath.parseFixed("0"), FixedMath.parseFixed("1.23"),
        FixedMath.parseFixed("1.15"), FixedMath.parseFixed("1.10"),
        FixedMath.parseFixed("1"), FixedMath.parseFixed("0.95"),
        FixedMath.parseFixed("0.90")
    };
    /**
     * Per-gear speed limits. Drive force is refreshed only while speed is below the current gear's
     * entry.
     */
    public int gearThresholds[] = {
        FixedMath.parseFixed("0"), FixedMath.parseFixed("16"),
        FixedMath.parseFixed("23"), FixedMath.parseFixed("29"),
        FixedMath.parseFixed("36"), FixedMath.parseFixed("43"),
        FixedMath.parseFixed("48")
    };
    public RacerAi racer;
    private final int gripDefault = FixedMath.parseFixed("0.696");
    private final int turnBoost = FixedMath.parseFixed("6.0");
    private int grip;
    public boolean boosting;
    private boolean drifting;
    private final int frictionFactor = FixedMath.parseFixed("0.0161");
    private PositionedObject body;
    public float posX;
    public float posY;
    public BoundingBox collisionBox;
    public BoundingBox nextBox;
    public Vec2 lookAhead;
    private int lookAheadDist;
    public Vec2 prevPos;
    private int forceDivisor;
    public int gearIndex;
    public Vec2 forwardVec;
    public Vec2 velocity;
    public int steerAngle;
    /**
     * Fraction of steerAngle by which netForce is rotated each update.
     */
    private float steerTurnRatio;
    /**
     * Shared by all instances, both as the steering clamp and through getMaxSteer.
     */
    private static int maxSteer = FixedMath.fromInt(45);
    private int driveForce;
    private Vec2 forceAccum;
    public Vec2 netForce;
    public int speed;
    private Vec2 accelForce;
    public boolean halted;
    public Vec2 velocityCopy;
    public boolean crashed;
    public Vec2 pendingForce;

    public Painter(int index)
    {
        grip = gripDefault;
        boosting = false;
        drifting = false;
        steerTurnRatio = 0.25F;
        forceAccum = new Vec2();
        netForce = new Vec2();
        accelForce = new Vec2();
        halted = false;
        velocityCopy = new Vec2();
        crashed = false;
        pendingForce = new Vec2();
        FixedMath.parseFixed("0.1");
        body = new PositionedObject();
        collisionBox = new BoundingBox();
        nextBox = new BoundingBox();
        lookAhead = new Vec2();
        lookAheadDist = FixedMath.fromInt(6);
        prevPos = new Vec2();
        forceDivisor = FixedMath.fromInt(200);
        forwardVec = new Vec2(FixedMath.ONE, 0);
        velocity = new Vec2(FixedMath.ONE, 0);
    }

    public final void setGearRatios(int ratios[])
    {
        // The copy means later changes to the caller's array have no effect. driveForce keeps
        // its old value until setGear runs again.
        gearRatios = new int[ratios.length];
        System.arraycopy(ratios, 0, gearRatios, 0, ratios.length);
    }

    public final void setGearThresholds(int thresholds[])
    {
        gearThresholds = new int[thresholds.length];
        System.arraycopy(thresholds, 0, gearThresholds, 0, thresholds.length);
    }

    public final int getRadius()
    {
        return body.radius;
    }

    public final void setRadius(int newRadius)
    {
        body.radius = newRadius;
    }

    public final void setPosition(Vec2 pos)
    {
        applyPosition(pos.x, pos.y);
    }

    private void applyPosition(int fixedX, int fixedY)
    {
        // Scales the fixed-point coordinates into the float fields, and sets prevPos to the same
        // point, so no motion is recorded.
        posX = fixedX * 0.00024414062F;
        posY = fixedY * 0.00024414062F;
        prevPos.set(fixedX, fixedY);
        body.setPosition(fixedX, fixedY);
        syncVelocity();
    }

    public final Vec2 getPosition()
    {
        return body.position;
    }

    public final void setHeading(Vec2 dir)
    {
        forwardVec.set(dir);
        velocity.set(dir);
        steerAngle = 0;
    }

    /**
     * Because setPosition also writes prevPos, both comparisons see equal values, and the box
     * comes out as the square of half-width radius around newPos.
     */
    public final void updateBounds(Vec2 newPos)
    {
        setPosition(newPos);
        if(prevPos.x < body.position.x)
        {
            collisionBox.minX = prevPos.x - body.radius;
            collisionBox.maxX = body.position.x + body.radius;
        } else
        {
            collisionBox.minX = body.position.x - body.radius;
            collisionBox.maxX = prevPos.x + body.radius;
        }
        if(prevPos.y < body.position.y)
        {
            collisionBox.minY = prevPos.y - body.radius;
            collisionBox.maxY = body.position.y + body.radius;
        } else
        {
            collisionBox.minY = body.position.y - body.radius;
            collisionBox.maxY = prevPos.y + body.radius;
        }
    }

    public final void resetTo(Vec2 startPos, Vec2 startDir)
    {
        grip = gripDefault;
        drifting = false;
        setPosition(startPos);
        prevPos.set(startPos);
        // Collapses the swept box to a zero-size box at the origin until the next update.
        collisionBox.minX = collisionBox.maxX = collisionBox.minY =
            collisionBox.maxY = 0;
        gearIndex = 0;
        forwardVec.set(startDir);
        velocity.set(startDir);
        steerAngle = 0;
        netForce.set(0, 0);
        speed = 0;
        accelForce.set(0, 0);
        halted = false;
    }

    /**
     * Stops the car where it is: speed and netForce drop to zero and halted keeps update from moving
     * it until resetTo runs.
     */
    public final void halt()
    {
        speed = 0;
        netForce.set(0, 0);
        halted = true;
    }

    /**
     * Turns the car around on the spot: resetTo at the current position, heading against the
     * current velocity.
     */
    public final void reset()
    {
        Vec2 back = new Vec2(velocity);
        back.negate();
        resetTo(new Vec2(body.position), back);
    }

    /**
     * forceType 2 divides netForce by tinyOffset (halves it). Any other type reflects netForce and
     * keeps bounce of the normal rebound. Example with netForce (3,0), normal (1,0) and bounce
     * 0.25: it reflects to (-3,0), proj is -3, fricMag is -2.25, and netForce ends at (-0.75,0).
     * normal is used as given, so the result assumes it has unit length.
     */
    public final void applyForce(int forceType, int bounce, Vec2 normal)
    {
        if(forceType == 2)
        {
            netForce.divide(Collision.tinyOffset);
        } else
        {
            // reflect the motion about the contact normal, then damp the normal component
            int dot = FixedMath.mulFixed(netForce.x, normal.x) + FixedMath.mulFixed(netForce.y, normal.y);
            int rx = -FixedMath.mulFixed(dot, normal.x);
            int ry = -FixedMath.mulFixed(dot, normal.y);
            netForce.set(netForce.x + rx + rx, netForce.y + ry + ry);
            int proj = Vec2.dot(netForce, normal);
            int fricMag = FixedMath.mulFixed(proj, FixedMath.ONE - bounce);
            Vec2 contact;
            (contact = new Vec2(normal)).multiply(fricMag);
            netForce.subtract(contact);
        }
        speed = netForce.length();
    }

    public final void setGear(int newGear)
    {
        gearIndex = newGear;
        // Caches the drive magnitude for the gear. newGear must be a valid index into gearRatios.
        driveForce = FixedMath.mulFixed(maxSpeed, gearRatios[gearIndex]);
    }

    public final int getHeadingDegrees()
    {
        int vx = velocity.x;
        int vy = velocity.y;
       int radians=0;
        if(vx == 0)
        {
            if(vy > 0)
                return 90;
            if(vy < 0)
                return -90;
            else
                return 0;
        } else
        {
            // Keeps the raw x component at least 8 in magnitude before dividing, so near-vertical
            // motion gives a bounded quotient.
            if(Math.abs(vx) < 8)
                if(vx < 0)
                    vx = -8;
                else
                    vx = 8;
            try
            {
               radians = FixedMath.atanFixed(FixedMath.divFixed(vy, vx));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Converts the atanFixed result to whole degrees through PI. A negative x
            // adds 180, and a negative y with positive x adds 360.
            int degrees = FixedMath.toInt(FixedMath.divFixed(radians * 180, FixedMath.PI));
            if(velocity.x < 0)
            {
                if(velocity.y < 0)
                    return degrees += 180;
                else
                    return degrees += 180;
            }
            if(velocity.y < 0)
                return degrees += 360;
            else
                return degrees;
        }
    }

    public final int getSteerDegrees()
    {
        return FixedMath.toInt(steerAngle);
    }

    public static int getMaxSteer()
    {
        return maxSteer;
    }

    /**
     * Steering moves by acceleration per call. From 0, twelve calls reach -48, which is clamped to
     * -45.
     */
    public final void steerLeft()
    {
        steerAngle -= acceleration;
        if(steerAngle < -maxSteer)
            steerAngle = -maxSteer;
    }

    public final void steerRight()
    {
        steerAngle += acceleration;
        if(steerAngle > maxSteer)
            steerAngle = maxSteer;
    }

    /**
     * Returns toward zero by deceleration without overshooting, e.g. 10 minus 12 gives -2, which
     * is clamped to 0.
     */
    public final void centerSteer()
    {
        if(steerAngle > 0)
        {
            steerAngle -= deceleration;
            if(steerAngle < 0)
                steerAngle = 0;
        } else
        if(steerAngle < 0)
        {
            steerAngle += deceleration;
            if(steerAngle > 0)
                steerAngle = 0;
        }
    }

    public final void startDrift()
    {
        drifting = true;
    }

    public final void stopDrift()
    {
        drifting = false;
    }

    public final void startBoost()
    {
        boosting = true;
    }

    public final void stopBoost()
    {
        boosting = false;
    }

    public final void update()
    {
        // A halted car keeps its position, forces and boxes untouched.
        if(halted)
            return;
        int oldX = body.position.x;
        int oldY = body.position.y;
        prevPos.set(body.position.x, body.position.y);
        int limit = 0;
        forwardVec.set(velocity);
        forwardVec.rotate(steerAngle);
        if(gearIndex > 0)
            limit = gearThresholds[gearIndex];
        // Above the limit, pendingForce keeps its last value, so the car still pushes with the
        // force from the last refresh.
        if(speed < limit)
        {
            pendingForce.set(forwardVec);
            pendingForce.multiply(driveForce);
        }
        Vec2 drag = new Vec2();
        Vec2 friction = new Vec2();
        // Quadratic drag along -velocity: velocity times speed squared times frictionFactor.
        if(speed > 0)
        {
            friction.set(velocity);
            friction.negate();
            int speedSq = FixedMath.mulFixed(speed, speed);
            friction.multiply(speedSq);
            friction.multiply(frictionFactor);
        }
        Vec2 lateral = new Vec2();
        if(speed > 0)
        {
            // Grip is rebuilt each step. updateBoost is called only at nonzero speed, and it adds
            // turnBoost when it returns true.
            grip = gripDefault;
            if(drifting)
                grip += driftBoost;
            if(racer.updateBoost())
                grip += turnBoost;
            lateral.set(velocity);
            lateral.negate();
            int gripScale = FixedMath.mulFixed(grip, speed);
            lateral.multiply(gripScale);
        }
        drag.set(friction);
        drag.add(lateral);
        // Drifting removes the drive force and stores the zero, so the next refresh starts from
        // nothing.
        if(drifting)
            pendingForce.set(0, 0);
        forceAccum.set(pendingForce);
        forceAccum.add(drag);
        accelForce.set(forceAccum);
        // The summed force is divided by forceDivisor (200) before it is added, so each step changes
        // netForce by only a small fraction of it.
        accelForce.divide(forceDivisor);
        netForce.add(accelForce);
        int steerEffect = (int)(steerAngle * steerTurnRatio);
        netForce.rotate(steerEffect);
        Vec2 move = new Vec2(netForce);
        speed = move.normalize();
        // Below tolerance, velocity keeps its old direction. Only while drifting is the car then
        // stopped outright.
        if(speed < Collision.tolerance)
        {
            if(drifting)
            {
                speed = 0;
                netForce.set(0, 0);
            }
        } else
        {
            velocity.set(move);
        }
        body.position.add(netForce);
        syncVelocity();
        posX = body.position.x * 0.00024414062F;
        posY = body.position.y * 0.00024414062F;
        int posNewX = body.position.x;
        int posNewY = body.position.y;
        int radius = body.radius;
        // Swept box of this step padded by the radius, e.g. x going from 10 to 14 with radius 2
        // gives 8 to 16.
        if(oldX < posNewX)
        {
            collisionBox.minX = oldX - radius;
            collisionBox.maxX = posNewX + radius;
        } else
        {
            collisionBox.minX = posNewX - radius;
            collisionBox.maxX = oldX + radius;
        }
        if(oldY < posNewY)
        {
            collisionBox.minY = oldY - radius;
            collisionBox.maxY = posNewY + radius;
        } else
        {
            collisionBox.minY = posNewY - radius;
            collisionBox.maxY = oldY + radius;
        }
        // Projects six steps of the current netForce ahead and boxes the path from the current
        // position to that point.
        lookAhead.set(netForce);
        lookAhead.multiply(lookAheadDist);
        int startX = body.position.x;
        int startY = body.position.y;
        int endX = body.position.x + lookAhead.x;
        int endY = body.position.y + lookAhead.y;
        if(startX < endX)
        {
            nextBox.minX = startX - radius;
            nextBox.maxX = endX + radius;
        } else
        {
            nextBox.minX = endX - radius;
            nextBox.maxX = startX + radius;
        }
        if(startY < endY)
        {
            nextBox.minY = startY - radius;
            nextBox.maxY = endY + radius;
        } else
        {
            nextBox.minY = endY - radius;
            nextBox.maxY = startY + radius;
        }
    }

    private void syncVelocity()
    {
        velocityCopy.set(velocity);
    }

    /**
     * Passes the other car's racer to onCollideWith on this car's racer.
     */
    public final void collideWith(Painter other)
    {
        racer.onCollideWith(other.racer);
    }
}
