package unnamed;

/**
 * Callback pair invoked with a byte code plus the vehicle and opponent involved.
 */
public interface MessageHandler {
    void onEnter(final byte b, final Painter vehicle, final DrawShape opponent);

    void onLeave(final byte b, final Painter vehicle, final DrawShape opponent);
}
