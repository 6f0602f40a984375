package unnamed;

public abstract class ModelHolder {

	/** 设定的模型 */
	public Slot model;

	/**
	 * 构造函数
	 */
	public ModelHolder() {
		// The result of createMatrix is not kept.
		GameFactory.createMatrix();
	}

	/**
	 * 获得模型的句柄.
	 */
	public abstract Object getValue();

	/**
	 * 设定现在显示模型
	 * @param model 模型
	 */
	public abstract void setModel(Slot model);

}
