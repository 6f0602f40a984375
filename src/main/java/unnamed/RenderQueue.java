package unnamed;

/**
 * 按模型分组管理要重画的 MeshPart 列队.
 */
public final class RenderQueue {

	/** 模型数 */
	private int count;

	/** 显示顺序处理 */
	public Renderable renderable;

	/** 显示模型 */
	private AppearanceRef[] models;

	/** 各模型的缓冲 */
	private AbstractMesh[] buffers;

	/** 缓冲的抵销 */
	private int[] offsets;

	/** 列队的开头 */
	private MeshPart head;

	/** 列队的末尾 */
	private MeshPart tail;

	/** 指定的 Link 群 */
	public MeshPart[] nodes;

	/**
	 * 重画 list 管理用的构造函数.<br>
	 * 为每个模型生成缓冲.
	 */
	public RenderQueue(AppearanceRef[] models, int[] capacities, MeshPart[] nodes) {
		this.models = models;
		this.nodes = nodes;
		this.count = models.length;
		this.buffers = new AbstractMesh[count];
		this.offsets = new int[count];

		for (int i = 0; i < count; ++i) {
			this.buffers[i] = GameFactory.createMesh(0, this.models[i], capacities[i]);
		}
	}

	/**
	 * The node's next must already be null if it is the first node, since next is only cleared on
	 * later appends.
	 */
	public final void append(MeshPart node) {
		if (tail == null) {
			tail = node;
			head = node;
			return;
		}
		tail.next = node;
		node.next = null;
		tail = node;
	}

	/**
	 * Link 的列队消除.
	 */
	public final void release() {
		this.head = null;
		this.tail = null;
	}

	/**
	 * 通过 List 进行 Link 的重画.
	 */
	public final void reset() {
		// With no renderable, every node is queued in array order.
		release();
		if (renderable != null) {
			renderable.render(this, nodes);
		} else {
			for (int i = 0; i < nodes.length; ++i) {
				append(nodes[i]);
			}
		}

		// オフセットを初期化
		for (int index = 0; index < offsets.length; ++index) {
			offsets[index] = 0;
		}

		MeshPart prior = null;
		MeshPart link = head;

		short[] pos = null;
		int grp = 0;
		while (link != null) {
			pos = link.getVertices();
			grp = link.group;
			buffers[grp].setPositions(offsets[grp], pos);
			buffers[grp].setTexCoords(offsets[grp], link.getUvs());
			buffers[grp].setColors(offsets[grp], link.getColors());

			// An offset counts vertices, three shorts each; for example, 9 shorts advance it by 3.
			offsets[grp] += pos.length / 3;
			prior = link;

			link = link.next;
			// Links are cut as they are walked, so the queue's nodes hold no stale next after
			// reset.
			prior.next = null;
		}

		for (int index = 0; index < buffers.length; ++index) {
			// The unused tail of each buffer, from the written count to getCapacity, is set to
			// a zeroed array.
			int l = buffers[index].getCapacity() - this.offsets[index];
			short[] empty = new short[l * 3];
			buffers[index].setPositions(this.offsets[index], empty);
		}
	}

	/**
	 * 图形的描绘.
	 * @param renderer
	 * @param matrix
	 */
	public final void render(Renderer2 renderer, RenderConfig matrix) {
		if (head == null) {
			return;
		}

		for (int i = 0; i < buffers.length; i++) {
			// A model's buffer is drawn only if something was written to it.
			if (offsets[i] > 0) {
				renderer.renderSprite(this.buffers[i], matrix);
			}
		}
	}
}
