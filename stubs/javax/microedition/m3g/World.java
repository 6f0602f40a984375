/*
 * Stand-in for the M3G renderer (JSR-184), which no registry serves. It holds only the members
 * the game calls; drawing does nothing.
 */
package javax.microedition.m3g;

import java.util.Hashtable;

/** The Loader reads no file, so every node asked for by its user ID is an empty Mesh. */
public class World extends Group {
	private final Hashtable nodes = new Hashtable();

	public Object3D find(int userID) {
		Integer key = new Integer(userID);
		if (!nodes.containsKey(key)) {
			nodes.put(key, new Mesh());
		}
		return (Object3D) nodes.get(key);
	}
}
