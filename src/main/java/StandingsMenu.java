/*
 * Builds a table menu of standings in one of four modes: per-car race results, championship
 * points, or per-track record times under a header row. Each table row is a nested ItemList of
 * centred Labels, spaced either evenly or by the given values. In record mode scroll changes the
 * track and rebuilds every row after the header. selectNext and selectPrevious move a page at a
 * time.
 */
import javax.microedition.lcdui.Graphics;

public final class StandingsMenu extends ItemList
{
	/**
	 * Resolved once when the class loads; set C differs in its third column and set D has four
	 * columns.
	 */
	private static final String[] labelSetA = new String[]{Localizer.getString("M61"), Localizer.getString("M62"), Localizer.getString("M63")};
	private static final String[] labelSetB = new String[]{Localizer.getString("M61"), Localizer.getString("M62"), Localizer.getString("M63")};
	private static final String[] labelSetC = new String[]{Localizer.getString("M61"), Localizer.getString("M62"), Localizer.getString("M64")};
	private static final String[] labelSetD = new String[]{Localizer.getString("M65"), Localizer.getString("M62"), Localizer.getString("M66"), Localizer.getString("M63")};
	public int mode;
	public int[] values;
	public int track;

	public StandingsMenu(int id, MenuScreen data, int x, int y, int rowHeight, int visibleRows, int mode, int[] values)
	{
		super(id, data, x, y, visibleRows, true);
		this.mode = mode;
		this.values = values;
		this.buildRows();
	}

	private void buildRows()
	{
		int startY;
		String[] labels;
		switch (this.mode)
		{
			case 0:
				labels = labelSetA;
				break;
			case 1:
				labels = labelSetB;
				break;
			case 2:
				labels = labelSetC;
				break;
			case 3:
				labels = labelSetD;
				break;
			default:
				labels = labelSetD;
		}

		// Splits the 176-pixel width into one more part than there are columns: three columns give
		// 44 and four give 35.
		int colWidth = 176 / (labels.length + 1);
		startY = this.startY;
		this.leadingItemSeparate = this.mode == 3;

		// Record mode adds a header row at index 0 and then the record rows for the current track.
		if (this.mode == 3)
		{
			ItemList headerRow = new ItemList(0, this.screen, this.values == null ? colWidth : this.values[0],
					startY, labels.length, false);
			if (this.values == null)
			{
				headerRow.setFixedSpacing(colWidth);
			}
			else
			{
				headerRow.setItemSpacings(this.values);
			}

			for (int i = 0; i < labels.length; i++)
			{
				headerRow.addItem(new Label(i, this.screen, this.startX, this.startY, labels[i], Graphics.TOP | Graphics.HCENTER));
			}

			this.addItem(headerRow);
			this.buildRecordRows(Gumball.MAX_NUMRECORDSPERTRACK, this.track, startY, colWidth);
			return;
		}

		if (this.mode == 2)
		{
			this.buildPointsRows(Gumball.NUMCARS, startY, colWidth);
			return;
		}

		// Every mode other than 2 and 3 builds one row per car, and only mode 1 fills those rows
		// with cells.
		ItemList[] rows = new ItemList[Gumball.NUMCARS];

		for (int i = 0; i < Gumball.NUMCARS; i++)
		{
			startY += this.getFont().getHeight();
			// When values are given, values[0] sets where the row starts and the whole array sets
			// the spacing; otherwise the row starts at colWidth and cells are spaced evenly.
			rows[i] = new ItemList(i + 1, this.screen, this.values == null ? colWidth : this.values[0], startY,
					labels.length, false);
			if (this.values == null)
			{
				rows[i].setFixedSpacing(colWidth);
			}
			else
			{
				rows[i].setItemSpacings(this.values);
			}

			switch (this.mode)
			{
				case 1:
					// Called before the row's ranked car and finish time are read.
					GameConfig.prepareStandings();

					for (int col = 0; col < labels.length; col++)
					{
						String text = rowText(i, col);
						rows[i].addItem(new Label(col, this.screen, this.startX, this.startY, text, Graphics.TOP | Graphics.HCENTER));
					}

					break;
				default:
			}

			this.addItem(rows[i]);
		}
	}

	private static String rowText(int row, int column)
	{
		String text = null;
		switch (column)
		{
			case 0:
				// Column 0 is the 1-based place, 1 the driver of the car ranked there, 2 its
				// formatted finish time; any other column gives null.
				text = String.valueOf(row + 1);
				break;
			case 1:
				text = GameConfig.driverName(GameConfig.rankedCar(row));
				break;
			case 2:
				text = SceneUtil.formatTime(GameConfig.finishTime(GameConfig.rankedCar(row)));
		}
		return text;
	}

