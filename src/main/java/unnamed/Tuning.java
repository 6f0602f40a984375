package unnamed;

/**
 * Sweeps circular bodies against segment contacts, circle contacts and each other, applying each
 * body's earliest hit until the step is used up. Bodies and contacts live in arrays whose size the
 * constructor fixes.
 */
public class Tuning {
    static {
        TrigTable.parseFixed("9.8");
    }

    /**
     * Distance the body is pulled back along its direction when placed at a contact.
     */
    public static int slop = TrigTable.parseFixed("2.5");

    public static boolean preciseSegments = true;
    public static int tolerance = TrigTable.parseFixed("0.5");

    private Vehicle[] bodies;
    private int bodyCount = 0;
    private Opponent[] contacts;
    private int contactCount = 0;

    public boolean paused;

    // Earliest contact found during the current resolution pass.
    public static final class Hit {
        public Vehicle hitBody;
        public Vehicle hitOther;
        public Opponent hitContact;
        public Vector2 hitPoint = new Vector2();
        /**
         * Fraction of the step, with TrigTable.ONE as its end.
         */
        public int hitTime;
        /**
         * 0 is a segment face, 1 a segment endpoint, 2 another body; applyContact treats 0 and 1
         * alike.
         */
        public byte hitMode;
    }

    public static Hit hit = new Hit();

    private static Vector2 scratchVec = new Vector2();
    public static Vector2 tmpTarget = new Vector2();
    public static Vector2 tmpForce = new Vector2();

    public static Vector2 impulses = new Vector2();
    public static Vector2 velocityDelta = new Vector2();
    public static Vector2 positionDelta = new Vector2();

    public static Vector2 segmentAxis = new Vector2();
    public static Vector2 axisNormal = new Vector2();
    public static Vector2 segmentLine = new Vector2();
    /**
     * Shared static scratch vectors, common to all instances. Every helper below overwrites them,
     * and computeSlideTime and computeContactTime read relativePos as their caller left it. The
     * order of set calls therefore matters, and no two resolutions may run at once.
     */
    public static Vector2 relativePos = new Vector2();
    public static Vector2 velocityAxis = new Vector2();
    public static Vector2 contactOffset = new Vector2();
    public static Vector2 offsetFromSeg = new Vector2();
    public static Vector2 projectedPoint = new Vector2();

    public static final int boxHalf = TrigTable.parseFixed("0.5");
    public static final int restitution = TrigTable.parseFixed("0.7");
    public static final int frictionCoef = TrigTable.parseFixed("0.8");
    public static final int tinyOffset = TrigTable.fromInt(2);
    public static final int sepOffset = TrigTable.fromInt(3);
    public static final int smallSteps = TrigTable.fromInt(5);
    public static final int mediumSteps = TrigTable.fromInt(10);
    public static final int largeSteps = TrigTable.fromInt(20);
    public static final int maxSteps = TrigTable.fromInt(30);

    public static boolean unsettled = false;

    public Tuning(int bodyCapacity, int contactCapacity) {
        bodies = new Vehicle[bodyCapacity];
        contacts = new Opponent[contactCapacity];
    }

    public final int addBody(Vector2 pos, int r, Vector2 vel) {
        // There is no capacity check. Adding past the array size throws
        // ArrayIndexOutOfBoundsException after the count has already been incremented.
        int index = bodyCount;
        Vehicle body = new Vehicle(index);
        bodyCount++;

        body.setPosition(pos);
        body.setRadius(r);

        if (vel != null) {
            body.velocity.set(vel);
        }

        bodies[index] = body;
        return index;
    }

    public final int addSegment(Vector2 a, Vector2 b) {
        // Same capacity rule as addBody: the count is incremented before the store.
        int index = contactCount;
        contactCount++;

        CarInfo segment = new CarInfo();
        segment.setPoses(a, b);
        Opponent contact = new Opponent(index, segment, BehaviorFactory.create());
        contacts[index] = contact;

        return index;
    }

