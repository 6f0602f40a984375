package unnamed;

public final class ActionHandler implements MessageHandler {
    private GameEngine engine;
    private Vector2 scratch = new Vector2();

    public ActionHandler(GameEngine engine) {
        this.engine = engine;
    }

    /**
     * Only action 1 is handled on entry, and only when the vehicle has an updater; other actions
     * are ignored.
     */
    public final void onEnter(byte action, Vehicle vehicle, DrawShape entity) {
        switch (action) {
            case 1:
                if (vehicle.updater != null) {
                    vehicle.updater.apply(entity);
                    // The sound plays only when speed is strictly above the tuning limit.
                    if (vehicle.speed > Tuning.limit) {
                        RandomSource.get().play(Tuning.soundId);
                    }
                }
                break;
        }
    }

    /**
     * Only action 0 is handled on leave; the entity's priority is used as the track cell index.
     */
    public final void onLeave(byte action, Vehicle vehicle, DrawShape entity) {
        switch (action) {
            case 0:
                short segment = entity.priority;
                boolean insideBounds;
                // Inside the bounds around the cell's position the vehicle halts; otherwise its
                // heading is tested against the entity's pose.
                if (insideBounds = Tuning.checkBounds(vehicle, new Vector2(FixedMath.fromInt(GameEngine.track.cells[segment].x), FixedMath.fromInt(GameEngine.track.cells[segment].y)), entity)) {
                    vehicle.halt();
                } else {
                    scratch.set(((PoseInterpolator) entity.shape).blendedPose);
                    // Rotating the blended pose gives the reference direction; a negative dot
                    // product with velocity means the vehicle moves against it, and the vehicle is
                    // then reset.
                    this.scratch.rotateRight();
                    int dot;
                    if ((dot = Vector2.dot(vehicle.velocity, this.scratch)) < 0) {
                        vehicle.reset();
                    }
                }
                break;
            default:
        }
    }
}
