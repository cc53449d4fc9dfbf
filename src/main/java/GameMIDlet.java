import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Primary game loop, and entry point.
 * 
 * <P>This class extends <B>MIDlet</B> and
 * implements <B>Runnable</B>. It is the
 * entry point for the game. The class also maintains
 * the main update lock in <B>wakeLock</B> and launches
 * the <B>GameSurface</B> canvas.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    /** String containing the version number of this application. */
    public static String APPLICATION_VERSION;

    /** Indicates whether the main game loop should continue. */
    private volatile boolean running = true;
    /** Set to true when an update to the game needs to happen as soon as possible. */
    public volatile boolean repaintNeeded;
    /** Set once the game is being terminated. */
    private boolean terminated;
    /** Handle, which allows the game thread to be awakened in response to an event, such as keyboard input or the expiration of a timer. */
    private Object wakeLock = new Object();
    /** Vector of active objects (<B>GameObject</B> instances). */
    private Vector layers;
    /** Vector of layers waiting to be added before the next update cycle. */
    private Vector pendingLayers;
    /** Reference timestamp for the frame time. */
    private long lastUpdateMillis = -1;
    /** While non-zero, the game loop waits until it is kicked. */
    private long pendingTimeout;
	/** Set when layers were added or removed since the last tidy-up. */
	private boolean layersChanged;
    /** Keeps track of frame time (how long it took to draw the previous frame). */
    private int frameTime;

	/** Initializes the layers by allocating a new Vector for the active layer list. */
	public void initLayers(){
		layers 			= new Vector();
		pendingLayers 	= new Vector();
		layersChanged = false;
	}

	/** Empties the layers Vector, removing all layers and assigning <B>null</B> to it. */
	public void clearLayers(){
		int index = layers.size();
		while (--index >= 0){
			GameObject layer = (GameObject) layers.elementAt(index);
			layer.unload();
		}
		layers.removeAllElements();
		layers 			= null;
		pendingLayers 	= null;
		layersChanged = false;
	}

    /**
     * Creates a new full-screen <B>GameSurface</B> canvas for this <B>GameMIDlet</B>.
     * 
     * @return GameSurface instance
     */
    public final GameSurface createSurface(){
        GameSurface surface = new GameSurface(this);

		surface.setFullScreenMode(true);

		return surface;
    }

	/**
	 * <P>Pauses the layers.</P><P>- The game can be put into "pause" state for many reasons (resources unavailable, screen saver launched, etc.).</P>
	**/
	public final synchronized void pauseLayers() {
		if (layers != null){
			int max = layers.size();
			for (int i = 0; i < max; i++){
				GameObject layer = (GameObject)(layers.elementAt(i));
				layer.hide();
			}
		}
	}

	/** Resumes the layers. **/
	public final synchronized void resumeLayers() {
		int max = layers.size();
		for (int i = 0; i < max; i++)
		{
			GameObject layer = (GameObject)layers.elementAt(i);
			layer.resume();
		}
	}


	/**
	 * Adds a <B>GameObject</B> instance to the active layer Vector. Note that the layer is first
	 * placed in the pending layer Vector, and not really added until the next update cycle
	 * for the game loop.
	 * 
	 * @param layer GameObject instance to be added to the active layer Vector
	 */
	public final void addLayer(GameObject layer){
		pendingLayers.addElement(layer);
		layersChanged = true;
	}
		
	/**
	 * Removes a <B>GameObject</B> instance from the active layer Vector by setting the instance's <B>removed</B> flag to true.
	 * The layer is actually removed on the next tidy-up of the layers.
	 * 
	 * @param layer GameObject instance
	 */
	public final void removeLayer(GameObject layer){
		layer.removed = true;
		layersChanged = true;
	}

	/**
	 * <P>Initiates an update cycle for all the layers.</P><P>- The <B>repaintNeeded</B> flag is used to minimize repaint cycles in order to cut
	 * down on wasted CPU cycles. Note that the cycle is canceled if the GameMIDlet instance
	 * is being terminated.</P>
	**/
	public final void kick(){
		// repaintNeeded also marks a wake-up as already pending, so repeated kicks notify only
		// once. notify must run while holding wakeLock.
		if (repaintNeeded || terminated){
			return;
		}
		repaintNeeded = true;
		synchronized (wakeLock){
			wakeLock.notify();
		}

	}


	/**
	 * <P>Safely terminates the game.</P><P>- The try-catch block protects the shutdown from Java exceptions. </P>
	**/
	public final void terminate(){
		try {
			// Set first, so kick() is a no-op from here on.
			terminated = true;
			destroyApp(false);
			notifyDestroyed();
		} catch (Exception e) {}
	}

    /** The game's public surface. */
    public GameSurface surface;

    /** Returns the primary <B>GameSurface</B> instance for this game. */
    public final GameSurface getSurface(){
        return surface;
    }

	/** Current state of the MIDlet: 0 not started, 1 paused, 2 running, 3 exiting. */
	private int state = 0;

    /** Elapsed time holder (ms). */
    private int elapsed;
    /** Keeps track of the last timestamp when drawing a frame. */
    private int prev;
	/** Display reference. */
	private Display display;

    /** Constructs a new GameMIDlet instance. */
    public GameMIDlet(){
        APPLICATION_VERSION = getAppProperty("MIDlet-Version");

		display = Display.getDisplay(this);
		surface = createSurface();
    }

    /**
     * Starts the MIDlet.
     * 
     * @throws javax.microedition.midlet.MIDletStateChangeException
     */
    public void startApp() throws MIDletStateChangeException{
        // State goes from 0 to 2 on first start and from 1 to 2 on resume.
        if (state == 0){
            state = 2;
			initLayers();
            display.setCurrent(surface);
            // initLayers queues the first layers, and this makes them active before the game
            // thread starts. prev is set next so the first elapsed time is small.
            tidyLayers();
            prev = (int)(System.currentTimeMillis());
            new Thread(this).start();
        } else if (state == 1){
            state = 2;
            resumeLayers();
            kick();
        }
    }


    /** Pauses the MIDlet and the game. */
    public void pauseApp(){
        synchronized(surface){
            if (state != 2){
                return;
            }
            repaintNeeded = false;
            pauseLayers();
            state = 1;
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException{
        // The body runs only once. When reached through terminate(), terminated is already set, so
        // the kick below returns without notifying.
        if (this.state != 3){
            this.state = 3;
            running = false;
			kick();
			clearLayers();
        }
    }

	/**
	 * <P>Main game loop.</P><P>- The update cycles are governed through the <B>kick()</B> method
	 * and the delay returned by the layers. </P>
	**/
	public void run(){
		int delay;
		try {
			while (running){
				if (pendingTimeout == 0){
					frameTime = (int) (System.currentTimeMillis() - lastUpdateMillis);

					/* --------------------------------------------- update the layers --------------------------------------------- */
					delay = updateLayers();
				} else {
					/* wait without a timeout until kicked */
					delay = Integer.MAX_VALUE;
				}

				synchronized (wakeLock){
					try {
						// Integer.MAX_VALUE means no enabled layer asked for a timer. wait(0)
						// blocks until notified, so it is used only when nothing is pending. If a
						// kick's notify found no waiter (repaintNeeded still set) or the loop is
						// ending, wait(1) returns almost at once instead.
						if (Integer.MAX_VALUE == delay){
							/* a kick during the update found no one waiting, or the game has ended */
							delay = repaintNeeded || !running ? 1 : 0;
						}
						wakeLock.wait(delay);
					} catch (InterruptedException e) {
					}
				}
			} /* loop the loop */
		} catch (Throwable e){
		}
	}

	/** Resets the frame timer to the current system time. */
	public void resetFrameTime(){
	    prev = (int) (System.currentTimeMillis());
	}

    /**
     * Updates the layers in the active Vector.
     * 
     * @return delay before the next update cycle
     */
    private final int updateLayers(){
        int delay;
        int estimate = Integer.MAX_VALUE;
		int now = (int) System.currentTimeMillis();
        /* currently in a critical update */
        repaintNeeded = false;
        // This uses the same monitor as pauseApp, so pausing cannot interleave with a layer
        // update.
        synchronized (surface){
            // Both timestamps are truncated to int the same way, so the difference stays correct
            // across int wraparound.
            elapsed = now - prev;
            prev = now;
            try {
                if (GameObject.currentState != null) {
                    GameObject.currentState.latchKeys();
                }
                int index = 0;
                int layerCount = layers.size();
                while ((index < layerCount) && running){
                    GameObject layer = (GameObject) layers.elementAt(index);
                    if (layer.updateEnabled){
                        delay = layer.nextDelay(elapsed);
                        if (delay < estimate){ estimate = delay; }
                    }
                    ++index;
                }
            } catch (Exception e){ }
        }

        if (running){
            /* Trigger a screen refresh, which will repaint all existing layers. */
            surface.refresh();

            /* check for any pending layer changes */
            if (tidyLayers()){
                /* The layers changed, so update again as soon as possible. */
                estimate = 1;
            }

            long endTime = System.currentTimeMillis();
            int duration = (int) (endTime - now);
            // Subtracts the time this update took, with a floor of 1 ms, so a layer asking for 75
            // ms after a 30 ms update waits 45 ms. A wait of 100 ms or less leaves repaintNeeded
            // set, so kicks during it return without notifying.
            if (Integer.MAX_VALUE != estimate){
                /* Compensate for the time spent in this update. */
                estimate -= duration;
                if(estimate < 1){
                    estimate = 1;
                }
                /* A short delay means the next update must run as soon as possible. */
                repaintNeeded = estimate <= 100;
            }
        }
        return estimate;
    }


    /**
     * Paints the layers held in the active Vector.
     * 
     * @param g Graphics instance
     */
    public final void paintLayers(Graphics g){
        int index = 0;
		int max = layers.size();
        while (index < max){
            GameObject layer = (GameObject)(layers.elementAt(index));
            if (layer.paintEnabled){
                layer.paint(g);
			}
            ++index;
        }

    }

	/**
	 * Updates the active layer Vector by removing obsolete layers and adding new layers
	 * into the correct positions in the Vector, then flushes the key events of all layers.
	 * 
	 * @return true if any layers were actually changed, such that we need to redraw
	 * immediately
	 */
	public boolean tidyLayers(){
		boolean needsAttention = false;
		if (layersChanged){
			/* First go through and remove any layers that have gone out of scope. */
			int n = 0;
			int max = layers.size();
			// This is cleared before unload and attach run, so layers added or removed from those
			// calls mark the list changed again.
			layersChanged = false;
			// n advances only when nothing is removed, because removeElementAt shifts the next
			// layer into slot n.
			while (n < max){
				GameObject layer = (GameObject)(layers.elementAt(n));
				if (layer.removed){
					/* remove this from our current list */
					layers.removeElementAt(n);
					layer.unload();

					--max;
					needsAttention = true;
				} else {
					++n;
				}
			}

			SceneUtil.gcAndPause();

			/* now add in any new pending layers into the correct positions (in order of layerOrder) */
			int numPending = null != pendingLayers ? pendingLayers.size() : 0;
			for (int n2 = 0; n2 < numPending; ++n2){
				GameObject pending = (GameObject) pendingLayers.elementAt(n2);
				int m = 0;
				int layerCount = layers.size();
				/* find the first layer whose layerOrder is not lower than the new one */
				for (; m < layerCount; ++m){
					GameObject current = (GameObject)(layers.elementAt(m));
					if (current.layerOrder >= pending.layerOrder){
						break;
					}
				}
				/* attach this layer to the game and insert into the current layers list */
				pending.attach(this);
				layers.insertElementAt(pending, m);
				needsAttention = true;
			}
			/* we've added all the awaiting layers so we can clear down the pending queue */
			if (null != pendingLayers){
				pendingLayers.removeAllElements();
			}


			SceneUtil.gcAndPause();
			/* reset the frame timer */
            resetFrameTime();
		}
		// layers is null after clearLayers, and then no requests are applied.
		int index = null != layers ? layers.size() : 0;
		/* apply each layer's pending enable and disable requests */
		while (--index >= 0){
			GameObject layer = (GameObject)(layers.elementAt(index));
			// The call sits on the left of ||, so every layer applies its requests even after
			// needsAttention is already true.
			needsAttention = layer.applyPendingRequests(frameTime) || needsAttention;
		}
		return needsAttention;
	}
}
