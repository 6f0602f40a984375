/*
 * Moves circular bodies through one fixed-point step and resolves their collisions with line
 * segments, circular contacts and each other. step updates each body, then runs passes in which
 * every body sweeps from prevPos to its position, finds its earliest hit against the other bodies
 * and the enabled contacts, and applyContact moves it to that hit and carries it on for the rest
 * of the step. All the geometry writes into static scratch vectors and the single static hit
 * record, so the tests run one at a time and some of them read values their caller left there.
 * findContact and findPartner run the same sweeps on a body's look-ahead motion without moving
 * anything. During step, trigger contacts get enter and leave calls instead of becoming hits.
 */
package unnamed;

public class Collision {
    static {
        FixedMath.parseFixed("9.8");
    }

    /**
     * Distance, in multiples of the body's velocity, that applyContact backs a body off from its
     * impact point; with velocity (1,0) the body ends 2.5 units short along its line of motion
     * before the push along the normal.
     */
    public static int slop = FixedMath.parseFixed("2.5");

    /**
     * Chooses whether the segment tests read the axis and length stored on the segment or
     * recompute them from its end points on every call.
     */
    public static boolean segmentAxesCached = true;
    public static int tolerance = FixedMath.parseFixed("0.5");

    /**
     * Fixed-capacity storage filled in order by addBody and addSegment; bodyCount and contactCount
     * hold the next free index.
     */
    private Painter[] bodies;
    private int bodyCount = 0;
    private DrawShape[] contacts;
    private int contactCount = 0;

    public boolean paused;

    // Earliest contact found during the current resolution pass.
    public static final class Hit {
        /**
         * Body whose sweep produced the hit; set by the resolve methods used in step, but not by
         * the sweep methods behind findContact and findPartner.
         */
        public Painter hitBody;
        /**
         * Second body of a mode 2 body-pair hit; contact hits leave it unchanged.
         */
        public Painter hitOther;
        /**
         * Contact that was hit in modes 0 and 1; set to null after a body-pair hit.
         */
        public DrawShape hitContact;
        /**
         * Unit push-out direction: the segment's normal for mode 0, from the endpoint toward the
         * body's centre for mode 1, and from the other body's start toward this body's impact
         * position for mode 2.
         */
        public Vec2 hitNormal = new Vec2();
        /**
         * Fraction of the step, with FixedMath.ONE as its end.
         */
        public int hitTime;
        /**
         * 0 for a hit on a segment's face, 1 for a hit on a segment endpoint, 2 for a body pair;
         * applyContact switches on it, and the circular-contact tests leave it as it was.
         */
        public byte hitMode;
    }

    /**
     * One record shared by every instance; step resets hitTime to FixedMath.ONE for each body, and
     * each test stores a hit only when it is earlier than the one already held.
     */
    public static Hit hit = new Hit();

    private static Vec2 lastImpact = new Vec2();
    /**
     * Rim point of the body facing the hit at the impact position; the segment tests also use it
     * as scratch for the same point.
     */
    public static Vec2 contactPoint = new Vec2();
    /**
     * Position built by applyContact from the start, the hit time, the slop pull-back and the
     * normal push.
     */
    public static Vec2 newPosition = new Vec2();

    /**
     * Body netForce recorded by applyContact just before and just after the response, for the
     * latest hit.
     */
    public static Vec2 velocityBefore = new Vec2();
    public static Vec2 velocityAfter = new Vec2();
    /**
     * Push direction of the latest hit: the segment normal, the circle normal, or the sideways
     * axis for body pairs.
     */
    public static Vec2 positionDelta = new Vec2();

    /**
     * Scratch vectors shared by every instance and overwritten by each test; computeSlideTime and
     * computeContactTime also read relativePos as their caller left it.
     */
    public static Vec2 segmentAxis = new Vec2();
    public static Vec2 axisNormal = new Vec2();
    public static Vec2 segmentLine = new Vec2();
    public static Vec2 relativePos = new Vec2();
    public static Vec2 velocityAxis = new Vec2();
    public static Vec2 contactOffset = new Vec2();
    public static Vec2 offsetFromSeg = new Vec2();
    public static Vec2 projectedPoint = new Vec2();

    /**
     * Margin in every direction around a segment inside which isInsideBox still counts a point as
     * on it.
     */
    public static final int boxHalf = FixedMath.parseFixed("0.5");
    public static final int restitution = FixedMath.parseFixed("0.7");
    public static final int frictionCoef = FixedMath.parseFixed("0.8");
    /**
     * tinyOffset is the divisor that halves velocities for body pairs, and sepOffset is the push
     * along the normal after a body-pair hit.
     */
    public static final int tinyOffset = FixedMath.fromInt(2);
    public static final int sepOffset = FixedMath.fromInt(3);
    public static final int smallSteps = FixedMath.fromInt(5);
    public static final int mediumSteps = FixedMath.fromInt(10);
    public static final int largeSteps = FixedMath.fromInt(20);
    public static final int maxSteps = FixedMath.fromInt(30);

