import java.io.IOException;

/**
 * The menu layer: the screens of the interface file, with the 3D car view
 * behind them showing what fits each screen.
 */
public final class HudScreen extends InterfaceScreen {

	private Gumball game;

	/** The 3D view behind the menu. */
	private CarViewScene carView;

	public HudScreen(int layerOrder, Gumball game, CarViewScene carView, int group, int screen) throws IOException {
		super(layerOrder, group, screen);
		this.game = game;
		this.carView = carView;
		// The superclass constructor showed the first page while carView was still null, so the
		// view is set here.
		showView();
	}

	public void showPage(int pageId) {
		super.showPage(pageId);
		// the first page is shown before the car view is set
		if (carView != null) {
			showView();
		}
	}

	/** Shows the head on the main menus, the car on the car screens; texts and tables hide the view. */
	private void showView() {
		// screenId is the page showPage just loaded; any page not listed hides the view.
		switch (screenId) {
			case 0:
			case 8:
				carView.showHead();
				break;
			case 26:
				carView.showPart(GameConfig.getSeason());
				break;
			case 27:
				carView.showPart(GameConfig.selectedCarClass);
				break;
			case 4:
			case 7:
				carView.showCar(GameConfig.selectedCarClass);
				break;
			default:
				carView.hideView();
		}
	}

	/** Takes the menu and its car view down. */
	public void dispose() {
		game.removeLayer(carView);
		game.removeLayer(this);
	}
}
