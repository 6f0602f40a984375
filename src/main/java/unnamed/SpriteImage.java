/*
 * Draws an LCDUI image, whole or as a sub-rectangle. It clips the Graphics to the wanted region
 * and offsets the full image so that region lands at the anchor point, then restores the previous
 * clip. It also holds a standalone RGB-to-HSV conversion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage {
	public SpriteImage(String imgPath) {
		try {
			// If loading throws, the exception is dropped and image stays null.
			this.image = Image.createImage(imgPath);
		} catch (Exception e) {
		}
		;
	}

	public SpriteImage(Image img) {
		try {
			this.image = img;
		} catch (Exception e) {
		}
		;
	}

	public final int getWidth() {
		return this.image.getWidth();
	}

	public final int getHeight() {
		return this.image.getHeight();
	}

	public final void draw(Graphics g, int x, int y, int anchor) {
		// The shared GameWorld.nullSprite instance draws nothing; drawRegion has no such check.
		if (this == GameWorld.nullSprite) {
			return;
		}

		drawImageAligned(g, this.image, x, y, 0, 0, this.image.getWidth(),
				this.image.getHeight(), anchor);
	}

	/**
	 * anchorX and anchorY give the region's top-left inside the image, and width and height give
	 * its size.
	 */
	public final void drawRegion(Graphics g, int x, int y, int anchorX,
			int anchorY, int width, int height, int anchor) {
		drawImageAligned(g, this.image, x, y, anchorX, anchorY, width, height,
				anchor);
	}

	public static boolean supportsClip() {
		return true;
	}

	public static boolean supportsRotation() {
		return true;
	}

	private static void drawImageAligned(Graphics graphics, Image image, int x,
			int y, int anchorX, int anchorY, int width, int height, int anchor) {
		int oldX = graphics.getClipX(), oldY = graphics.getClipY(), oldWidth = graphics.getClipWidth(), oldHeight = graphics.getClipHeight();
		// With anchor 0 the clip is the region at (x, y) and the image is shifted back by the
		// region offset; region (16, 0) drawn at (100, 50) puts the image at (84, 50).
		if (anchor == 0) {
			graphics.setClip(x, y, width, height);
			graphics.drawImage(image, x - anchorX, y - anchorY, anchor);
		} else {
			int actualWidth = width;
			int actualHeight = height;
			if (width > image.getWidth()) {
				actualWidth = image.getWidth();
			}

			if (height > image.getHeight()) {
				actualHeight = image.getHeight();
			}

			int clipX = x;
			int clipY = y;
			int clipW = actualWidth;
			int clipH = actualHeight;
			int drawX = x - anchorX;
			int drawY = y - anchorY;
			if (anchorX > 0) {
				clipW = image.getWidth() - anchorX;
				if (clipW > actualWidth) {
					clipW = actualWidth;
				}

				clipX = x;
			}

			if (anchorY > 0) {
				clipH = image.getHeight() - anchorY;
				if (clipH > actualHeight) {
					clipH = actualHeight;
				}

				clipY = y;
			}

			// Anchor bits follow Graphics: 8 RIGHT, 1 HCENTER, 32 BOTTOM, 2 VCENTER. Take a
			// 64-wide image, a 16-wide region at anchorX 16, x 100 and RIGHT: clipX is 84 and
			// drawX is 132. The image then spans 68 to 132, and its region lands on 84 to 100.
			if ((anchor & 8) != 0) {
				clipX -= clipW;
				drawX += image.getWidth() - clipW;
			} else if ((anchor & 1) != 0) {
				clipX -= clipW >> 1;
				drawX += (image.getWidth() >> 1) - (clipW >> 1);
			}

			if ((anchor & 32) != 0) {
				clipY -= clipH;
				drawY += image.getHeight() - clipH;
			} else if ((anchor & 2) != 0) {
				clipY -= clipH >> 1;
				drawY += (image.getHeight() >> 1) - (clipH >> 1);
			}

			graphics.setClip(clipX, clipY, clipW, clipH);
			graphics.drawImage(image, drawX, drawY, anchor);
		}

		// The caller's clip is put back afterwards, so later drawing on this Graphics object is not
		// cut to the sprite.
		graphics.setClip(oldX, oldY, oldWidth, oldHeight);
	}

	private static float maxComponent(float[] values) {
		return values[0] >= values[1] && values[0] >= values[2] ? values[0]
				: (values[1] >= values[0] && values[1] >= values[2] ? values[1]
						: values[2]);
	}

	private static float minComponent(float[] values) {
		return values[0] <= values[1] && values[0] <= values[2] ? values[0]
				: (values[1] <= values[0] && values[1] <= values[2] ? values[1]
						: values[2]);
	}

	/**
	 * Value is the largest component. Saturation is 0 when that is 0, and zero saturation gives
	 * hue -1. Hue is in degrees; rgb (1, 0.5, 0) gives (0.5 - 0) / 1 × 60 = 30.
	 */
	public static float[] rgbToHsv(float[] rgb) {
		float[] hsv = new float[3];
		float max = maxComponent(rgb);
		float min = minComponent(rgb);
		hsv[2] = max;
		if (max == 0.0F) {
			hsv[1] = 0.0F;
		} else {
			hsv[1] = (max - min) / max;
		}

		if (hsv[1] == 0.0F) {
			hsv[0] = -1.0F;
		} else {
			float delta = max - min;
			if (rgb[0] == max) {
				hsv[0] = (rgb[1] - rgb[2]) / delta;
			} else if (rgb[1] == max) {
				hsv[0] = (float) (2.0D + (rgb[2] - rgb[0]) / delta);
			} else if (rgb[2] == max) {
				hsv[0] = (float) (4.0D + (rgb[0] - rgb[1]) / delta);
			}

			hsv[0] = (float) ((double) hsv[0] * 60.0D);
			if (hsv[0] < 0.0F) {
				hsv[0] = (float) ((double) hsv[0] + 360.0D);
			}
		}

		return hsv;
	}

	private Image image;
}