    /**
     * Speed thresholds in the units of Painter.speed (fixed-point distance per step; top gear
     * tops out near 48): sparks on a wall hit above limit, the finish effect starts above
     * FINISH_SPEED and repeats above turnThreshold, the rain splash above ASSIST_SPEED and the
     * skid smoke above SKID_SPEED.
     */
    public static final int limit = largeSteps;
    public static final int turnThreshold = maxSteps;
    public static final int FINISH_SPEED = maxSteps;
    public static final int ASSIST_SPEED = smallSteps;
    public static final int SKID_SPEED = mediumSteps;

    /**
     * Loop flag for step's passes: applyContact sets it from how much of the step is left, and
     * step clears it for a body with no hit, so the value left after the last body of a pass
     * decides whether another pass runs.
     */
    public static boolean unsettled = false;

    /**
     * Arrays are sized once here; step, findPartner, findContact and the enable and disable loops
     * walk them to full length, so every slot must be filled by addBody and addSegment before
     * those run.
     */
    public Collision(int bodyCapacity, int contactCapacity) {
        bodies = new Painter[bodyCapacity];
        contacts = new DrawShape[contactCapacity];
    }

    /**
     * Creates body number bodyCount at pos with radius r; vel, when not null, becomes its
     * netForce, which applyContact uses to carry the body on after a hit. Returns the slot the
     * body was stored in.
     */
    public final int addBody(Vec2 pos, int r, Vec2 vel) {
        int index = bodyCount;
        Painter body = new Painter(index);
        bodyCount++;

        body.setPosition(pos);
        body.setRadius(r);

        if (vel != null) {
            body.netForce.set(vel);
        }

        bodies[index] = body;
        return index;
    }

    /**
     * Wraps the segment from a to b in a DrawShape and stores it in the next free slot, whose
     * index is returned.
     */
    public final int addSegment(Vec2 a, Vec2 b) {
        int index = contactCount;
        contactCount++;

        PoseInterpolator segment = new PoseInterpolator();
        segment.setPoints(a, b);
        DrawShape contact = new DrawShape(index, segment, BehaviorFactory.getInstance());
        contacts[index] = contact;

        return index;
    }

    /**
     * Enables each contact whose priority matches; disableContactsOf below does the same with
     * disable.
     */
    public final void enableContactsOf(int priority) {
        for (int i = 0; i < contacts.length; i++) {
            if (contacts[i].priority == priority) {
                contacts[i].enable();
            }
        }
    }

    public final void disableContactsOf(int priority) {
        for (int i = 0; i < contacts.length; i++) {
            if (contacts[i].priority == priority) {
                contacts[i].disable();
            }
        }
    }

    public final Painter getBody(int index) {
        return bodies[index];
    }

    public final DrawShape getContact(int index) {
        return contacts[index];
    }

    /**
     * Each body is updated first, then passes repeat until one ends with unsettled false. In a
     * pass each body that is not crashed tests its sweep against the other bodies and the enabled
     * contacts whose boxes overlap its collisionBox, and applies the earliest hit found.
     */
    public final void step() {
        for (int i = 0; i < bodies.length; i++) {
            bodies[i].update();
        }

        unsettled = true;
        while (unsettled) {
            for (int i = 0; i < bodies.length; i++) {
                Painter body = bodies[i];

                if (!body.crashed) {
                    boolean applied = false;
                    // Starts each body's search at the full step, so any hit inside the step
                    // counts as earlier.
                    hit.hitTime = FixedMath.ONE;

                    // Body pairs are tested only when neither body is halted and neither has a
                    // pending force.
                    if (!body.halted && body.pendingForce.isZero()) {
                        for (int j = 0; j < bodies.length; j++) {
                            Painter other = bodies[j];

                            if (j != i && !other.halted && other.pendingForce.isZero() && body.collisionBox.intersects(other.collisionBox)) {
                                applied |= resolveBodyPair(body, other);
                            }
                        }
                    }

                    for (int j = 0; j < contacts.length; j++) {
                        DrawShape contact = contacts[j];

                        if (!contact.enabled || !body.collisionBox.intersects(contact.bounds)) {
                            continue;
                        }

                        // Segment contacts and circular contacts take different tests; a contact
                        // with any other shape type is ignored.
                        if (contact.shape instanceof PoseInterpolator) {
                            applied |= resolveSegmentContact(body, contact);
                        } else if (contact.shape instanceof PositionedObject) {
                            applied |= resolveCircleContact(body, contact);
                        }
                    }

                    // A hit skips the clearing below, leaving unsettled as applyContact set it.
                    if (applied) {
                        applyContact();
                        continue;
                    }
                }

                // Reached for a crashed body or one with no hit; a later body's hit in the same
                // pass can still set unsettled again.
                unsettled = false;
            }
        }
    }

    public final void togglePaused() {
        paused = !paused;
    }

