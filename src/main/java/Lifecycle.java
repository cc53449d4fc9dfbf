public interface Lifecycle {
	void start();

	void stop();

	public void pause();

	public void resume();

}
