package unnamed;

/**
 * Callback pair invoked with a byte code plus the vehicle and contact involved.
 */
public interface MessageHandler {
    void onEnter(final byte action, final Painter vehicle, final DrawShape contact);

    void onLeave(final byte action, final Painter vehicle, final DrawShape contact);
}
