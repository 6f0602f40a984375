package unnamed;

/**
 * 数值计算工具
 */
public final class MathUtil {

	/**
	 * 小数位以下四捨五入
	 * @param v
	 * @return 四捨五入後的值
	 */
	public static int round(float v) {
		// Rounds halves away from zero: 2.5 gives 3 and -2.5 gives -3.
		return (int) (v + (v >= 0 ? 0.5f : -0.5f));
	}
}
