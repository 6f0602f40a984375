/*
 * Stand-in for the M3G renderer (JSR-184), which no registry serves. It holds only the members
 * the game calls; drawing does nothing.
 */
package javax.microedition.m3g;

/** Ignores the file: every load gives one empty World, and a missing file is no error. */
public class Loader {
	public static Object3D[] load(String name) throws java.io.IOException {
		return new Object3D[] { new World() };
	}
}