    private static boolean resolveSegmentContact(Painter body, DrawShape contact) {
        int segmentLength;
        segmentLine.set(((PoseInterpolator) contact.shape).end);
        segmentLine.subtract(((PoseInterpolator) contact.shape).start);

        // With segmentAxesCached, the axis and length come from the segment's axis and length.
        // Otherwise segmentLine is normalized, and the value normalize() returns serves as the
        // length.
        if (segmentAxesCached) {
            segmentAxis.set(((PoseInterpolator) contact.shape).axis);
            segmentLength = ((PoseInterpolator) contact.shape).length;
        } else {
            segmentAxis.set(segmentLine);
            segmentLength = segmentAxis.normalize();
        }

        // axisNormal is the segment's normal; side is how far this step's displacement moves the
        // body along it and pos is the signed distance of prevPos from the line.
        axisNormal.set(segmentAxis);
        axisNormal.rotateRight();

        relativePos.set(body.getPosition());
        relativePos.subtract(body.prevPos);

        offsetFromSeg.set(body.prevPos);
        offsetFromSeg.subtract(((PoseInterpolator) contact.shape).start);

        int side = Vec2.dot(relativePos, axisNormal);
        int pos = Vec2.dot(offsetFromSeg, axisNormal);

        int time;
        // With under 4 raw units of motion across the line, the body is treated as moving along
        // it: it can only hit when already within its radius of the line, and then only at the
        // endpoint nearer prevPos.
        if (Math.abs(side) < 4) {
            // Trigger contacts never become hits. They get leave on a miss and enter where a hit
            // would be, and the method returns false.
            if (contact.trigger && Math.abs(pos) > body.getRadius()) {
                contact.leave(body);
                return false;
            }

            if (Math.abs(pos) > body.getRadius()) {
                return false;
            }

            projectedPoint.set(body.prevPos);

            int startDx = projectedPoint.x - ((PoseInterpolator) contact.shape).start.x;
            int startDy = projectedPoint.y - ((PoseInterpolator) contact.shape).start.y;
            int startDistSq = FixedMath.mulFixed(startDx, startDx) + FixedMath.mulFixed(startDy, startDy);

            int endDx = projectedPoint.x - ((PoseInterpolator) contact.shape).end.x;
            int endDy = projectedPoint.y - ((PoseInterpolator) contact.shape).end.y;
            int endDistSq = FixedMath.mulFixed(endDx, endDx) + FixedMath.mulFixed(endDy, endDy);

            Vec2 endpoint = null;
            if (startDistSq < endDistSq) {
                endpoint = ((PoseInterpolator) contact.shape).start;
            } else {
                endpoint = ((PoseInterpolator) contact.shape).end;
            }

            // computeSlideTime reads relativePos, which still holds this step's displacement set
            // above.
            time = computeSlideTime(body, endpoint, 0);
            if (time < 0 || time > hit.hitTime) {
                if (contact.trigger) {
                    contact.leave(body);
                }

                return false;
            }

            if (contact.trigger) {
                contact.enter(body);
                return false;
            }

            // Mode 1 is an endpoint hit; hitNormal is the unit vector from the endpoint toward the
            // body.
            hit.hitMode = 1;
            hit.hitNormal.set(projectedPoint);
            hit.hitNormal.subtract(endpoint);
            hit.hitNormal.normalize();
            hit.hitTime = time;
            hit.hitBody = body;
            hit.hitContact = contact;
            return true;
        }

        // Solves pos + side * t = ±radius for the times the circle's edge touches the line.
        // Example: pos 3, radius 1 and side -4 give t1 = (1-3)/-4 = 0.5 and t2 = (-1-3)/-4 = 1, so
        // contact begins halfway through the step.
        int t1 = FixedMath.divFixed(body.getRadius() - pos, side);
        int t2 = FixedMath.divFixed(-body.getRadius() - pos, side);
        if (t1 > t2) {
            int swap = t1;
            t1 = t2;
            t2 = swap;
        }

        // Rejects a touch that starts after the step ends or finishes before it begins.
        if (t1 > FixedMath.ONE || t2 < 0) {
            if (contact.trigger) {
                contact.leave(body);
            }

            return false;
        }

        time = t1;
        // A negative entry time means the circle already overlaps the line at the start. It is
        // clamped to 0, except for trigger contacts, which only get leave.
        if (time < 0) {
            if (contact.trigger) {
                contact.leave(body);
                return false;
            }

            time = 0;
        }

        // On this crossing path the method returns true even when the time is not earlier than the
        // stored hit and nothing is recorded.
        if (time < hit.hitTime) {
            // impact is the body centre at the hit time; contactPoint is the rim point facing the
            // line, tested against the segment's box to tell a face hit from an endpoint hit.
            Vec2 impact = new Vec2(relativePos);
            impact.multiply(time);
            impact.add(body.prevPos);

            contactPoint.set(axisNormal);
            contactPoint.negate();
            contactPoint.multiply(body.getRadius());
            contactPoint.add(impact);

            boolean onSegment = isInsideBox(contactPoint, ((PoseInterpolator) contact.shape).start, segmentLength, segmentAxis);
            if (onSegment) {
                if (contact.trigger) {
                    contact.enter(body);
                    return false;
                }

                hit.hitMode = 0;
                hit.hitNormal.set(axisNormal);
                positionDelta.set(axisNormal);
            } else {
                // The rim point lies beyond the segment, so the endpoint nearer the impact centre
                // is swept against instead.
                int startDx = impact.x - ((PoseInterpolator) contact.shape).start.x;
                int startDy = impact.y - ((PoseInterpolator) contact.shape).start.y;
                int startDistSq = FixedMath.mulFixed(startDx, startDx) + FixedMath.mulFixed(startDy, startDy);

                int endDx = impact.x - ((PoseInterpolator) contact.shape).end.x;
                int endDy = impact.y - ((PoseInterpolator) contact.shape).end.y;
                int endDistSq = FixedMath.mulFixed(endDx, endDx) + FixedMath.mulFixed(endDy, endDy);

                Vec2 endp = null;
                if (startDistSq < endDistSq) {
                    endp = ((PoseInterpolator) contact.shape).start;
                } else {
                    endp = ((PoseInterpolator) contact.shape).end;
                }

                time = computeSlideTime(body, endp, 0);
                if (time < 0 || time > hit.hitTime) {
                    if (contact.trigger) {
                        contact.leave(body);
                    }

                    return false;
                }

                if (contact.trigger) {
                    contact.enter(body);
                    return false;
                }

                hit.hitMode = 1;
                hit.hitNormal.set(impact);
                hit.hitNormal.subtract(endp);
                hit.hitNormal.normalize();
            }

            hit.hitTime = time;
            hit.hitBody = body;
            hit.hitContact = contact;
        }

        return true;
    }

