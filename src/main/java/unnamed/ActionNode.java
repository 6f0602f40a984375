package unnamed;

/**
 * One recorded control change: the control flags a racer took at tick code.
 */
public final class ActionNode {
	public int code;
	public byte flags;
	public ActionNode next;
}
