import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.World;

/**
 * The intro: the logo over the intro scene, with the logos theme. The
 * interface assets load while it shows, then the menu starts.
 */
public final class IntroScreen extends Scene3DScreen {

	/** How long the intro shows, in ms. */
	private static final int DURATION = 3000;

	private Gumball game;
	private Image logo;
	private boolean assetsLoaded;

	public IntroScreen(int layerOrder, Gumball game) {
		super(layerOrder);
		this.game = game;
	}

	public final World loadWorld() {
		logo = (Image) ResourceCache.load(Gumball.ASSET_INTERFACELOGO);
		new SoundPlayer(Gumball.ASSET_LOGOSTHEME, 1).play(1);
		return (World) ResourceCache.load(Gumball.ASSET_INTRO);
	}

	/**
	 * Runs once per tick. The first tick only loads the interface assets, while the logo and scene
	 * are already up. Later ticks hand over to the menu once DURATION has passed. The next tick
	 * comes 75 ms later.
	 */
	public final int nextDelay(int delta) {
		super.nextDelay(delta);
		if (!assetsLoaded) {
			// the intro is on screen: spare time to load the interface assets
			game.loadAssetsOnIntroSpareTime();
			assetsLoaded = true;
		} else if (elapsedTime >= DURATION && !removed) {
			// The removed check keeps a late tick from launching the interface twice.
			midlet.removeLayer(this);
			game.launchInterface();
		}
		world.animate(elapsedTime);
		return 75;
	}

	public final synchronized void paint(Graphics g) {
		super.paint(g);
		g.drawImage(logo, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void unload() {
		logo = null;
		ResourceCache.evict(Gumball.ASSET_INTERFACELOGO);
		ResourceCache.evict(Gumball.ASSET_INTRO);
		super.unload();
	}
}