    /**
     * Sweeps the body against a circular contact as a point against a circle of the summed radii
     * around the contact's centre; the line of motion comes from body.velocity while the time is
     * scaled by this step's displacement.
     */
    private static boolean resolveCircleContact(Painter body, DrawShape contact) {
        relativePos.set(body.getPosition());
        relativePos.subtract(body.prevPos);

        Vec2 velocity = body.velocity;
        if (velocity.isZero()) {
            return false;
        }

        velocityAxis.set(velocity);
        velocityAxis.rotateRight();

        contactOffset.set(((PositionedObject) contact.shape).position);
        contactOffset.subtract(body.prevPos);

        int distance = Vec2.dot(contactOffset, velocityAxis);

        int maxDistance = body.getRadius() + ((PositionedObject) contact.shape).radius;
        if (Math.abs(distance) > maxDistance) {
            return false;
        }

        // halfChord is how far before closest approach the summed-radius circle is reached.
        // Example with velocity (1,0), offset (10,0), displacement (20,0) and radii summing to 2:
        // distance 0, halfChord 2, proj 10, mag 20, time (10-2)/20 = 0.4.
        int halfChord = FixedMath.sqrt(FixedMath.mulFixed(maxDistance, maxDistance) - FixedMath.mulFixed(distance, distance));

        int proj = Vec2.dot(contactOffset, velocity);
        int mag = Vec2.dot(relativePos, velocity);
        if (mag == 0) {
            return false;
        }

        int time = FixedMath.divFixed(proj - halfChord, mag);
        // A miss in this step tells a trigger contact that the body has left.
        if (time < 0 || time > FixedMath.ONE) {
            if (contact.trigger) {
                contact.leave(body);
            }

            return false;
        }

        if (time < 0) {
            time = 0;
        }

        // A trigger hit inside the step only gets enter; a solid contact stores the hit with the
        // unit normal from the contact's centre to the impact centre.
        if (time < hit.hitTime) {
            if (contact.trigger) {
                contact.enter(body);
                return false;
            }

            Vec2 impact = new Vec2(relativePos);
            impact.multiply(time);
            impact.add(body.prevPos);

            lastImpact.set(impact);
            impact.subtract(((PositionedObject) contact.shape).position);
            impact.normalize();

            hit.hitTime = time;
            hit.hitNormal.set(impact);
            hit.hitBody = body;
            hit.hitContact = contact;
            positionDelta.set(impact);
        }

        return true;
    }

    // Time of impact of the body's sweep with a circle around the given point, or -1 if none.
    private static int computeSlideTime(Painter body, Vec2 endpoint, int pointRadius) {
        Vec2 velocity = body.velocity;
        if (velocity.isZero()) {
            return -1;
        }

        velocityAxis.set(velocity);
        velocityAxis.rotateRight();

        contactOffset.set(endpoint);
        contactOffset.subtract(body.prevPos);

        int offset = Vec2.dot(contactOffset, velocityAxis);
        // pointRadius acts as the radius around the endpoint. Callers pass 0, so this tests the
        // body circle against a bare point.
        int maxOffset = body.getRadius() + pointRadius;
        if (Math.abs(offset) > maxOffset) {
            return -1;
        }

        int halfChord = FixedMath.sqrt(FixedMath.mulFixed(maxOffset, maxOffset) - FixedMath.mulFixed(offset, offset));
        int proj = Vec2.dot(contactOffset, velocity);
        int mag = Vec2.dot(relativePos, velocity);
        // With almost no displacement along the velocity the time is 0, so any endpoint within
        // reach across the line counts as hit at the start of the step.
        if (Math.abs(mag) < 4) {
            return 0;
        }

        int time = FixedMath.divFixed(proj - halfChord, mag);
        if (time < 0 || time > FixedMath.ONE) {
            return -1;
        }

        if (time < 0) {
            time = 0;
        }

        return time;
    }

