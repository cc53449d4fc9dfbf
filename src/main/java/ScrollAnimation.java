/**
 * Slides a MenuScreen's visible items back across one 176-pixel width. lookup adds each delta to
 * elapsed, capped at duration, repositions the items, enables all of them on finishing, and
 * returns 75 while running or Integer.MAX_VALUE once done.
 */
public final class ScrollAnimation extends SelectionBase
{
	public ScrollAnimation(MenuScreen owner, int duration, int[] values)
	{
		this.values = values;
		this.duration = duration;
		inverseDuration = 1.0f / this.duration;
		target = owner;
		elapsed = 0;
	}

	public final int lookup(int delta)
	{
		if (elapsed != duration)
		{
			elapsed += delta;
			if (elapsed > duration)
				elapsed = duration;
			if (target != null)
			{
				applyProgress();
				if (elapsed == duration)
					target.enableAllItems();
			}
			return 75;
		} else
		{
			return Integer.MAX_VALUE;
		}
	}

	public final void onSelect()
	{
		if (target != null && super.selected == 0)
		   resetItems();
	}

	// Moves visible items one screen width (176 px) to the left of their origin.
	private void resetItems()
	{
		for (int i = target.itemCount() - 1; i >= 0; i--)
		{
			Widget item = target.itemAt(i);
			if (item.visible)
			{
				int x = item.originX - 176;
				item.setOriginX(x);
				item.x = x;
			}
		}
	}

	private void applyProgress()
	{
		// Example: duration 300 and elapsed 150 give 88 px; at 176 px items are back where
		// resetItems found them.
		int dx = (int) (elapsed * inverseDuration * 176f);
		for (int i = target.itemCount() - 1; i >= 0; i--)
		{
			Widget item = target.itemAt(i);
			if (item.visible)
				item.setOriginX(dx + item.x);
		}
	}

	public MenuScreen target;
	public int elapsed;
	public int duration;
	public float inverseDuration;
}
