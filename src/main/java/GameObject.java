import javax.microedition.lcdui.Graphics;

public class GameObject {

  public GameMIDlet    midlet;
  public static KeyState currentState;
  public boolean       key1Enabled = true;
  public boolean       key2Enabled = true;
  public boolean       key3Enabled = true;
  public boolean       updatesEnabled = true;
  public int           key1Events;
  public int           key2Events;
  public int           key3Events;
  public int           updateEvents;
  public int           stateId;
  public boolean       dirty;
  public int           elapsedTime;
  public int           startTime;
  private int          pressStart;

  public static void setState(KeyState state) {
    currentState = state;
    currentState.reset();
  }

  public GameObject(int stateId) {
    this.stateId = stateId;
  }

  public void attach(GameMIDlet midlet) {
    this.midlet = midlet;
    this.startTime = (int)System.currentTimeMillis();
  }

  public void show() {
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
    if (this.updatesEnabled) {
      this.elapsedTime += delta;
    }
  }

  public void paint(Graphics graphics) {
  }

  public final boolean flushKeyEvents(int timestamp) {
    boolean flag;
    if (flag = 0 != this.key1Events + this.key2Events + this.key3Events + this.updateEvents) {

      if (1 == this.updateEvents && 0 == this.pressStart) {
        this.pressStart = timestamp;
      }

      if (2 == this.updateEvents && 0 != this.pressStart) {
        this.startTime += timestamp - this.pressStart;
        this.pressStart = 0;
      }

      this.key1Enabled = 1 == this.key1Events ? false : 2 == this.key1Events ? true : this.key1Enabled;
      this.key2Enabled = 1 == this.key2Events ? false : 2 == this.key2Events ? true : this.key2Enabled;
      this.key3Enabled = 1 == this.key3Events ? false : 2 == this.key3Events ? true : this.key3Enabled;
      this.updatesEnabled = 1 == this.updateEvents ? false : 2 == this.updateEvents ? true : this.updatesEnabled;
      this.key1Events = 0;
      this.key2Events = 0;
      this.key3Events = 0;
      this.updateEvents = 0;
    }

    return flag;
  }
}
