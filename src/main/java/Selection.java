public interface Selection
{
	boolean isActive();

	int getKind();

	int getResult();
}