    /**
     * Works in the other body's frame: relativePos is the body's displacement minus the other's,
     * so the body sweeps against the other held at its prevPos with the summed radius. Returns
     * true whenever that sweep meets within the step, recording the hit only when it is earlier
     * than the stored one.
     */
    private static boolean resolveBodyPair(Painter body, Painter other) {
        relativePos.set(body.getPosition());
        relativePos.subtract(body.prevPos);

        Vec2 otherDelta = new Vec2(other.getPosition());
        otherDelta.subtract(other.prevPos);

        relativePos.subtract(otherDelta);

        Vec2 velocity = body.velocity;
        if (velocity.isZero()) {
            return false;
        }

        velocityAxis.set(velocity);
        velocityAxis.rotateRight();

        contactOffset.set(other.prevPos);
        contactOffset.subtract(body.prevPos);

        int distance = Vec2.dot(contactOffset, velocityAxis);

        int maxDistance = body.getRadius() + other.getRadius();
        // velocityAxis is flipped toward the other body's side of the line of motion and is later
        // kept in positionDelta as the push direction.
        if (distance < 0) {
            velocityAxis.negate();
        }

        if (Math.abs(distance) > maxDistance) {
            return false;
        }

        int halfChord = FixedMath.sqrt(FixedMath.mulFixed(maxDistance, maxDistance) - FixedMath.mulFixed(distance, distance));

        int proj = Vec2.dot(contactOffset, velocity);
        int mag = Vec2.dot(relativePos, velocity);
        if (mag == 0) {
            return false;
        }

        int time = FixedMath.divFixed(proj - halfChord, mag);
        if (time < 0 || time > FixedMath.ONE) {
            return false;
        }

        if (time < 0) {
            time = 0;
        }

        if (time < hit.hitTime) {
            // hitNormal runs from the other's start to the body's start plus the relative
            // displacement scaled by the hit time.
            hit.hitNormal.set(relativePos);
            hit.hitNormal.multiply(time);
            hit.hitNormal.add(body.prevPos);
            hit.hitNormal.subtract(other.prevPos);
            hit.hitNormal.normalize();

            hit.hitMode = 2;
            hit.hitTime = time;
            hit.hitBody = body;
            hit.hitOther = other;
            hit.hitContact = null;
            positionDelta.set(velocityAxis);
        }

        return true;
    }

    /**
     * Runs the swept tests on the body's look-ahead motion from its current position, moving
     * nothing, and returns hit.hitContact when any test reported a hit, else null. hit.hitTime is
     * not reset here, so new hits are compared with whatever it already holds.
     */
    public final DrawShape findContact(Painter body) {
        boolean hitFound = false;
        for (int i = 0; i < contacts.length; i++) {
            DrawShape contact = contacts[i];

            if (!contact.enabled || !body.nextBox.intersects(contact.bounds)) {
                continue;
            }

            if (contact.shape instanceof PoseInterpolator) {
                hitFound |= sweepSegmentContact(body.getPosition(), body.lookAhead, body.velocityCopy, body.getRadius(), contact);
            } else if (contact.shape instanceof PositionedObject) {
                hitFound |= sweepCircleContact(body.getPosition(), body.lookAhead, body.getRadius(), body.velocityCopy, contact);
            }
        }

        if (hitFound) {
            return hit.hitContact;
        }

        return null;
    }

    /**
     * Returns the first other body in array order that is not halted, whose collisionBox overlaps
     * this body's nextBox and whose sweep reports a hit; the first match is returned, not the
     * earliest. Returns null when none matches.
     */
    public final Painter findPartner(Painter body) {
        boolean applied;
        for (int i = 0; i < bodies.length; i++) {
            Painter other = bodies[i];

            if (other == body || other.halted) {
                continue;
            }

            if (body.nextBox.intersects(other.collisionBox)) {
                applied = sweepBodyPair(body.getPosition(), body.velocityCopy, body.lookAhead, body.getRadius(), other.getPosition(), other.lookAhead, other.getRadius());
                if (applied) {
                    return other;
                }
            }
        }

        return null;
    }

