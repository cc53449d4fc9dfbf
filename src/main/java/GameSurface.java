import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that paints the layers of its <B>GameMIDlet</B> and
 * forwards key input to the current key state.
 */
public final class GameSurface extends Canvas {

    /** The MIDlet that created this surface. */
    private GameMIDlet midlet;

    /**
     * Constructs a new GameSurface for a specific MIDlet.
     * 
     * @param parent GameMIDlet instance
     */
    public GameSurface(GameMIDlet parent){
        midlet = parent;
    }


    /**
     * Requests a repaint and waits until it has been serviced.
     */
    public final void refresh(){
        repaint();
        serviceRepaints();
    }

    /**
     * Paints the layers onto the screen (canvas).
     * 
     * @param g Graphics instance on which to paint
     */
    public final void paint(Graphics g){
        midlet.paintLayers(g);
    }

    /**
     * Handles a key-press event.
     * 
     * @param keyCode one of the public constants in this class, such as KEY_NUM0
     */
    public final synchronized void keyPressed(int keyCode) {
        if (GameObject.currentState != null) {
            GameObject.currentState.pressKey(this, keyCode);
            midlet.kick();
        }
    }

    /**
     * Handles a key-release event.
     * 
     * @param keyCode one of the public constants in this class, such as KEY_NUM0
     */
    public final synchronized void keyReleased(int keyCode) {
        if (GameObject.currentState != null) {
            GameObject.currentState.releaseKey(this, keyCode);
        }
    }

    
	public final synchronized void pointerPressed(int x, int y) {
        if (GameObject.currentState != null) 
        {
        	midlet.kick();
        }   		
	}

	
	public final synchronized void pointerDragged(int x, int y) {
	}
	
	public final synchronized void pointerReleased(int x, int y) {
	}




    /**
     * Handles a show-event on this GameSurface canvas (MIDlet is un-PAUSED and this Canvas becomes the current display).
     */
    public final void showNotify(){
        midlet.resumeLayers();
        midlet.kick();
    }

    /**
     * Handles a hide-event on this GameSurface canvas (MIDlet is PAUSED and this Canvas stops being the current display).
     */
    public final void hideNotify(){
        midlet.repaintNeeded = false;
        midlet.pauseLayers();
    }

}