    /**
     * Matches every contact with that priority across the whole array.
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

    public final Vehicle getBody(int index) {
        return bodies[index];
    }

    public final Opponent getContact(int index) {
        return contacts[index];
    }

    public final void step() {
        // Loops cover the whole arrays, so every slot up to capacity must hold a body or contact
        // before step, findContact or findPartner run.
        for (int i = 0; i < bodies.length; i++) {
            bodies[i].integrate();
        }

        unsettled = true;
        // Passes repeat while a hit leaves part of the step unused. A body with no applied hit, or
        // a disabled one, clears the flag. After applyContact has set the flag, continue skips
        // that clear.
        while (unsettled) {
            for (int i = 0; i < bodies.length; i++) {
                Vehicle body = bodies[i];

                if (!body.disabled) {
                    boolean applied = false;
                    // Reset per body so that only contacts before the end of the step count.
                    hit.hitTime = TrigTable.ONE;

                    if (!body.fixed && body.motion.isZero()) {
                        for (int j = 0; j < bodies.length; j++) {
                            Vehicle other = bodies[j];

                            // Pairs are tested only when both bodies are not fixed and have zero
                            // motion.
                            if (j != i && !other.fixed && other.motion.isZero() && body.group.accepts(other.group)) {
                                applied |= resolveBodyPair(body, other);
                            }
                        }
                    }

                    for (int j = 0; j < contacts.length; j++) {
                        Opponent contact = contacts[j];

                        if (!contact.enabled || !body.group.accepts(contact.bounds)) {
                            continue;
                        }

                        if (contact.shape instanceof CarInfo) {
                            applied |= resolveSegmentContact(body, contact);
                        } else if (contact.shape instanceof PositionedObject) {
                            applied |= resolveCircleContact(body, contact);
                        }
                    }

                    if (applied) {
                        applyContact();
                        continue;
                    }
                }

                unsettled = false;
            }
        }
    }

    public final void togglePaused() {
        paused = !paused;
    }

    private static boolean resolveSegmentContact(Vehicle body, Opponent contact) {
        int segmentLength;
        segmentLine.set(((CarInfo) contact.shape).endPose);
        segmentLine.subtract(((CarInfo) contact.shape).startPose);

        // With preciseSegments, the axis and length come from blendedPose and blendTicks.
        // Otherwise segmentLine is normalized, and the value normalize() returns serves as the
        // length.
        if (preciseSegments) {
            segmentAxis.set(((CarInfo) contact.shape).blendedPose);
            segmentLength = ((CarInfo) contact.shape).blendTicks;
        } else {
            segmentAxis.set(segmentLine);
            segmentLength = segmentAxis.normalize();
        }

        axisNormal.set(segmentAxis);
        axisNormal.rotateRight();

        // relativePos is the body's displacement over the step (centre minus offset). Impact
        // points below are offset + relativePos * time.
        relativePos.set(body.getCenter());
        relativePos.subtract(body.offset);

        offsetFromSeg.set(body.offset);
        offsetFromSeg.subtract(((CarInfo) contact.shape).startPose);

        // side is the displacement across the segment and pos the starting distance from the
        // segment line, both measured along the right-hand normal.
        int side = Vector2.dot(relativePos, axisNormal);
        int pos = Vector2.dot(offsetFromSeg, axisNormal);

        int time;
        // When the motion is nearly parallel to the segment (dot with the normal under 4), the
        // slab times below would divide by almost zero. In that case only the nearer endpoint can
        // be struck.
        if (Math.abs(side) < 4) {
            // Dirty contacts never become hits. They get draw on a miss and update where a hit
            // would be, and the method returns false.
            if (contact.dirty) {
                contact.draw(body);
                return false;
            }

            if (Math.abs(pos) > body.getRadius()) {
                return false;
            }

            projectedPoint.set(body.offset);

            int tmpSc = projectedPoint.x - ((CarInfo) contact.shape).startPose.x;
            int tmpSr = projectedPoint.y - ((CarInfo) contact.shape).startPose.y;
            int sqrDist = TrigTable.mulFixed(tmpSc, tmpSc) + TrigTable.mulFixed(tmpSr, tmpSr);

            int tmpEc = projectedPoint.x - ((CarInfo) contact.shape).endPose.x;
            int tmpEr = projectedPoint.y - ((CarInfo) contact.shape).endPose.y;
            int sqrDist2 = TrigTable.mulFixed(tmpEc, tmpEc) + TrigTable.mulFixed(tmpEr, tmpEr);

            Vector2 endpoint = null;
            // Picks the nearer endpoint by squared distance; on a tie the end pose is chosen.
            if (sqrDist < sqrDist2) {
                endpoint = ((CarInfo) contact.shape).startPose;
            } else {
                endpoint = ((CarInfo) contact.shape).endPose;
            }

            time = computeSlideTime(body, endpoint, 0);
            if (time < 0 || time > hit.hitTime) {
                if (contact.dirty) {
                    contact.draw(body);
                }

                return false;
            }

            if (contact.dirty) {
                contact.update(body);
                return false;
            }

            // Mode 1 is an endpoint hit; hitPoint is the unit vector from the endpoint toward the
            // body.
            hit.hitMode = 1;
            hit.hitPoint.set(projectedPoint);
            hit.hitPoint.subtract(endpoint);
            hit.hitPoint.normalize();
            hit.hitTime = time;
            hit.hitBody = body;
            hit.hitContact = contact;
            return true;
        }

        // These are the times at which the signed distance to the segment line reaches +r and -r.
        // Example: pos 3, radius 1 and side -4 give t1 = (1-3)/-4 = 0.5 and t2 = (-1-3)/-4 = 1, so
        // the circle touches the line halfway through the step.
        int t1 = TrigTable.divFixed(body.getRadius() - pos, side);
        int t2 = TrigTable.divFixed(-body.getRadius() - pos, side);
        if (t1 > t2) {
            int swap = t1;
            t1 = t2;
            t2 = swap;
        }

        // Entry after the end of the step, or exit before its start, means no contact in this
        // step.
        if (t1 > TrigTable.ONE || t2 < 0) {
            if (contact.dirty) {
                contact.draw(body);
            }

            return false;
        }

        time = t1;
        // A negative entry time means the circle already overlaps the line at the start. It is
        // clamped to 0, except for dirty contacts, which only get draw.
        if (time < 0) {
            if (contact.dirty) {
                contact.draw(body);
                return false;
            }

            time = 0;
        }

        if (time < hit.hitTime) {
            Vector2 impact = new Vector2(relativePos);
            impact.multiply(time);
            impact.add(body.offset);

            // This is the point of the circle nearest the segment at impact, one radius against
            // the normal from the centre. If it falls outside the segment's box, the hit is on an
            // endpoint instead.
            tmpTarget.set(axisNormal);
            tmpTarget.negate();
            tmpTarget.multiply(body.getRadius());
            tmpTarget.add(impact);

            boolean onSegment = isInsideBox(tmpTarget, ((CarInfo) contact.shape).startPose, segmentLength, segmentAxis);
            if (onSegment) {
                if (contact.dirty) {
                    contact.update(body);
                    return false;
                }

                // Mode 0 is a face hit; the normal is the push-out direction.
                hit.hitMode = 0;
                hit.hitPoint.set(axisNormal);
                positionDelta.set(axisNormal);
            } else {
                int tmpSc = impact.x - ((CarInfo) contact.shape).startPose.x;
                int tmpSr = impact.y - ((CarInfo) contact.shape).startPose.y;
                int sqrDist = TrigTable.mulFixed(tmpSc, tmpSc) + TrigTable.mulFixed(tmpSr, tmpSr);

                int tmpEc = impact.x - ((CarInfo) contact.shape).endPose.x;
                int tmpEr = impact.y - ((CarInfo) contact.shape).endPose.y;
                int sqrDist2 = TrigTable.mulFixed(tmpEc, tmpEc) + TrigTable.mulFixed(tmpEr, tmpEr);

                Vector2 endp = null;
                if (sqrDist < sqrDist2) {
                    endp = ((CarInfo) contact.shape).startPose;
                } else {
                    endp = ((CarInfo) contact.shape).endPose;
                }

                time = computeSlideTime(body, endp, 0);
                if (time < 0 || time > hit.hitTime) {
                    if (contact.dirty) {
                        contact.draw(body);
                    }

                    return false;
                }

                if (contact.dirty) {
                    contact.update(body);
                    return false;
                }

                hit.hitMode = 1;
                hit.hitPoint.set(impact);
                hit.hitPoint.subtract(endp);
                hit.hitPoint.normalize();
            }

            hit.hitTime = time;
            hit.hitBody = body;
            hit.hitContact = contact;
        }

        // Returns true whenever a contact lies within the step, even one later than the hit
        // already recorded. Only earlier times overwrite hit, so step may apply a hit found on
        // another contact.
        return true;
    }

    private static boolean resolveCircleContact(Vehicle body, Opponent contact) {
        relativePos.set(body.getCenter());
        relativePos.subtract(body.offset);

        // direction sets the sweep line. A zero direction means no sweep and no hit.
        Vector2 velocity = body.direction;
        if (velocity.isZero()) {
            return false;
        }

        velocityAxis.set(velocity);
        velocityAxis.rotateRight();

        contactOffset.set(((PositionedObject) contact.shape).position);
        contactOffset.subtract(body.offset);

        int distance = Vector2.dot(contactOffset, velocityAxis);

        int maxDistance = body.getRadius() + ((PositionedObject) contact.shape).slot;
        if (Math.abs(distance) > maxDistance) {
            return false;
        }

        // Half the chord that the swept centre line cuts through the combined-radius circle.
        // Example: radius sum 2, perpendicular distance 0, proj 5 and mag 6 give time (5 - 2) / 6
        // = 0.5.
        int tmp = TrigTable.sqrt(TrigTable.mulFixed(maxDistance, maxDistance) - TrigTable.mulFixed(distance, distance));

        int proj = Vector2.dot(contactOffset, velocity);
        int mag = Vector2.dot(relativePos, velocity);
        // mag is the displacement along the direction; zero would divide by zero below.
        if (mag == 0) {
            return false;
        }

        int time = TrigTable.divFixed(proj - tmp, mag);
        if (time < 0 || time > TrigTable.ONE) {
            if (contact.dirty) {
                contact.draw(body);
            }

            return false;
        }

        if (time < 0) {
            time = 0;
        }

        if (time < hit.hitTime) {
            if (contact.dirty) {
                contact.update(body);
                return false;
            }

            Vector2 impact = new Vector2(relativePos);
            impact.multiply(time);
            impact.add(body.offset);

            scratchVec.set(impact);
            impact.subtract(((PositionedObject) contact.shape).position);
            impact.normalize();

            hit.hitTime = time;
            hit.hitPoint.set(impact);
            hit.hitBody = body;
            hit.hitContact = contact;
            positionDelta.set(impact);
        }

        return true;
    }

    // Time of impact of the body's sweep with a circle around the given point, or -1 if none.
    private static int computeSlideTime(Vehicle body, Vector2 endpoint, int segmentLength) {
        Vector2 velocity = body.direction;
        if (velocity.isZero()) {
            return -1;
        }

        velocityAxis.set(velocity);
        velocityAxis.rotateRight();

        contactOffset.set(endpoint);
        contactOffset.subtract(body.offset);

        int offset = Vector2.dot(contactOffset, velocityAxis);
        // segmentLength acts as the radius around the endpoint. Callers pass 0, so this tests the
        // body circle against a bare point.
        int maxOffset = body.getRadius() + segmentLength;
        if (Math.abs(offset) > maxOffset) {
            return -1;
        }

        int tmp = TrigTable.sqrt(TrigTable.mulFixed(maxOffset, maxOffset) - TrigTable.mulFixed(offset, offset));
        int proj = Vector2.dot(contactOffset, velocity);
        // relativePos is not recomputed here. It still holds the displacement set by the calling
        // resolve method, so the caller must set it before this call.
        int mag = Vector2.dot(relativePos, velocity);
        // A near-zero displacement along the motion counts as touching at the start of the step,
        // not as a miss. This also keeps divFixed from dividing by almost nothing.
        if (Math.abs(mag) < 4) {
            return 0;
        }

        int time = TrigTable.divFixed(proj - tmp, mag);
        if (time < 0 || time > TrigTable.ONE) {
            return -1;
        }

        if (time < 0) {
            time = 0;
        }

        return time;
    }

    private static boolean resolveBodyPair(Vehicle body, Vehicle other) {
        // relativePos becomes the body's displacement relative to the other body's, so the other
        // is treated as standing still.
        relativePos.set(body.getCenter());
        relativePos.subtract(body.offset);

        Vector2 otherPos = new Vector2(other.getCenter());
        otherPos.subtract(other.offset);

        relativePos.subtract(otherPos);

        Vector2 velocity = body.direction;
        if (velocity.isZero()) {
            return false;
        }

        velocityAxis.set(velocity);
        velocityAxis.rotateRight();

        contactOffset.set(other.offset);
        contactOffset.subtract(body.offset);

        int distance = Vector2.dot(contactOffset, velocityAxis);

        int maxDistance = body.getRadius() + other.getRadius();
        // Flipping the axis makes it point to the other body's side of the motion line. It becomes
        // positionDelta on a hit.
        if (distance < 0) {
            velocityAxis.negate();
        }

        if (Math.abs(distance) > maxDistance) {
            return false;
        }

        int areaTerm = TrigTable.sqrt(TrigTable.mulFixed(maxDistance, maxDistance) - TrigTable.mulFixed(distance, distance));

        int proj = Vector2.dot(contactOffset, velocity);
        int mag = Vector2.dot(relativePos, velocity);
        if (mag == 0) {
            return false;
        }

        int time = TrigTable.divFixed(proj - areaTerm, mag);
        if (time < 0 || time > TrigTable.ONE) {
            return false;
        }

        if (time < 0) {
            time = 0;
        }

        if (time < hit.hitTime) {
            hit.hitPoint.set(relativePos);
            hit.hitPoint.multiply(time);
            hit.hitPoint.add(body.offset);
            hit.hitPoint.subtract(other.offset);
            hit.hitPoint.normalize();

            hit.hitMode = 2;
            hit.hitTime = time;
            hit.hitBody = body;
            hit.hitOther = other;
            hit.hitContact = null;
            positionDelta.set(velocityAxis);
        }

        return true;
    }

    public final Opponent findContact(Vehicle body) {
        // hit is not reset here. A contact replaces hit.hitContact only if it is earlier than
        // hit.hitTime as left by previous calls, so set hitTime beforehand to bound the search.
        boolean hitFound = false;
        for (int i = 0; i < contacts.length; i++) {
            Opponent contact = contacts[i];

            if (!contact.enabled || !body.mask.accepts(contact.bounds)) {
                continue;
            }

            if (contact.shape instanceof CarInfo) {
                hitFound |= isWithinBounds(body.getCenter(), body.startPos, body.endPos, body.getRadius(), contact);
            } else if (contact.shape instanceof PositionedObject) {
                hitFound |= sweepCircleContact(body.getCenter(), body.startPos, body.getRadius(), body.endPos, contact);
            }
        }

        if (hitFound) {
            return hit.hitContact;
        }

        return null;
    }

    public final Vehicle findPartner(Vehicle body) {
        boolean applied;
        // Returns the first accepted body whose sweep hits, not the earliest one.
        for (int i = 0; i < bodies.length; i++) {
            Vehicle tmp = bodies[i];

            if (tmp == body || tmp.fixed) {
                continue;
            }

            if (body.mask.accepts(tmp.group)) {
                applied = isSameSideBody(body.getCenter(), body.startVel, body.startPos, body.getRadius(), tmp.getCenter(), tmp.startPos, tmp.getRadius());
                if (applied) {
                    return tmp;
                }
            }
        }

        return null;
    }

    // Swept test of a circle against a segment contact; records the earliest hit.
    private static boolean isWithinBounds(Vector2 position, Vector2 delta, Vector2 direction, int radius, Opponent contact) {
        // Same geometry as resolveSegmentContact, but with explicit position, displacement and
        // direction, no dirty handling, and no hitBody set.
        int segmentLength;

        relativePos.set(delta);

        segmentLine.set(((CarInfo) contact.shape).endPose);
        segmentLine.subtract(((CarInfo) contact.shape).startPose);

        if (preciseSegments) {
            segmentAxis.set(((CarInfo) contact.shape).blendedPose);
            segmentLength = ((CarInfo) contact.shape).blendTicks;
        } else {
            segmentAxis.set(segmentLine);
            segmentLength = segmentAxis.normalize();
        }

        axisNormal.set(segmentAxis);
        axisNormal.rotateRight();

        offsetFromSeg.set(position);
        offsetFromSeg.subtract(((CarInfo) contact.shape).startPose);

        int side = Vector2.dot(relativePos, axisNormal);
        int pos = Vector2.dot(offsetFromSeg, axisNormal);

        int time;
        if (Math.abs(side) < 4) {
            if (Math.abs(pos) > radius) {
                return false;
            }

            projectedPoint.set(position);

            int tmpSc = projectedPoint.x - ((CarInfo) contact.shape).startPose.x;
            int tmpSr = projectedPoint.y - ((CarInfo) contact.shape).startPose.y;
            int sqrDist = TrigTable.mulFixed(tmpSc, tmpSc) + TrigTable.mulFixed(tmpSr, tmpSr);

            int tmpEc = projectedPoint.x - ((CarInfo) contact.shape).endPose.x;
            int tmpEr = projectedPoint.y - ((CarInfo) contact.shape).endPose.y;
            int sqrDist2 = TrigTable.mulFixed(tmpEc, tmpEc) + TrigTable.mulFixed(tmpEr, tmpEr);

            Vector2 endpoint = null;
            if (sqrDist < sqrDist2) {
                endpoint = ((CarInfo) contact.shape).startPose;
            } else {
                endpoint = ((CarInfo) contact.shape).endPose;
            }

            time = computeContactTime(position, radius, direction, endpoint, 0);
            if (time < 0 || time > hit.hitTime) {
                return false;
            }

            hit.hitMode = 1;
            hit.hitPoint.set(projectedPoint);
            hit.hitPoint.subtract(endpoint);
            hit.hitPoint.normalize();
            hit.hitTime = time;
            hit.hitContact = contact;
            return true;
        }

        int t1 = TrigTable.divFixed(radius - pos, side);
        int t2 = TrigTable.divFixed(-radius - pos, side);
        if (t1 > t2) {
            int swap = t1;
            t1 = t2;
            t2 = swap;
        }

        if (t1 > TrigTable.ONE || t2 < 0) {
            return false;
        }

        time = t1;
        if (time < 0) {
            time = 0;
        }

        if (time < hit.hitTime) {
            Vector2 impact = new Vector2(relativePos);
            impact.multiply(time);
            impact.add(position);

            tmpTarget.set(axisNormal);
            tmpTarget.negate();
            tmpTarget.multiply(radius);
            tmpTarget.add(impact);

            if (isInsideBox(tmpTarget, ((CarInfo) contact.shape).startPose, segmentLength, segmentAxis)) {
                hit.hitMode = 0;
                hit.hitPoint.set(axisNormal);
                positionDelta.set(axisNormal);
            } else {
                int tmpSc = impact.x - ((CarInfo) contact.shape).startPose.x;
                int tmpSr = impact.y - ((CarInfo) contact.shape).startPose.y;
                int sqrDist = TrigTable.mulFixed(tmpSc, tmpSc) + TrigTable.mulFixed(tmpSr, tmpSr);

                int tmpEc = impact.x - ((CarInfo) contact.shape).endPose.x;
                int tmpEr = impact.y - ((CarInfo) contact.shape).endPose.y;
                int sqrDist2 = TrigTable.mulFixed(tmpEc, tmpEc) + TrigTable.mulFixed(tmpEr, tmpEr);

                Vector2 endp = null;
                if (sqrDist < sqrDist2) {
                    endp = ((CarInfo) contact.shape).startPose;
                } else {
                    endp = ((CarInfo) contact.shape).endPose;
                }

                time = computeContactTime(position, radius, direction, endp, 0);
                if (time < 0 || time > hit.hitTime) {
                    return false;
                }

                hit.hitMode = 1;
                hit.hitPoint.set(impact);
                hit.hitPoint.subtract(endp);
                hit.hitPoint.normalize();
            }

            hit.hitTime = time;
            hit.hitContact = contact;
        }

        return true;
    }

    // Swept test of a circle against a circular contact; records the earliest hit.
    private static boolean sweepCircleContact(Vector2 position, Vector2 delta, int radius, Vector2 direction, Opponent contact) {
        // Like resolveCircleContact, without dirty handling or hitBody.
        relativePos.set(delta);

        Vector2 velocity = direction;
        if (direction.isZero()) {
            return false;
        }

        velocityAxis.set(velocity);
        velocityAxis.rotateRight();

        contactOffset.set(((PositionedObject) contact.shape).position);
        contactOffset.subtract(position);

        int distance = Vector2.dot(contactOffset, velocityAxis);

        int maxDistance = radius + ((PositionedObject) contact.shape).slot;
        if (Math.abs(distance) > maxDistance) {
            return false;
        }

        int tmp = TrigTable.sqrt(TrigTable.mulFixed(maxDistance, maxDistance) - TrigTable.mulFixed(distance, distance));

        int proj = Vector2.dot(contactOffset, velocity);
        int mag = Vector2.dot(relativePos, velocity);
        if (mag == 0) {
            return false;
        }

        int time = TrigTable.divFixed(proj - tmp, mag);
        if (time < 0 || time > TrigTable.ONE) {
            return false;
        }

        if (time < 0) {
            time = 0;
        }

        if (time < hit.hitTime) {
            Vector2 impact = new Vector2(relativePos);
            impact.multiply(time);
            impact.add(position);

            scratchVec.set(impact);
            impact.subtract(((PositionedObject) contact.shape).position);
            impact.normalize();

            hit.hitTime = time;
            hit.hitPoint.set(impact);
            hit.hitContact = contact;
            positionDelta.set(impact);
        }

        return true;
    }

    // Time of impact of a swept circle with a circle around the given point, or -1 if none.
    private static int computeContactTime(Vector2 position, int radius, Vector2 direction, Vector2 point, int pointRadius) {
        // Callers pass pointRadius 0.
        Vector2 velocity = direction;
        if (direction.isZero()) {
            return -1;
        }

        velocityAxis.set(velocity);
        velocityAxis.rotateRight();

        contactOffset.set(point);
        contactOffset.subtract(position);

        int offset = Vector2.dot(contactOffset, velocityAxis);
        int maxOffset = radius + pointRadius;
        if (Math.abs(offset) > maxOffset) {
            return -1;
        }

        int tmp = TrigTable.sqrt(TrigTable.mulFixed(maxOffset, maxOffset) - TrigTable.mulFixed(offset, offset));
        int proj = Vector2.dot(contactOffset, velocity);
        // relativePos still holds the displacement set by isWithinBounds, which must set it before
        // this call.
        int mag = Vector2.dot(relativePos, velocity);
        if (Math.abs(mag) < 4) {
            return 0;
        }

        int time = TrigTable.divFixed(proj - tmp, mag);
        if (time < 0 || time > TrigTable.ONE) {
            return -1;
        }

        if (time < 0) {
            time = 0;
        }

        return time;
    }

    // Swept test of one circle against another; records the earliest hit.
    private static boolean isSameSideBody(Vector2 position, Vector2 direction, Vector2 delta, int radius, Vector2 otherPosition, Vector2 otherDelta, int otherRadius) {
        // Records hitMode 2 without hitOther; findPartner returns the other body instead.
        relativePos.set(delta);
        relativePos.subtract(otherDelta);

        Vector2 velocity = direction;
        if (direction.isZero()) {
            return false;
        }

        velocityAxis.set(velocity);
        velocityAxis.rotateRight();

        contactOffset.set(otherPosition);
        contactOffset.subtract(position);

        int distance = Vector2.dot(contactOffset, velocityAxis);

        int maxDistance = radius + otherRadius;
        if (distance < 0) {
            velocityAxis.negate();
        }

        if (Math.abs(distance) > maxDistance) {
            return false;
        }

        int areaTerm = TrigTable.sqrt(TrigTable.mulFixed(maxDistance, maxDistance) - TrigTable.mulFixed(distance, distance));

        int proj = Vector2.dot(contactOffset, velocity);
        int mag = Vector2.dot(relativePos, velocity);
        if (Math.abs(mag) < 4) {
            return false;
        }

        int time = TrigTable.divFixed(proj - areaTerm, mag);
        if (time < 0 || time > TrigTable.ONE) {
            return false;
        }

        if (time < 0) {
            time = 0;
        }

        if (time < hit.hitTime) {
            hit.hitPoint.set(relativePos);
            hit.hitPoint.multiply(time);
            hit.hitPoint.add(position);
            hit.hitPoint.subtract(otherPosition);
            hit.hitPoint.normalize();

            hit.hitMode = 2;
            hit.hitTime = time;
            hit.hitContact = null;
            positionDelta.set(velocityAxis);
        }

        return true;
    }

    public static boolean isSameSide(Vehicle body, Vector2 posAfter, Opponent contact) {
        boolean result = false;
        CarInfo segment = (CarInfo) contact.shape;
        Vector2 startPos = segment.startPose;
        Vector2 endPos = segment.endPose;
        // A vertical segment splits the plane by x alone; points on the line count as both sides.
        if (startPos.x == endPos.x) {
            Vector2 target = body.getCenter();

            if ((target.x <= startPos.x && posAfter.x <= startPos.x) || (target.x >= startPos.x && posAfter.x >= startPos.x)) {
                result = true;
            }
        } else {
            // The body's side is tested at its centre advanced by two velocity steps and compared
            // with posAfter's side, using the sign of the cross product with blendedPose. Zero
            // counts as either side.
            Vector2 target = new Vector2(body.getCenter());
            target.add(body.velocity);
            target.add(body.velocity);
            target.subtract(startPos);

            Vector2 target2 = new Vector2(posAfter);
            target2.subtract(startPos);

            int side1 = segment.blendedPose.cross(target);
            int side2 = segment.blendedPose.cross(target2);
            if ((side1 >= 0 && side2 >= 0) || (side1 <= 0 && side2 <= 0)) {
                result = true;
            }
        }
        return result;
    }

    private static boolean isInsideBox(Vector2 point, Vector2 center, int radius, Vector2 rotation) {
        // Rotates the offset from the segment start into the segment frame by complex
        // multiplication with the axis; radius here is the segment length. Example: length 10 and
        // boxHalf 0.5 accept x from -0.5 to 10.5 and y from -0.5 to 0.5.
        tmpBounds.set(point);
        tmpBounds.subtract(center);
        tmpBounds.multiplyComplex(rotation);

        int xmin = -boxHalf;
        int xmax = radius + boxHalf;
        int ymin = -boxHalf;
        int ymax = boxHalf;

        if (tmpBounds.x >= xmin && tmpBounds.x <= xmax && tmpBounds.y >= ymin && tmpBounds.y <= ymax) {
            return true;
        }

        return false;
    }

    public static Vector2 tmpBounds = new Vector2();

    // Moves the hit body to the recorded contact and continues it for the remaining step time.
    private static void applyContact() {
        // New position = start + displacement * hitTime, pulled back by slop along direction and
        // pushed out along hitPoint. The push is one unit for modes 0 and 1 and sepOffset for mode
        // 2, so the body ends off the contact.
        switch (hit.hitMode) {
        case 0:
        case 1: {
            relativePos.set(hit.hitBody.getCenter());
            relativePos.subtract(hit.hitBody.offset);

            tmpForce.set(relativePos);
            tmpForce.multiply(hit.hitTime);
            tmpForce.add(hit.hitBody.offset);

            tmpTarget.set(hit.hitPoint);
            tmpTarget.negate();
            tmpTarget.multiply(hit.hitBody.getRadius());
            tmpTarget.add(tmpForce);

            tmpForce.set(relativePos);
            tmpForce.multiply(hit.hitTime);

            Vector2 velocity = new Vector2(hit.hitBody.direction);
            velocity.negate();
            velocity.multiply(slop);
            tmpForce.add(velocity);

            tmpForce.add(hit.hitBody.offset);

            velocity.set(hit.hitPoint);
            tmpForce.add(velocity);

            impulses.set(hit.hitBody.velocity);
            positionDelta.set(hit.hitPoint);

            // onCollision runs before the position is corrected.
            hit.hitBody.onCollision(0, hit.hitContact.behavior, hit.hitPoint);
            hit.hitBody.setPosition(tmpForce);

            // The unused part of the step, velocity * (ONE - hitTime), is added after the
            // corrected position.
            Vector2 tmp = new Vector2(hit.hitBody.velocity);
            tmp.multiply(TrigTable.ONE - hit.hitTime);
            tmpForce.add(tmp);

            hit.hitBody.addVelocity(tmpForce);

            // Less than 200 of step time left counts as settled and ends the passes.
            if (Math.abs(TrigTable.ONE - hit.hitTime) < 200) {
                unsettled = false;
            } else {
                unsettled = true;
            }

            velocityDelta.set(hit.hitBody.velocity);

            hit.hitContact.update(hit.hitBody);
            break;
        }

        case 2: {
            // Both bodies are linked to each other.
            hit.hitBody.linkWith(hit.hitOther);
            hit.hitOther.linkWith(hit.hitBody);

            relativePos.set(hit.hitBody.getCenter());
            relativePos.subtract(hit.hitBody.offset);

            tmpForce.set(relativePos);
            tmpForce.multiply(hit.hitTime);
            tmpForce.add(hit.hitBody.offset);

            tmpTarget.set(hit.hitPoint);
            tmpTarget.negate();
            tmpTarget.multiply(hit.hitBody.getRadius());
            tmpTarget.add(tmpForce);

            tmpForce.set(relativePos);
            tmpForce.multiply(hit.hitTime);

            Vector2 velocity = new Vector2(hit.hitBody.direction);
            velocity.negate();
            velocity.multiply(slop);
            tmpForce.add(velocity);

            tmpForce.add(hit.hitBody.offset);

            velocity.set(hit.hitPoint);
            velocity.multiply(sepOffset);
            tmpForce.add(velocity);

            impulses.set(hit.hitBody.velocity);

            Vector2 velocity1 = new Vector2(hit.hitBody.velocity);
            velocity1.rotate(tinyOffset);

            Vector2 velocity2 = new Vector2(hit.hitBody.velocity);
            velocity2.rotate(tinyOffset);

            // The body's velocity changes before the remainder below is computed, so the remainder
            // uses the new velocity.
            hit.hitBody.velocity.set(velocity2);
            hit.hitBody.velocity.add(velocity1);

            hit.hitOther.velocity.set(velocity1);
            hit.hitOther.velocity.add(velocity2);

            hit.hitBody.setPosition(tmpForce);

            Vector2 velocity3 = new Vector2(hit.hitBody.velocity);
            velocity3.multiply(TrigTable.ONE - hit.hitTime);
            tmpForce.add(velocity3);

            hit.hitBody.addVelocity(tmpForce);

            if (Math.abs(TrigTable.ONE - hit.hitTime) < 200) {
                unsettled = false;
            } else {
                unsettled = true;
            }

            velocityDelta.set(hit.hitBody.velocity);
            break;
        }

        default:
            break;
        }
    }
}