    // Swept test of a circle against a segment contact; records the earliest hit.
    private static boolean sweepSegmentContact(Vec2 position, Vec2 delta, Vec2 direction, int radius, DrawShape contact) {
        // Same geometry as resolveSegmentContact, but with explicit position, displacement and
        // direction, no trigger handling, and no hitBody set.
        int segmentLength;

        relativePos.set(delta);

        segmentLine.set(((PoseInterpolator) contact.shape).end);
        segmentLine.subtract(((PoseInterpolator) contact.shape).start);

        if (segmentAxesCached) {
            segmentAxis.set(((PoseInterpolator) contact.shape).axis);
            segmentLength = ((PoseInterpolator) contact.shape).length;
        } else {
            segmentAxis.set(segmentLine);
            segmentLength = segmentAxis.normalize();
        }

        axisNormal.set(segmentAxis);
        axisNormal.rotateRight();

        offsetFromSeg.set(position);
        offsetFromSeg.subtract(((PoseInterpolator) contact.shape).start);

        int side = Vec2.dot(relativePos, axisNormal);
        int pos = Vec2.dot(offsetFromSeg, axisNormal);

        int time;
        if (Math.abs(side) < 4) {
            if (Math.abs(pos) > radius) {
                return false;
            }

            projectedPoint.set(position);

            int startDx = projectedPoint.x - ((PoseInterpolator) contact.shape).start.x;
            int startDy = projectedPoint.y - ((PoseInterpolator) contact.shape).start.y;
            int startDistSq = FixedMath.mulFixed(startDx, startDx) + FixedMath.mulFixed(startDy, startDy);

            int endDx = projectedPoint.x - ((PoseInterpolator) contact.shape).end.x;
            int endDy = projectedPoint.y - ((PoseInterpolator) contact.shape).end.y;
            int endDistSq = FixedMath.mulFixed(endDx, endDx) + FixedMath.mulFixed(endDy, endDy);

            Vec2 endpoint = null;
            if (startDistSq < endDistSq) {
                endpoint = ((PoseInterpolator) contact.shape).start;
            } else {
                endpoint = ((PoseInterpolator) contact.shape).end;
            }

            // computeContactTime reads relativePos, which holds delta as set at the top of this
            // method.
            time = computeContactTime(position, radius, direction, endpoint, 0);
            if (time < 0 || time > hit.hitTime) {
                return false;
            }

            hit.hitMode = 1;
            hit.hitNormal.set(projectedPoint);
            hit.hitNormal.subtract(endpoint);
            hit.hitNormal.normalize();
            hit.hitTime = time;
            hit.hitContact = contact;
            return true;
        }

        int t1 = FixedMath.divFixed(radius - pos, side);
        int t2 = FixedMath.divFixed(-radius - pos, side);
        if (t1 > t2) {
            int swap = t1;
            t1 = t2;
            t2 = swap;
        }

        if (t1 > FixedMath.ONE || t2 < 0) {
            return false;
        }

        time = t1;
        // With no trigger handling here, a negative entry time is always clamped to 0.
        if (time < 0) {
            time = 0;
        }

        if (time < hit.hitTime) {
            Vec2 impact = new Vec2(relativePos);
            impact.multiply(time);
            impact.add(position);

            contactPoint.set(axisNormal);
            contactPoint.negate();
            contactPoint.multiply(radius);
            contactPoint.add(impact);

            if (isInsideBox(contactPoint, ((PoseInterpolator) contact.shape).start, segmentLength, segmentAxis)) {
                hit.hitMode = 0;
                hit.hitNormal.set(axisNormal);
                positionDelta.set(axisNormal);
            } else {
                int startDx = impact.x - ((PoseInterpolator) contact.shape).start.x;
                int startDy = impact.y - ((PoseInterpolator) contact.shape).start.y;
                int startDistSq = FixedMath.mulFixed(startDx, startDx) + FixedMath.mulFixed(startDy, startDy);

                int endDx = impact.x - ((PoseInterpolator) contact.shape).end.x;
                int endDy = impact.y - ((PoseInterpolator) contact.shape).end.y;
                int endDistSq = FixedMath.mulFixed(endDx, endDx) + FixedMath.mulFixed(endDy, endDy);

                Vec2 endp = null;
                if (startDistSq < endDistSq) {
                    endp = ((PoseInterpolator) contact.shape).start;
                } else {
                    endp = ((PoseInterpolator) contact.shape).end;
                }

                time = computeContactTime(position, radius, direction, endp, 0);
                if (time < 0 || time > hit.hitTime) {
                    return false;
                }

                hit.hitMode = 1;
                hit.hitNormal.set(impact);
                hit.hitNormal.subtract(endp);
                hit.hitNormal.normalize();
            }

            hit.hitTime = time;
            hit.hitContact = contact;
        }

        return true;
    }

    // Swept test of a circle against a circular contact; records the earliest hit.
    private static boolean sweepCircleContact(Vec2 position, Vec2 delta, int radius, Vec2 direction, DrawShape contact) {
        // Like resolveCircleContact, without trigger handling or hitBody.
        relativePos.set(delta);

        Vec2 velocity = direction;
        if (direction.isZero()) {
            return false;
        }

        velocityAxis.set(velocity);
        velocityAxis.rotateRight();

        contactOffset.set(((PositionedObject) contact.shape).position);
        contactOffset.subtract(position);

        int distance = Vec2.dot(contactOffset, velocityAxis);

        int maxDistance = radius + ((PositionedObject) contact.shape).radius;
        if (Math.abs(distance) > maxDistance) {
            return false;
        }

        int halfChord = FixedMath.sqrt(FixedMath.mulFixed(maxDistance, maxDistance) - FixedMath.mulFixed(distance, distance));

        int proj = Vec2.dot(contactOffset, velocity);
        int mag = Vec2.dot(relativePos, velocity);
        if (mag == 0) {
            return false;
        }

        int time = FixedMath.divFixed(proj - halfChord, mag);
        if (time < 0 || time > FixedMath.ONE) {
            return false;
        }

        if (time < 0) {
            time = 0;
        }

        // The stored normal points from the contact's centre to the impact centre; hitMode is left
        // as it was.
        if (time < hit.hitTime) {
            Vec2 impact = new Vec2(relativePos);
            impact.multiply(time);
            impact.add(position);

            lastImpact.set(impact);
            impact.subtract(((PositionedObject) contact.shape).position);
            impact.normalize();

            hit.hitTime = time;
            hit.hitNormal.set(impact);
            hit.hitContact = contact;
            positionDelta.set(impact);
        }

        return true;
    }

