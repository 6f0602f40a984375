/*
 * Empty base class; PoseInterpolator extends it and inherits no members from it.
 */
package unnamed;

public class BlendBase {
}