	private void buildPointsRows(int count, int startY, int colWidth)
	{
		int rowY = startY;
		int cellWidth = this.values == null ? colWidth : this.values[0];

		int[] points = new int[count];
		int[] carIds = new int[count];
		// Fills carIds and points in ranking order, so row i shows the car in place i + 1.
		GameFlow.rankByPoints(count, carIds, points);

		ItemList[] rows = new ItemList[count];

		for (int row = 0; row < count; row++)
		{
			int columnCount = labelSetC.length;
			rowY += this.getFont().getHeight();
			rows[row] = new ItemList(row + 1, this.screen, cellWidth, rowY, columnCount, false);

			if (this.values == null)
			{
				rows[row].setFixedSpacing(cellWidth);
			}
			else
			{
				rows[row].setItemSpacings(this.values);
			}

			String text = null;

			for (int col = 0; col < columnCount; col++)
			{
				switch (col)
				{
					case 0:
						text = String.valueOf(row + 1);
						break;
					case 1:
						text = GameConfig.driverName(carIds[row]);
						break;
					case 2:
						text = "" + points[row];
				}

				rows[row].addItem(new Label(col, this.screen, this.startX, this.startY, text, Graphics.TOP | Graphics.HCENTER));
			}

			this.addItem(rows[row]);
		}
	}

	public final int scroll(int delta)
	{
		this.track += delta;
		// Wraps the track index both ways, so 0 with delta -1 becomes MAX_NUMTRACKS - 1.
		if (this.track >= Gumball.MAX_NUMTRACKS)
		{
			this.track -= Gumball.MAX_NUMTRACKS;
		}
		else if (this.track < 0)
		{
			this.track += Gumball.MAX_NUMTRACKS;
		}

		// Removes everything after the header row at index 0 before the rows are rebuilt.
		while (this.itemCount() > 1)
		{
			this.removeItem(1);
		}

		int colWidth = 176 / (labelSetD.length + 1);
		this.buildRecordRows(Gumball.MAX_NUMRECORDSPERTRACK, this.track, this.startY, colWidth);
		return this.track;
	}

	private void buildRecordRows(int rowCount, int track, int startY, int colWidth)
	{
		int currentY = startY;
		ItemList[] lists = new ItemList[rowCount];

		for (int row = 0; row < rowCount; row++)
		{
			String cellText = null;
			int colSpan = labelSetD.length;
			currentY += this.getFont().getHeight();
			lists[row] = new ItemList(row + 1, this.screen, this.values == null ? colWidth : this.values[0], currentY, colSpan, false);

			if (this.values == null)
			{
				lists[row].setFixedSpacing(colWidth);
			}
			else
			{
				lists[row].setItemSpacings(this.values);
			}

			// When this comparison holds, the row shows placeholders instead of a record.
			boolean noTime = GameConfig.playerCarIndex() == GameConfig.getRecordTime(track, row);
			String name = noTime ? "-" : GameConfig.recordName(track, row);
			String assistMark = noTime ? "-" : (GameConfig.isAssisted(track, row) ? "A" : "M");
			String time = noTime ? " -:--:--" : SceneUtil.formatTime(GameConfig.getRecordTime(track, row));

			for (int col = 0; col < colSpan; col++)
			{
				switch (col)
				{
					case 0:
						cellText = "" + (row + 1);
						break;
					case 1:
						cellText = name;
						break;
					case 2:
						cellText = assistMark;
						break;
					case 3:
						// Drops the first character of the time text, so the placeholder shows as
						// -:--:--.
						cellText = time.substring(1, time.length());
						break;
				}

				lists[row].addItem(new Label(col, this.screen, this.startX, this.startY, cellText, Graphics.TOP | Graphics.HCENTER));
			}

			this.addItem(lists[row]);
		}
	}

	public final void selectNext()
	{
		this.onBlur();

		// Selects the item just past the visible window, or wraps to the first item when that
		// would run past the end.
		if (this.firstVisible + this.visibleCount + 1 < this.items.size())
		{
			this.selectedIndex = this.firstVisible + this.visibleCount + 1;
		}
		else
		{
			this.selectedIndex = 0;
		}

		this.onFocus();
		this.clampScroll();
	}

	public final void selectPrevious()
	{
		this.onBlur();

		// Selects the item just above the window, or wraps to the last item.
		if (this.firstVisible > 0)
		{
			this.selectedIndex = this.firstVisible - 1;
		}
		else
		{
			this.selectedIndex = this.items.size() - 1;
		}

		this.onFocus();
		this.clampScroll();
	}
}
