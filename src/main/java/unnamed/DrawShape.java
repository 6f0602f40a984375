package unnamed;

/**
 * 描画される図形を管理する
 */
public final class DrawShape {

	/** 図形 */
	public BlendBase shape;

	/** 識別子 */
	public int id;

	/** バウンディングボックス */
	public BoundingBox bounds;

	public boolean trigger = false;

	/** 描画レイヤ */
	private byte action;

	/** メッセージ制御 */
	private MessageHandler behavior;

	/** 優先度 */
	public short priority;

	/** 有効フラグ */
	public boolean enabled;

	/**
	 * コンストラクタ
	 * @param id 識別子
	 * @param shape 図形
	 * @param behavior 制御ファクトリ
	 */
	public DrawShape(int id, BlendBase shape, BehaviorFactory behavior) {
		// The id argument is ignored here; the identifier is set from parseFixed("0").
		this.id = FixedMath.parseFixed("0");
		this.action = -1;
		// This default handler is replaced at the end of the constructor by the behavior argument.
		this.behavior = BehaviorFactory.getInstance();
		this.enabled = false;

		this.shape = shape;
		// The bounds span the start and end points of an interpolator, or a square of half-size
		// radius around a positioned object; other shapes leave bounds null.
		if (this.shape instanceof PoseInterpolator) {

			bounds = new BoundingBox();
			setBounds(((PoseInterpolator) shape).start, ((PoseInterpolator) shape).end);

		} else if (this.shape instanceof PositionedObject) {

			bounds = new BoundingBox();

			int radius = ((PositionedObject) shape).radius;
			Vec2 pos = ((PositionedObject) shape).position;
			// For example, position (10, 20) with radius 4 gives x 6 to 14 and y 16 to 24.
			bounds.minX = pos.x - radius;
			bounds.minY = pos.y - radius;
			bounds.maxX = pos.x + radius;
			bounds.maxY = pos.y + radius;
		}
		this.behavior = behavior;
	}

	/**
	 * 有効にする
	 */
	public final void enable() {
		enabled = true;
	}

	/**
	 * 無効にする
	 */
	public final void disable() {
		enabled = false;
	}

	/**
	 * 優先度を設定する
	 * @param priority 優先度
	 */
	public final void setPriority(int priority) {
		this.priority = (short) priority;
	}

	/**
	 * Orders each axis independently, so min is never greater than max for either axis.
	 */
	private void setBounds(Vec2 start, Vec2 end) {
		if (start.x < end.x) {
			bounds.minX = start.x;
			bounds.maxX = end.x;
		} else {
			bounds.minX = end.x;
			bounds.maxX = start.x;
		}
		if (start.y < end.y) {
			bounds.minY = start.y;
			bounds.maxY = end.y;
		} else {
			bounds.minY = end.y;
			bounds.maxY = start.y;
		}
	}

	/**
	 * 割り当てを設定する
	 * @param action 割り当て
	 * @param behavior メッセージ制御
	 */
	public final void configure(byte action, MessageHandler behavior) {
		this.action = action;
		this.behavior = behavior;
	}

	/**
	 * 開始イベントを発行する
	 * @param body 描画先
	 */
	public final void enter(Painter body) {
		// enter sends onEnter and leave sends onLeave, both carrying the action from configure,
		// which starts at -1.
		behavior.onEnter(action, body, this);
	}

	/**
	 * 終了イベントを発行する
	 * @param body 描画先
	 */
	public final void leave(Painter body) {
		behavior.onLeave(action, body, this);
	}

}
