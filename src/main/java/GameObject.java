/*
 * Base for game items with a layer order, an owner set by attach, a start time and four enable
 * flags. Flags change only through request codes posted in the request fields and applied together
 * by applyPendingRequests. That method also pauses and resumes the clock by shifting startTime,
 * and nextDelay adds to elapsedTime only while the clock is enabled.
 */
import javax.microedition.lcdui.Graphics;

public class GameObject {

  public GameMIDlet    midlet;
  /**
   * Shared by every instance; setState swaps it in and resets it, so the new state starts from its
   * reset values.
   */
  public static KeyState currentState;
  public boolean       updateEnabled = true;
  public boolean       paintEnabled = true;
  public boolean       key3Enabled = true;
  public boolean       clockEnabled = true;
  /**
   * Request codes for this and the next three fields: 0 keeps the flag, 1 clears it, 2 sets it.
   */
  public int           updateRequest;
  public int           paintRequest;
  public int           key3Events;
  public int           clockRequest;
  public int           layerOrder;
  public boolean       removed;
  public int           elapsedTime;
  public int           startTime;
  private int          pauseStart;

  public static void setState(KeyState state) {
    currentState = state;
    currentState.reset();
  }

  public GameObject(int layerOrder) {
    this.layerOrder = layerOrder;
  }

  public void attach(GameMIDlet midlet) {
    this.midlet = midlet;
    this.startTime = (int)System.currentTimeMillis();
  }

  public void unload() {
  }

  public void hide() {
  }

  public void dispose() {
  }

  public void resume() {
  }

  public int nextDelay(int delta) {
    this.addElapsed(delta);
    return Integer.MAX_VALUE;
  }

  private void addElapsed(int delta) {
    if (this.clockEnabled) {
      this.elapsedTime += delta;
    }
  }

  public void paint(Graphics graphics) {
  }

  public final boolean applyPendingRequests(int timestamp) {
    boolean flag;
    if (flag = 0 != this.updateRequest + this.paintRequest + this.key3Events + this.clockRequest) {

      if (1 == this.clockRequest && 0 == this.pauseStart) {
        this.pauseStart = timestamp;
      }

      // Resuming adds the paused span to startTime, e.g. paused at 1000 and resumed at 1500 adds
      // 500.
      if (2 == this.clockRequest && 0 != this.pauseStart) {
        this.startTime += timestamp - this.pauseStart;
        this.pauseStart = 0;
      }

      this.updateEnabled = 1 == this.updateRequest ? false : 2 == this.updateRequest ? true : this.updateEnabled;
      this.paintEnabled = 1 == this.paintRequest ? false : 2 == this.paintRequest ? true : this.paintEnabled;
      this.key3Enabled = 1 == this.key3Events ? false : 2 == this.key3Events ? true : this.key3Enabled;
      this.clockEnabled = 1 == this.clockRequest ? false : 2 == this.clockRequest ? true : this.clockEnabled;
      this.updateRequest = 0;
      this.paintRequest = 0;
      this.key3Events = 0;
      this.clockRequest = 0;
    }

    return flag;
  }
}
