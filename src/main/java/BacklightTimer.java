import com.nokia.mid.ui.DeviceControl;

/**
 * Background thread that periodically turns the Nokia backlight off and
 * immediately back on.
 * <p>
 * The worker thread starts from the constructor. The first wait is 10 seconds;
 * from the second cycle on, the wait is 30 seconds.
 *
 *
 * @see com.nokia.mid.ui.DeviceControl
 */
public final class BacklightTimer implements Runnable {
    /**
     * Keeps the loop running.
     */
    private boolean running;

    /**
     * Number of completed wake-up cycles.
     */
    private int cycles;

    /**
     * Current sleep interval in milliseconds.
     */
    private int delayMs;

    /**
     * Starts the backlight polling thread immediately.
     */
    public BacklightTimer() {
        // The worker thread is started only after the delay and the running flag are set, so its
        // first pass already sees a 10000 ms wait and a true flag.
        this.delayMs = 10000;
        running = true;
        new Thread(this).start();
    }

    /**
     * Background loop that repeatedly resets the backlight.
     */
    public final void run() {
        while (running) {
            // The counter goes up before the check, so the first pass sleeps 10000 ms and every
            // pass from the second on sleeps 30000 ms.
            ++this.cycles;
            if (this.cycles == 2) {
                this.delayMs = 30000;
            }

            // The lights go off and then back to level 100 with no pause between, so each cycle
            // ends with the light on.
            DeviceControl.setLights(0, 0);
            DeviceControl.setLights(0, 100);
            try {
                Thread.sleep(this.delayMs);
            } catch (Exception exception) {
            }
        }
    }
}
