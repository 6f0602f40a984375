/*
 * Keeps a picture as an ARGB pixel array and draws it at one alpha level for all of its pixels,
 * with magenta pixels kept fully transparent. Both constructors fill the array through readPixels
 * and then applyAlpha. Fade state is set by configureFade or startFade, and one step method is
 * called per frame to move alpha. drawClipped compares alpha with appliedAlpha: when they match it
 * reuses one cached RGB image, and when they differ it rewrites the pixels and builds a new image
 * on that draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadeImage {
	private Image cachedImage;
	private int[] pixels;
	private int offsetX, offsetY;
	public int width, height;
	/**
	 * alpha is the level wanted and appliedAlpha is the level the pixel array holds; drawClipped
	 * uses the difference to decide whether the pixels must be rewritten.
	 */
	private int appliedAlpha = 255, alpha = 255;
	/**
	 * counter runs from alphaFrom toward alphaTo and is moved by the step methods; alpha is
	 * derived from it on each step.
	 */
	private int alphaTo = 255, alphaFrom = 0, counter = 0;
	private int counterStep = 25;
	private boolean halfCycle = false;
	public FadeImage (String resource) {
		Image img = null;
		try {
			 img = Image.createImage(resource);
		} catch (Exception e) {
			/* ignore */
		}
		this.offsetX = 0;
		this.offsetY = 0;
		this.width = img.getWidth();
		this.height = img.getHeight();
		this.pixels = new int[this.width * this.height];
		
		// Reads the whole image; source pixels left transparent come back as magenta and are
		// cleared by applyAlpha.
		readPixels(this.pixels, img, 0, this.width, 0, 0, this.width, this.height);
		
		applyAlpha(this.pixels, 255);
	}
	public FadeImage (Image image, int x, int y, int width, int height) {
		this.offsetX = x;
		this.offsetY = y;
		this.width = width;
		this.height = height;
		this.pixels = new int[this.width * this.height];
		
		// Copies only the width by height region whose top-left corner is at (x, y) in the source.
		readPixels(this.pixels, image, 0, this.width, this.offsetX, this.offsetY, this.width, this.height);
		
		applyAlpha(this.pixels, 255);
	}
	private static void readPixels (int[] rgb, Image source, int offset, int scanlength, int x, int y, int w, int h) {
		// Draws onto a mutable copy so that transparent source pixels show the magenta fill rather
		// than some other colour.
		Image result = Image.createImage(source.getWidth(), source.getHeight());
		Graphics g = result.getGraphics();
		
		final int colorMaskRGB = 0xff00ff;
		
		g.setColor(colorMaskRGB);
		g.fillRect(x, y, w, h);
		g.drawImage(source, 0, 0, 0);
		
		result.getRGB(rgb, offset, scanlength, x, y, w, h);
	}
	private void drawWithAlpha(Graphics g, int x, int y, int offsetX, int offsetY, int width, int height, int anchor, int alpha) {
		applyAlpha(this.pixels, alpha);
		// Builds a new image on every call, so a draw that takes this path costs a full image
		// allocation.
		Image cache = Image.createRGBImage(this.pixels, this.width, this.height, true);
		drawAligned(g, cache, x, y, offsetX, offsetY, width, height, anchor);
	}
	public final void draw (Graphics g, int x, int y, int anchor) {
		drawClipped(g, x, y, 0, 0, this.width, this.height, anchor);
	}
	public final void drawClipped (Graphics g, int x, int y, int offsetX, int offsetY, int width, int height, int anchor) {
		if (this.alpha != this.appliedAlpha) {
			// applyAlpha sets appliedAlpha equal to alpha, so later draws take the cached path
			// until alpha changes again.
			drawWithAlpha(g, x, y, offsetX, offsetY, width, height, anchor, this.alpha);
			this.cachedImage = null;
			return;
		}
		
		if (this.cachedImage == null)
			this.cachedImage = Image.createRGBImage(this.pixels, this.width, this.height, true);
		drawAligned(g, this.cachedImage, x, y, offsetX, offsetY, width, height, anchor);
	}
	public final void setAlpha (int value) {
		this.alpha = value;
		applyAlpha(this.pixels, value);
		this.cachedImage = null;
	}
	private void applyAlpha (int rgb[], int alpha) {
		applyColorKey(rgb, alpha, 0xff00ff, -1);
	}
	private void applyColorKey(final int[] rgb, final int alpha, final int colorMaskRGB, final int alphaColorKeyRGB) {
		// Only the RGB bits of each pixel are kept and its alpha is replaced, so calling this
		// again on the same array gives the same colours. Because rgbValue holds 24 bits it can
		// never equal -1, so only mask pixels get a different alpha; a negative alpha is clamped
		// to 0.
		for (int i = 0, argbLength = rgb.length; i < argbLength; i++) {
			final int rgbValue = rgb[i] & 0x00ffffff;
			final int pixelAlpha;

			/*
			 * The mask pixels are fully transparent. The alpha color key pixel
			 * is fully opaque.
			 */
			if (colorMaskRGB == rgbValue)
				pixelAlpha = 0;
			else if (alphaColorKeyRGB == rgbValue)
				pixelAlpha = 255;
			else
				pixelAlpha = (alpha > 0 ? alpha : 0);

			rgb[i] = rgbValue | (pixelAlpha << 24);
		}

		// This records this.alpha, not the argument, so setAlpha(v) with v different from alpha
		// sets alpha to v first, and drops the cached image built at the old alpha.
		this.appliedAlpha = this.alpha;
	}
	public final void startFade (int duration) {
		configureFade(duration, 0, 255);
	}
	public final void configureFade (int duration, int from, int to) {
		this.alphaFrom = from;
		this.alphaTo = to;
		this.counter = this.alphaFrom;
		// -1 can never match alpha, so the next draw rebuilds the pixels at the new level.
		this.appliedAlpha = -1;
		this.alpha = this.alphaFrom;
		// Calls per fade depend on this value. For example, a duration of 1000 with 0 to 255 gives
		// 15, stepFadeIn adds 45 per call and clamps to 255 on the sixth call. A duration of 0
		// throws ArithmeticException.
		this.counterStep = (60 * (this.alphaTo - this.alphaFrom)) / duration;
		this.halfCycle = false;
		
		this.cachedImage = null;
	}
	public final boolean stepFadeIn () {
		counter += counterStep * 3;
		if (counter > alphaTo) {
			counter = alphaTo;
			alpha = counter;
			return true;
		}
		alpha = counter;
		return false;
	}
	public final boolean stepFadeOut () {
		counter += counterStep * 3;
		if (counter > alphaTo) {
			counter = alphaTo;
			// Counter rises as usual; alpha is taken from 255 minus the counter, so a 0 to 255
			// setup goes from opaque to invisible.
			alpha = 255 - (counter);
			return true;
		}
		alpha = 255 - (counter);
		return false;
	}
	public final boolean stepPulse () {
		if (!halfCycle) {
			// The rise uses six steps per call and the fall two, so the fall takes about three
			// times as many calls; the method returns true only when the counter is back at
			// alphaFrom.
			counter += counterStep * 3 * 2;
			if (counter > alphaTo) {
				counter = alphaTo;
				halfCycle = true;
			}
			alpha = counter;
		} else {
			counter -= counterStep * 2;
			if (counter < alphaFrom) {
				counter = alphaFrom;
				alpha = counter;
				return true;
			}
			alpha = counter;
		}
		return false;
	}
	private static void drawAligned (Graphics g, Image image, int x, int y, int offsetX, int offsetY, int width, int height, int anchor) {
		int oldX = g.getClipX(), oldY = g.getClipY(), oldWidth = g.getClipWidth(), oldHeight = g.getClipHeight();
		if(anchor == 0) {
			g.setClip (x, y, width, height);
			// Shifting by the offset puts the requested region of the image at (x, y), inside a
			// clip of that size.
			g.drawImage (image, x - offsetX, y - offsetY, anchor);
		} else { 
			int clipX, clipY, clipWidth, clipHeight, imageX, imageY;
			// The clip is limited to the image, and to the part that is left after the offset.
			clipWidth =  (width > image.getWidth()) ? image.getWidth() : width;
			clipHeight = (height > image.getHeight()) ? image.getHeight() : height;
			
			clipX = x;
			clipY = y;
			imageX = x - offsetX;
			imageY = y - offsetY;
	
			if (offsetX > 0) {
				int tmpWidth = image.getWidth() - offsetX;
				clipWidth = (tmpWidth > clipWidth) ? clipWidth : tmpWidth;
			}
			if (offsetY > 0) {
				int tmpHeight = image.getHeight() - offsetY;
				clipHeight = (tmpHeight > clipHeight) ? clipHeight : tmpHeight;
			}
	
			/* Adjust the clip to the left/top */
			if ((anchor & Graphics.RIGHT) != 0) {
				// With RIGHT the clip is moved left by its width. For an image 100 wide, a clip 40
				// wide and x of 200, the clip covers 160 to 200. imageX becomes 260, so the
				// right-anchored image spans 160 to 260 and the clip shows its columns 0 to 40.
				clipX -= clipWidth;
				imageX += image.getWidth() - clipWidth;
			} else if ((anchor & Graphics.HCENTER) != 0) {
				clipX -= clipWidth >> 1;
				imageX += (image.getWidth() >> 1) - (clipWidth >> 1);
			}
			if ((anchor & Graphics.BOTTOM) != 0) {
				clipY -= clipHeight;
				imageY += image.getHeight() - clipHeight;
			} else if ((anchor & Graphics.VCENTER) != 0) {
				clipY -= clipHeight >> 1;
				imageY += (image.getHeight() >> 1) - (clipHeight >> 1);
			}
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			g.drawImage(image, imageX, imageY, anchor);
		}
		/* Restore: */
		g.setClip(oldX, oldY, oldWidth, oldHeight);
	}
	private static float maxComponent (float[] values) {
		if (values[0] >= values[1] && values[0] >= values[2])
			return values[0];
		else if (values[1] >= values[0] && values[1] >= values[2])
			return values[1];
		else
			return values[2];
	}
	private static float minComponent (float[] values) {
		if (values[0] <= values[1] && values[0] <= values[2])
			return values[0];
		else if (values[1] <= values[0] && values[1] <= values[2])
			return values[1];
		else
			return values[2];
	}

	/**
	 * Returns {hue in degrees, saturation, value}, with value equal to the largest component. Hue
	 * is -1 when saturation is 0. The input needs three entries, for example {1, 0.5, 0} gives hue
	 * 30, saturation 1 and value 1.
	 */
	public static float[] rgbToHsv (float[] rgb) {
		float[] result = new float[3];
		float max = maxComponent (rgb);
		float min = minComponent (rgb);

		result [2] = max;
		
		if (max == 0) {
			result[1] = 0;
		} else {
			result[1] = (max - min) / max;
		}
		
		if (result[1] == 0) {
			result[0] = -1;
		} else {
			float delta = max - min;
			if (rgb[0] == max) {
				result[0] = (rgb[1] - rgb[2]) / delta;
			} else if (rgb[1] == max) {
				result[0] = (float) (2.0 + (rgb[2] - rgb[0]) / delta);
			} else if (rgb[2] == max) {
				result[0] = (float) (4.0 + (rgb[0] - rgb[1]) / delta);
			}
			result[0] *= 60.0;
			if (result[0] < 0)
				result[0] += 360.0;
		}
		return result;
	}
}