    // Time of impact of a swept circle with a circle around the given point, or -1 if none.
    private static int computeContactTime(Vec2 position, int radius, Vec2 direction, Vec2 point, int pointRadius) {
        Vec2 velocity = direction;
        if (direction.isZero()) {
            return -1;
        }

        velocityAxis.set(velocity);
        velocityAxis.rotateRight();

        contactOffset.set(point);
        contactOffset.subtract(position);

        int offset = Vec2.dot(contactOffset, velocityAxis);
        int maxOffset = radius + pointRadius;
        if (Math.abs(offset) > maxOffset) {
            return -1;
        }

        int halfChord = FixedMath.sqrt(FixedMath.mulFixed(maxOffset, maxOffset) - FixedMath.mulFixed(offset, offset));
        int proj = Vec2.dot(contactOffset, velocity);
        // relativePos still holds the displacement set by sweepSegmentContact, which must set it before
        // this call.
        int mag = Vec2.dot(relativePos, velocity);
        // Almost no displacement along the direction returns 0 here, matching computeSlideTime.
        if (Math.abs(mag) < 4) {
            return 0;
        }

        int time = FixedMath.divFixed(proj - halfChord, mag);
        if (time < 0 || time > FixedMath.ONE) {
            return -1;
        }

        if (time < 0) {
            time = 0;
        }

        return time;
    }

    // Swept test of one circle against another; records the earliest hit.
    private static boolean sweepBodyPair(Vec2 position, Vec2 direction, Vec2 delta, int radius, Vec2 otherPosition, Vec2 otherDelta, int otherRadius) {
        // The relative displacement puts the test in the other body's frame, as in
        // resolveBodyPair.
        relativePos.set(delta);
        relativePos.subtract(otherDelta);

        Vec2 velocity = direction;
        if (direction.isZero()) {
            return false;
        }

        velocityAxis.set(velocity);
        velocityAxis.rotateRight();

        contactOffset.set(otherPosition);
        contactOffset.subtract(position);

        int distance = Vec2.dot(contactOffset, velocityAxis);

        int maxDistance = radius + otherRadius;
        if (distance < 0) {
            velocityAxis.negate();
        }

        if (Math.abs(distance) > maxDistance) {
            return false;
        }

        int halfChord = FixedMath.sqrt(FixedMath.mulFixed(maxDistance, maxDistance) - FixedMath.mulFixed(distance, distance));

        int proj = Vec2.dot(contactOffset, velocity);
        int mag = Vec2.dot(relativePos, velocity);
        // Here motion under 4 raw units along the direction counts as no hit, where
        // resolveBodyPair rejects only exact zero.
        if (Math.abs(mag) < 4) {
            return false;
        }

        int time = FixedMath.divFixed(proj - halfChord, mag);
        if (time < 0 || time > FixedMath.ONE) {
            return false;
        }

        if (time < 0) {
            time = 0;
        }

        if (time < hit.hitTime) {
            hit.hitNormal.set(relativePos);
            hit.hitNormal.multiply(time);
            hit.hitNormal.add(position);
            hit.hitNormal.subtract(otherPosition);
            hit.hitNormal.normalize();

            hit.hitMode = 2;
            hit.hitTime = time;
            hit.hitContact = null;
            positionDelta.set(velocityAxis);
        }

        return true;
    }

    /**
     * Returns true when the body and posAfter lie on the same side of the segment's line;
     * contact.shape must be a PoseInterpolator or the cast throws ClassCastException.
     */
    public static boolean isSameSide(Painter body, Vec2 posAfter, DrawShape contact) {
        boolean result = false;
        PoseInterpolator segment = (PoseInterpolator) contact.shape;
        Vec2 startPos = segment.start;
        Vec2 endPos = segment.end;
        // A vertical segment compares x coordinates alone, using the body's current position
        // without the velocity advance; a point on the line counts as either side.
        if (startPos.x == endPos.x) {
            Vec2 target = body.getPosition();

            if ((target.x <= startPos.x && posAfter.x <= startPos.x) || (target.x >= startPos.x && posAfter.x >= startPos.x)) {
                result = true;
            }
        } else {
            // The body's side is tested at its centre advanced by two velocity steps and compared
            // with posAfter's side, using the sign of the cross product with the segment's axis. Zero
            // counts as either side.
            Vec2 target = new Vec2(body.getPosition());
            target.add(body.netForce);
            target.add(body.netForce);
            target.subtract(startPos);

            Vec2 target2 = new Vec2(posAfter);
            target2.subtract(startPos);

            int side1 = segment.axis.cross(target);
            int side2 = segment.axis.cross(target2);
            if ((side1 >= 0 && side2 >= 0) || (side1 <= 0 && side2 <= 0)) {
                result = true;
            }
        }
        return result;
    }

    private static boolean isInsideBox(Vec2 point, Vec2 start, int length, Vec2 axis) {
        // Rotates the offset from the segment start into the segment frame by complex
        // multiplication with the axis. Example: length 10 and
        // boxHalf 0.5 accept x from -0.5 to 10.5 and y from -0.5 to 0.5.
        localPoint.set(point);
        localPoint.subtract(start);
        localPoint.multiplyComplex(axis);

        int xmin = -boxHalf;
        int xmax = length + boxHalf;
        int ymin = -boxHalf;
        int ymax = boxHalf;

        if (localPoint.x >= xmin && localPoint.x <= xmax && localPoint.y >= ymin && localPoint.y <= ymax) {
            return true;
        }

        return false;
    }

