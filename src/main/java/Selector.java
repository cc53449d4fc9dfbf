import javax.microedition.lcdui.Image;

/**
 * An image strip of which one frame is shown; moving to another frame
 * slides the strip.
 */
public final class Selector extends ImageSprite {

	/** Index of the selected frame. */
	private int selected;

	/** Source X of the first frame. */
	private int firstX;

	/** Source X of the selected frame, which the shown region slides to. */
	private int targetX;

	public Selector(int id, MenuScreen menuScreen, int originX, int originY, Image image, int anchor) {
		super(id, menuScreen, originX, originY, image, anchor);
	}

	/**
	 * The x given here is frame 0, and the slide target resets to it.
	 */
	public final void setRegion(int x, int y, int width, int height) {
		super.setRegion(x, y, width, height);
		firstX = targetX = x;
	}

	/**
	 * Selects a frame.
	 *
	 * @param index frame index
	 * @param now true to show it at once, false to slide to it
	 */
	public final void setSelected(int index, boolean now) {
		selected = index;
		// Frames lie side by side: firstX 10, width 40 and index 2 give 90.
		targetX = firstX + index * regionWidth;
		if (now) {
			regionX = targetX;
		}
	}

	public final void moveNext() {
		// Wraps past the last frame to 0; movePrevious wraps the other way.
		setSelected(selected + 1 < frameCount() ? selected + 1 : 0, false);
	}

	public final void movePrevious() {
		setSelected(selected > 0 ? selected - 1 : frameCount() - 1, false);
	}

	private int frameCount() {
		// Only whole frames count: image width 200, firstX 40 and region 40 give 4.
		return (image.getWidth() - firstX) / regionWidth;
	}

	public final int nextDelay(int delta) {
		if (regionX == targetX) {
			return Integer.MAX_VALUE;
		}
		// At least 1 px per tick, so the slide always ends. Width 40 moves 11 per tick and reaches
		// 40 in four ticks, the last step clamped.
		int step = regionWidth / 4 + 1;
		if (regionX < targetX) {
			regionX = regionX + step > targetX ? targetX : regionX + step;
		} else {
			regionX = regionX - step < targetX ? targetX : regionX - step;
		}
		return 75;
	}
}
