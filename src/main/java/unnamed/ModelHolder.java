package unnamed;

public abstract class ModelHolder {

	/** 设定的模型 */
	public AppearanceRef appearance;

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
	public abstract Object getNode();

	/**
	 * 设定现在显示模型
	 * @param appearance 模型
	 */
	public abstract void setAppearance(AppearanceRef appearance);

}
