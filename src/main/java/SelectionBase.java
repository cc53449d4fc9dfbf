/**
 * Stores a selected index over an int array, calling the subclass hook onSelect after each
 * assignment.
 */
public abstract class SelectionBase {
	/**
	 * Stays -1 until select is first called.
	 */
	public int selected = -1;
	public int[] values;

    public abstract int lookup(int key); 
    public abstract void onSelect();

	public final void select(int index) {
		selected = index;
		onSelect();
	}

	public final int valueAt(int i) {
		return values[i];
	}	
}
