import java.io.IOException;

import javax.microedition.lcdui.Display;

/**
 * Game MIDlet that creates the intro, interface, race and pause layers. It switches the shared key
 * state between hudState and gameState.
 */
public class Gumball extends GameMIDlet{

	public static final boolean JUST_ONE_CAR=false;
	public static final boolean RACEONLY=false;
	public static final boolean AUTORACE=false;
	public static final boolean GOTO_SEASON=false;
	public static final boolean GOTO_TRACK=false;
	public static final int 	GOTO_SEASON_NUM=1;
	public static final int 	GOTO_TRACK_NUM=1;
	/** Number of tracks. */
	public final static int MAX_NUMTRACKS = 5;
	/** Number of play modes. */
	public final static int MAX_NUMPLAYMODES = 2;
	/** Number of records per track. */
	public final static int MAX_NUMRECORDSPERTRACK = 5;
	/** Number of seasons. */
	public final static int MAX_NUMSEASONS = 3;
	/** Number of cars. */
	public final static int NUMCARS = 4;
		/** Asset name: logo. */
		public final static String ASSET_INTERFACELOGO 		= "logo.png";
		/** Asset name: interface background. */
		public final static String ASSET_INTERFACEBACKGROUND 	= "interfaceBackground.png";
		/** Asset name: head model. */
		public final static String ASSET_HEAD 	= "head.m3g";
		/** Asset name: high-quality car model for the interface. */
		public final static String ASSET_CARHIGHQUALITY 	= "car_interface.m3g";
	
		/** Top reloj. */
		public final static String ASSET_INGAMERELOJTOP 		= "reloj_top.png";
		/** Bot reloj. */
		public final static String ASSET_INGAMERELOJBOT 		= "reloj_bot.png";
		/** Graphic font. */
		public final static String ASSET_GRAPHICFONT1 			= "numeros1.png";
		/** Graphic font. */
		public final static String ASSET_GRAPHICFONT2 			= "numeros2.png";
		
		public final static String ASSET_SMOKE_M3G				= "smoke.m3g";  
		/** Asset name: intro scene. */
		public final static String ASSET_INTRO 		= "intro.m3g";
		/** Asset name: curve arrows. */
		public final static String ASSET_CURVEARROWS 		= "arrows.png";
		/** Asset name: Logos theme. */
		public final static String ASSET_LOGOSTHEME 		= "logos.mid";
		/** Asset name: Interface theme. */
		public final static String ASSET_INTERFACETHEME 		= "interface.mid";
		/** Asset name: tracks image. */
		public final static String ASSET_TRACKS 		= "tracks.png";
		/** Asset name: highlighted arrow. */
		public final static String ASSET_ARROWON 		= "arrowOn.png";
		/** Asset name: normal arrow. */
		public final static String ASSET_ARROWOFF 		= "arrowOff.png";

		public final static String ASSET_CARSHADOWS	= "carshadows.png";

	/** The initialization state of the game... */
	public final static int GUMBALLRALLYSTATE_INIT 		= 0x0000;
	/**
	 * Track states run from 1 to 5, the track index plus one. The season constants reuse 0 to 2,
	 * so season and rally states are separate value spaces.
	 */
	public final static int GUMBALLRALLYSTATE_TRACK0 	= 0x0001; //1
	public final static int GUMBALLRALLYSTATE_TRACK1 	= 0x0002; //2
	public final static int GUMBALLRALLYSTATE_TRACK2 	= 0x0003; //3
	public final static int GUMBALLRALLYSTATE_TRACK3 	= 0x0004; //4
	public final static int GUMBALLRALLYSTATE_TRACK4 	= 0x0005; //5
	public final static int GUMBALLRALLYSTATE_ENDOFSEASON = 0x0006; //6
	public final static int GUMBALLRALLYSTATE_ENDOFRALLY = 0x0007; //7
	
	public final static int GUMBALLRALLYSTATE_SEASON0 	= 0x0000;  //0 
	public final static int GUMBALLRALLYSTATE_SEASON1 	= 0x0001;  //1
	public final static int GUMBALLRALLYSTATE_SEASON2 	= 0x0002;  //2
	

	/** The intro screen. */
	private IntroScreen introLayer;
	/** The menu layer. */
	public HudScreen interfaceLayer;
    /** The race layer. */
	private GameScene raceLayer;
    /** And the pause menu. */
	private InterfaceScreen pauseLayer;

	/** Key state used by the interface and the pause menu. */
	private DefaultRecord 	hudState = new DefaultRecord();
	/** Key state used during the race. */
	private DualKeyState 	gameState = new DualKeyState();
	
	/** Sound resources for the main theme. */
	private SoundPlayer themeSound;
    /** Called once at start of game to set up the game and launch the intro. **/
    public final void initLayers(){
		// This must run first, because it allocates the layer vectors that addLayer in launchIntro
		// uses.
		super.initLayers();
		/* initialize the Localizer */
		Localizer.loadStrings("/", "en");
		GameConfig.load();
		
		GameFlow.setGame(this);
		InterfaceScreen.initialize(new KeyHandler());

		SoundPlayer.init( Display.getDisplay( this ), GameConfig.getVolume(), GameConfig.isVibrationOn() );

		/* INTERFACE */
		GameObject.setState(hudState);
		GameConfig.soundChannels = 4;

	// backlight timer
	new BacklightTimer();
		launchIntro();
		
    }
    