    /**
     * Scratch vector written and read only by isInsideBox.
     */
    public static Vec2 localPoint = new Vec2();

    // Moves the hit body to the recorded contact and continues it for the remaining step time.
    private static void applyContact() {
        // New position = start + displacement * hitTime, pulled back by slop along direction and
        // pushed out along hitNormal. The push is one unit for modes 0 and 1 and sepOffset for mode
        // 2, so the body ends off the contact.
        switch (hit.hitMode) {
        case 0:
        case 1: {
            relativePos.set(hit.hitBody.getPosition());
            relativePos.subtract(hit.hitBody.prevPos);

            newPosition.set(relativePos);
            newPosition.multiply(hit.hitTime);
            newPosition.add(hit.hitBody.prevPos);

            contactPoint.set(hit.hitNormal);
            contactPoint.negate();
            contactPoint.multiply(hit.hitBody.getRadius());
            contactPoint.add(newPosition);

            // Example: prevPos (0,0), position (10,0), hitTime 0.5, velocity (1,0), slop 2.5 and
            // hitNormal (-1,0) give x = 5 - 2.5 - 1 = 1.5.
            newPosition.set(relativePos);
            newPosition.multiply(hit.hitTime);

            Vec2 velocity = new Vec2(hit.hitBody.velocity);
            velocity.negate();
            velocity.multiply(slop);
            newPosition.add(velocity);

            newPosition.add(hit.hitBody.prevPos);

            velocity.set(hit.hitNormal);
            newPosition.add(velocity);

            velocityBefore.set(hit.hitBody.netForce);
            positionDelta.set(hit.hitNormal);

            // applyForce gets the contact's id and the normal before the position is set; the
            // remainder below uses netForce as that call leaves it.
            hit.hitBody.applyForce(0, hit.hitContact.id, hit.hitNormal);
            hit.hitBody.setPosition(newPosition);

            // The body then travels on by netForce for the unused part of the step; only its
            // bounds get this end point, while its position stays at the contact.
            Vec2 remainder = new Vec2(hit.hitBody.netForce);
            remainder.multiply(FixedMath.ONE - hit.hitTime);
            newPosition.add(remainder);

            hit.hitBody.updateBounds(newPosition);

            // Under 200 raw units of the step left ends the passes; more leaves a pass to run
            // again.
            if (Math.abs(FixedMath.ONE - hit.hitTime) < 200) {
                unsettled = false;
            } else {
                unsettled = true;
            }

            velocityAfter.set(hit.hitBody.netForce);

            // The contact is told the body entered, for solid hits as well.
            hit.hitContact.enter(hit.hitBody);
            break;
        }

        case 2: {
            // Each body is told of the other before the velocities are averaged below.
            hit.hitBody.collideWith(hit.hitOther);
            hit.hitOther.collideWith(hit.hitBody);

            relativePos.set(hit.hitBody.getPosition());
            relativePos.subtract(hit.hitBody.prevPos);

            newPosition.set(relativePos);
            newPosition.multiply(hit.hitTime);
            newPosition.add(hit.hitBody.prevPos);

            contactPoint.set(hit.hitNormal);
            contactPoint.negate();
            contactPoint.multiply(hit.hitBody.getRadius());
            contactPoint.add(newPosition);

            newPosition.set(relativePos);
            newPosition.multiply(hit.hitTime);

            Vec2 velocity = new Vec2(hit.hitBody.velocity);
            velocity.negate();
            velocity.multiply(slop);
            newPosition.add(velocity);

            newPosition.add(hit.hitBody.prevPos);

            velocity.set(hit.hitNormal);
            // Body pairs are pushed apart by sepOffset along the normal instead of one unit; only
            // hitBody is moved, hitOther keeps its position.
            velocity.multiply(sepOffset);
            newPosition.add(velocity);

            velocityBefore.set(hit.hitBody.netForce);

            // Each body keeps half its own velocity plus half the other's: both go on with their
            // mean, as linked bodies do.
            Vec2 bodyHalf = new Vec2(hit.hitBody.netForce);
            bodyHalf.divide(tinyOffset);

            Vec2 otherHalf = new Vec2(hit.hitOther.netForce);
            otherHalf.divide(tinyOffset);

            hit.hitBody.netForce.set(otherHalf);
            hit.hitBody.netForce.add(bodyHalf);

            hit.hitOther.netForce.set(bodyHalf);
            hit.hitOther.netForce.add(otherHalf);

            hit.hitBody.setPosition(newPosition);

            Vec2 remainder = new Vec2(hit.hitBody.netForce);
            remainder.multiply(FixedMath.ONE - hit.hitTime);
            newPosition.add(remainder);

            hit.hitBody.updateBounds(newPosition);

            if (Math.abs(FixedMath.ONE - hit.hitTime) < 200) {
                unsettled = false;
            } else {
                unsettled = true;
            }

            velocityAfter.set(hit.hitBody.netForce);
            break;
        }

        default:
            break;
        }
    }
}
