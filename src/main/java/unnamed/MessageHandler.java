package unnamed;

/**
 * Callback pair invoked with a byte code plus the vehicle and opponent involved.
 */
public interface MessageHandler {
    void onEnter(final byte b, final Vehicle vehicle, final Opponent opponent);

    void onLeave(final byte b, final Vehicle vehicle, final Opponent opponent);
}
