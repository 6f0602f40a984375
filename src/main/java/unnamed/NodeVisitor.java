package unnamed;

/**
 * This callback may fill the queue, by calling append on the sender, in place of the default
 * order.
 */
public interface NodeVisitor {

	/**
	 * 处理列队
	 * @param sender 号令送信方
	 * @param parts 处理之后的阵列
	 */
	public void visit(RenderQueue sender, MeshPart[] parts);
}