    /** Launches the intro **/
    public void launchIntro(){
    	introLayer = new IntroScreen( 1, this );
    	addLayer(introLayer);
    }

    /** Carga assets */
	public void loadAssetsOnIntroSpareTime(){
		ResourceCache.load( ASSET_HEAD );
		ResourceCache.load( ASSET_CARHIGHQUALITY );
		ResourceCache.load( ASSET_INTERFACEBACKGROUND );
	}

	public void launchInterface(){
		launchInterface(0,0);
	}

	public void loadThemeSound() {		
		try
		{
			/* setup the theme music */
			if( themeSound == null )
			{
				// themeSound is created only on the first call. Later calls reuse it and only
				// start playback again.
				themeSound = new SoundPlayer( ASSET_INTERFACETHEME, 1 );
			}
			/* start the theme music */
			if( themeSound != null )
				themeSound.play(-1);
		} 		
		catch( Exception e )
		{
		}		
	}
	
  /** Launches the interface. **/
    public void launchInterface(int group, int screen){
    	introLayer = null;

			loadThemeSound();
		// set up a parent that the car and camera can move around
    	CarViewScene carviewlayer = new CarViewScene( 0,  false);
    	this.addLayer( carviewlayer );
		// initialize the interface
		try{
	    	interfaceLayer = new HudScreen( 5 , this, carviewlayer, group, screen );
	  		addLayer(interfaceLayer);
		}catch(IOException e){
			}
    }

    /** terminates the interface. **/    
    public void terminateInterface(){
    	if( interfaceLayer!= null)
    	{
    		interfaceLayer.dispose();
    		interfaceLayer = null;
    	}

    	/* release interface resources */
    	ResourceCache.evict( ASSET_HEAD );
    	ResourceCache.evict( ASSET_CARHIGHQUALITY );
    	ResourceCache.evict( ASSET_TRACKS );
    	ResourceCache.evict( ASSET_ARROWON );
    	ResourceCache.evict( ASSET_ARROWOFF );
		ResourceCache.evict( ASSET_CARSHADOWS );
	ResourceCache.evict( ASSET_INTERFACEBACKGROUND );

	
		// release the car models
		for( int loop = 0; loop < 3; loop++ )
			ResourceCache.evict( "car"+loop+".m3g" );

		SoundPlayer.stop();
		System.gc();
    }
	/** Launches the race layer. **/
    public void launchRace(){
		GameObject.setState(gameState);
   		raceLayer = new GameScene( 1 );
		addLayer( raceLayer );	
    }

    /** Releases the race layer and its assets. **/
    public final void unloadRaceAssets()
    {
    	// Order matters here. terminatePause switches to gameState and re-enables the race layer
    	// before it is released, and the key state is set back to hudState at the end.
    	terminatePause();
    	
    	if( raceLayer != null )
    	{
			raceLayer.releaseResources();
			raceLayer = null;
    	}    
    	// The evicted names come from the current track, car class and level, so GameConfig must
    	// still hold the raced selection here.
    	ResourceCache.evict( RaceTrack.getBackgroundFile() );
		ResourceCache.evict( ASSET_INGAMERELOJTOP );
		ResourceCache.evict( ASSET_INGAMERELOJBOT );
		ResourceCache.evict( ASSET_GRAPHICFONT2 );
		ResourceCache.evict( ASSET_SMOKE_M3G );
		ResourceCache.evict( ASSET_CURVEARROWS );
		ResourceCache.evict( "car"+GameConfig.selectedCarClass+".m3g" );
		ResourceCache.evict( "track"+GameConfig.selectedLevel+".m3g" );

		// opportunity to garbage collect
		SceneUtil.gcAndPause();

		GameObject.setState(hudState);

    }

	/** Launches the pause layers. 
	* @param type pause menu type **/
    public void launchPause( int screen, boolean pauseRace )
    {
    	// A second call while a pause layer exists does nothing, so screen and pauseRace are
    	// ignored then.
    	if( pauseLayer == null )
    	{
	    	pauseLayer = new InterfaceScreen( 6 , 1, screen);
	    	hudState.reset();
    		GameObject.setState(hudState);
    		addLayer( pauseLayer );
    		// pauseRace requires raceLayer to be non-null. The race stays painted but not updated,
    		// so it shows frozen behind the menu.
    		if( pauseRace )
    		{
				raceLayer.updateEnabled = false;
				raceLayer.paintEnabled = true;
    		}
    	}	
    }
    
    /** Terminates the pause layers. **/
    public void terminatePause()
    {
    	/* release pause layer resources */
    	if( pauseLayer != null )
    	{
			removeLayer( pauseLayer );
			pauseLayer = null;
			// gameState is restored only when a pause layer existed.
			GameObject.setState(gameState);
    	}
    	if( raceLayer != null )
    	{
			raceLayer.updateEnabled = true;
			raceLayer.paintEnabled = true;
    	}    	
    }

    public final void clearLayers(){
		// Sound and configuration are handled before super.clearLayers unloads the layers.
		SoundPlayer.release();			
		GameConfig.save();

		InterfaceScreen.release();
		super.clearLayers();
	}


}
