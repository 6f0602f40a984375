package unnamed;

/**
 * One recorded control change: the control flags a racer took at that tick.
 */
public final class ActionNode {
	public int tick;
	public byte flags;
	public ActionNode next;
}
