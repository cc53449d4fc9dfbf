public final class ScrollAnimation extends SelectionBase
{
	public ScrollAnimation(MenuScreen owner, int ticks, int[] values)
	{
		this.values = values;
		count = ticks;
		amount = 1.0f / count;
		target = owner;
		index = 0;
	}

	public final int lookup(int delta)
	{
		if (index != count)
		{
			index += delta;
			if (index > count)
				index = count;
			if (target != null)
			{
				applyProgress();
				if (index == count)
					target.enableAllItems();
			}
			return 75;
		} else
		{
			return 0x7fffffff;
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
			Widget item = (Widget) target.itemAt(i);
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
		int n = target.itemCount();
		int dx = (int) (index * amount * 176f);
		for (int i = n - 1; i >= 0; i--)
		{
			Widget item = (Widget) target.itemAt(i);
			if (item.visible)
				item.setOriginX(dx + item.x);
		}
	}

	public MenuScreen target;
	public int index;
	public int count;
	public float amount;
}
