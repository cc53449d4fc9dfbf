import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A progress bar widget. Over 3000 ms of calls to {@link #nextDelay(int)}
 * it reveals its image from the left, optionally inside a rectangular border.
 */
public final class ProgressBar extends ImageSprite {

	/**
	 * Current fill value, from 0 up to {@link #maxValue}; it is read as a
	 * percentage of the image width when painting.
	 */
	public int fillPercent;

	/**
	 * Fill value reached when the progress is complete.
	 */
	public int maxValue;

	/**
	 * Elapsed progress time in milliseconds, up to 3000.
	 *
	 * @see #nextDelay(int)
	 */
	public int progress;
	/**
	 * Zero means no border is drawn. Otherwise the image is inset by this many pixels.
	 */
	public int borderWidth;

	/**
	 * Creates a new ProgressBar widget.
	 *
	 * @param x			the image initial x-position
	 * @param y			the image target y-position
	 * @param imageTex	 image to reveal
	 * @param maxValue	 maximum progress bar value
	 * @param borderWidth border width; no border is drawn when it is zero
	 */
	public ProgressBar(int type, MenuScreen owner, int x, int y, Image imageTex, int anchor, int maxValue, int borderWidth) {
		super(type, owner, x, y, imageTex, anchor);

		this.maxValue = maxValue;
		this.borderWidth = borderWidth;
	}

	/**
	 * Update progress bar status. This should be called over time; the bar is full
	 * once 3000 ms have been passed in.
	 *
	 * @param delta delta value in miliseconds from last frame
	 * @return next delay value corresponding to next animation frame, or {@code Integer.MAX_VALUE}
	 *         to indicate the end of lifecycle for this widget
	 */
	public final int nextDelay(int delta) {
		if(progress < 3000) {
			// With maxValue 100, 1500 ms in gives a fill of 50.
			progress += delta;
			// Clamp to the 3000 ms the bar takes to fill
			if(progress > 3000)
				progress = 3000;
			// Fill reached after that time
			fillPercent = (int) (maxValue * (((float) progress) / 3000.0f));
			// The call that reaches 3000 still returns 75. Only the next call ends the lifecycle.
			return 75;
		}
		return Integer.MAX_VALUE;// Finished this animation lifecycle
	}

	/**
	 * Paints the border, if any, and the revealed part of the image.
	 *
	 * @param g the graphics context to paint to
	 */
	public final void paint(Graphics g) {
		// The fill is read as a percentage of width, so the whole image shows only when maxValue
		// is 100. With width 80 and fill 50, 40 pixels show.
		if(!enabled)
			return;

		// Draw border (rectangle)
		if(borderWidth > 0) {
			// The border encloses the image plus borderWidth on each side.
			g.drawRect(originX, originY, width + (borderWidth << 1), height + (borderWidth << 1));
		}

		// Draw the revealed part of the image
		g.drawRegion(image, 0, 0, fillPercent * width / 100, height, Sprite.TRANS_NONE, originX + borderWidth, originY + borderWidth,
				Graphics.TOP | Graphics.LEFT);
	}
}
