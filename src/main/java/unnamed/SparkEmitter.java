/*
 * Keeps a fixed pool of line streaks, each stored as four ints (start x, start y, end x, end y) in
 * segments, with a tick count in lifetimes. update respawns each expired streak at a random spot
 * near the origin, angled by wind and by its offset from an anchor, and otherwise slides each live
 * streak forward by its own length. draw strokes every streak in one colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SparkEmitter
{
	private int          lineCount = 10;
	private int          minLength = 30;
	private int          jitter = 10;
	private int            originX;
	private int            originY;
	private int            spread;
	private int[]        segments;
	private int[]        lifetimes;
	private int          lifeSpan = 6;

	/**
	 * lifetimes starts at zero, so every streak spawns on the first update.
	 */
	public SparkEmitter(int originX, int originY, int spread, int height)
	{
		this.originX = originX;
		this.originY = originY;
		this.spread = spread;
		segments = new int[lineCount * 4];
		lifetimes = new int[lineCount];
	}

	public final void update(int wind, int speed)
	{
		int anchorX = originX + spread / 2 + wind / 8;
		for (int index = 0; index < lineCount; index++)
		{
			if (lifetimes[index] <= 0)
			{
				// Java's remainder keeps the sign, so lifeStep runs from -5 to 5. That gives
				// lifetimes of 1 to 11 and lengths of 5 to 55; for example, -5 gives 30 - 150 / 6
				// = 5.
				int lifeStep = (MotionPlayer.getRandom().nextInt() % lifeSpan);
				lifetimes[index] = lifeSpan + lifeStep;
				int length = minLength + lifeStep * minLength / lifeSpan;
				int startX = Math.abs(MotionPlayer.getRandom().nextInt()) % (spread + Math.abs(wind) / 2) + originX - wind / 4;
				int startY = originY + MotionPlayer.getRandom().nextInt() % ((speed + 1) * 4);
				int angleBase = MotionPlayer.getRandom().nextInt() % jitter;
				int bias = angleBase + wind / 8;
				// The angle grows with the distance from the anchor times speed / 60, plus jitter
				// and wind / 8, and is clamped to plus or minus 60. For example, 30 px right of
				// the anchor at speed 60 with no bias gives 30.
				int angle = (startX - anchorX) * speed / 60 + bias;
				if (angle < -60)
				{
					angle = -60;
				}
				if (angle > 60)
				{
					angle = 60;
				}
				// Shifting right by 12 divides the product by 4096.
				int endX = startX + (length * FixedMath.sinDeg(angle) >> 12);
				int endY = startY + (length * FixedMath.cosDeg(angle) >> 12);
				segments[index * 4 + 0] = startX;
				segments[index * 4 + 1] = startY;
				segments[index * 4 + 2] = endX;
				segments[index * 4 + 3] = endY;
			}
			else
			{
				lifetimes[index]--;
				int oldX = segments[index * 4 + 0];
				int oldY = segments[index * 4 + 1];
				segments[index * 4 + 0] = segments[index * 4 + 2];
				segments[index * 4 + 1] = segments[index * 4 + 3];
				// Both ends advance by the streak's own vector, so it keeps its direction and
				// length.
				segments[index * 4 + 2] = segments[index * 4 + 2] + (segments[index * 4 + 2] - oldX);
				segments[index * 4 + 3] = segments[index * 4 + 3] + (segments[index * 4 + 3] - oldY);
			}
		}
	}

	public final void draw(Graphics graphics)
	{
		graphics.setColor(0x99AAAA);
		for (int i = 0; i < segments.length; i += 4)
		{
			graphics.drawLine(segments[i], segments[i + 1], segments[i + 2], segments[i + 3]);
		}
	}
}
