/**
 * Four directional move operations: up, down, right and left.
 */
public interface Lifecycle {
	void moveUp();

	void moveDown();

	public void moveRight();

	public void moveLeft();

}
