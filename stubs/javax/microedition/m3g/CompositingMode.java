/*
 * Stand-in for the M3G renderer (JSR-184), which no registry serves. It holds only the members
 * the game calls; drawing does nothing.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	public static final int ALPHA = 64;
	public static final int ALPHA_ADD = 65;
	public static final int MODULATE = 66;
	public static final int MODULATE_X2 = 67;
	public static final int REPLACE = 68;

	public void setBlending(int mode) {
	}
}
