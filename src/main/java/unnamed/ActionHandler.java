package unnamed;

public final class ActionHandler implements MessageHandler {
    private GameState game;
    private Vec2 scratch = new Vec2();

    public ActionHandler(GameState game) {
        this.game = game;
    }

    /**
     * Only action 1 is handled on entry, and only when the vehicle has a racer; other actions
     * are ignored.
     */
    public final void onEnter(byte action, Painter vehicle, DrawShape contact) {
        switch (action) {
            case 1:
                if (vehicle.racer != null) {
                    vehicle.racer.onNearOpponent(contact);
                    // Sparks start at the contact point only when speed is strictly above the limit.
                    if (vehicle.speed > Collision.limit) {
                        MotionPlayer.getInstance().startSparks(Collision.contactPoint);
                    }
                }
                break;
        }
    }

    /**
     * Only action 0 is handled on leave; the contact's priority is used as the track cell index.
     */
    public final void onLeave(byte action, Painter vehicle, DrawShape contact) {
        switch (action) {
            case 0:
                short cell = contact.priority;
                // On the cell's side of the contact the vehicle halts; otherwise its
                // heading is tested against the contact's pose.
                if (Collision.isSameSide(vehicle, new Vec2(FixedMath.fromInt(GameState.level.objects[cell].x), FixedMath.fromInt(GameState.level.objects[cell].y)), contact)) {
                    vehicle.halt();
                } else {
                    scratch.set(((PoseInterpolator) contact.shape).axis);
                    // Rotating the blended pose gives the reference direction; a negative dot
                    // product with velocity means the vehicle moves against it, and the vehicle is
                    // then reset.
                    this.scratch.rotateRight();
                    if (Vec2.dot(vehicle.velocity, this.scratch) < 0) {
                        vehicle.reset();
                    }
                }
                break;
            default:
        }
    }
}
