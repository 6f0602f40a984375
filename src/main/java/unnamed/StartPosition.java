/*
 * Draws a random startX from 1 to 95, centred on half of range.
 */
package unnamed;

public final class StartPosition
{
	private int          startX;
	private int          range = 96;
	
	public StartPosition(int originX, int originY, int originZ, int spacing)
	{
		startX = range / 2 + MotionPlayer.getRandom().nextInt() % (range / 2);
	}
}
