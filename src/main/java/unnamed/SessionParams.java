package unnamed;

/**
 * Two bytes handed to a racer by RacerAi.applySettings and kept in a saved ghost: type, and
 * choice, the handling trade (0, 1 unchanged, or 2).
 */
public final class SessionParams {
	public byte type;
	public byte choice;
}
