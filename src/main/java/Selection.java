/**
 * Focusable item: InterfaceScreen dispatches getAction when getKind returns 1.
 */
public interface Selection
{
	boolean activate();

	int getKind();

	int getAction();
}
