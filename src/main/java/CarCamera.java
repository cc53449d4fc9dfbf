import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;

/** Chase camera that follows the car and scrolls the background. */
public final class CarCamera extends Camera {
	
	// adjustments for camera
	public static final float classAX[] = { 0.0f, 0.0f, 0.0f, 0.0f };
	public static final float classAY[] = { -0.636f, 0.1f, -0.636f, -0.636f};
	public static final float classAZ[] = { 0.15f, 0.074f, 0.074f, 0.074f };
	/**
	 * The crop tables have one entry per level and are indexed by GameConfig.selectedLevel. The
	 * offset tables are indexed by slot.
	 */
	public static final int	classACrop[] = { 0, 0, 0, 0, 0 };
	
	public static final float classBX[] = { 0.0f, 0.0f, 0.0f, 0.0f };
	public static final float classBY[] = { -0.636f, 0.1f, -0.636f, -0.636f};
	public static final float classBZ[] = { 0.1f, 0.074f, 0.074f, 0.074f };
	public static final int	classBCrop[] = { -8, -8, -8, -20, -20 };

	public static final float classCX[] = { 0.0f, 0.0f, 0.0f, 0.0f };
	public static final float classCY[] = { -0.636f, 0.1f, -0.636f, -0.636f};
	public static final float classCZ[] = { 0.09f, 0.074f, 0.074f, 0.074f };
	public static final int	classCCrop[] = { -31, -31, -31, -70, -70 };

	/**
	 * These are static, so each new camera overwrites them and every instance shares the tables
	 * for the last selected car class.
	 */
	public static float []	offsetsX;
	public static float []	offsetsY;
	public static float []	offsetsZ;
	public static float pitch;
		
	/** The Group to which this camera is attached. */
	private Group parent;

	/** Inner group holding the camera, rotated about the Z axis. */
	private Group yawGroup;

	/** Outer group attached to the parent, translated to sway the camera. */
	private Group swayGroup;

	/** Index in the offsets array of the current built-in camera. */
	private int slot;

	/** Heading applied on the previous update. */
	public float previousHeading;

	/** Current heading of the car. */
	public float currentHeading;

	/** Sideways camera offset. */
	private float offsetX;

	/** Vertical camera offset. */
	private float offsetY;

	/** Depth camera offset. */
	private float offsetZ;

	/** Effective speed of the car, for animation purposes. */
	public float speed;

	/** Last effective X-axis modulation value. */
	private float prevOffsetX;

	/** Last yaw angle applied. */
	public float prevYaw;

	/** Distant background image. */
	private Background background;

	/** The current horizontal crop offset. */
	private float cropX = 0.0f;

	/** The current vertical crop offset. */
	private int cropY = 0;

	public static int cropHeightAdjust;
	public static int cropYAdjust;

	/** Cached width of the background image. */
	private int imageWidth;

	/** Crop height of the background, based on the current track. */
	private int cropHeight;

	/**
	 * Creates a new instance of a CarCamera.
	 * 
	 * @param parent Group instance to which this CarCamera is attached
	 * @param initialHeading initial heading value
	 * @param mapLayer reference to the background
	 * @param aspectRatio aspect ratio passed to the perspective projection
	 */
	public CarCamera( Group parent, float initialHeading, Background mapLayer, float aspectRatio ) {
		this.slot = 0;
		this.parent = parent;
		this.background = mapLayer;

		/* configure the initial heading and reset the screen position variables */
		previousHeading = currentHeading = initialHeading;
		prevYaw = 0.0f;

		/* field of view 39 degrees */
		setPerspective( 39.0f, aspectRatio, 0.2f, 20.0f );

		// The hierarchy is parent, swayGroup, yawGroup, camera. The sway translation is applied
		// outside the yaw rotation, and the camera's own pitch and translation are innermost.
		yawGroup = new Group();
		swayGroup = new Group();
		this.parent.addChild(swayGroup);
		swayGroup.addChild(yawGroup);
		yawGroup.addChild(this);
		prevOffsetX = 0;
		offsetX = 0;
		offsetY = 0.0f;
		offsetZ = 0.0f;
		
		// Only classes 0, 1 and 2 assign pitch, the offset tables and cropHeightAdjust. Any other
		// class keeps what an earlier camera left, and the tables are null before the first
		// camera.
		switch( GameConfig.selectedCarClass )
		{
			case 0:
				pitch = 85.0f;
				offsetsX = classAX;
				offsetsY = classAY;
				offsetsZ = classAZ;
				cropYAdjust = 0;
				cropHeightAdjust = classACrop[ GameConfig.selectedLevel ];
				break;
			case 1:
				pitch = 86.0f;
				offsetsX = classBX;
				offsetsY = classBY;
				offsetsZ = classBZ;
				cropYAdjust = 0;
				cropHeightAdjust = classBCrop[ GameConfig.selectedLevel ];
				break;
			case 2:
				pitch = 89.0f;
				offsetsX = classCX;
				offsetsY = classCY;
				offsetsZ = classCZ;
				cropYAdjust = 0;
				cropHeightAdjust = classCCrop[ GameConfig.selectedLevel ];
				break;
		}
		
		this.setOrientation( pitch, 1.0f, 0.0f, 0.0f);
		this.setTranslation( offsetsX[ slot ], offsetsY[ slot ], offsetsZ[ slot ] );

		imageWidth = background.getImage().getWidth();
		// Crop height and Y come from the track, adjusted per class. For class C on level 3 the
		// crop is 70 pixels shorter.
		cropHeight = RaceTrack.getBackgroundCropHeight()+cropHeightAdjust;
		cropY = RaceTrack.getBackgroundCropY()+cropYAdjust;
		background.setCrop( (int)cropX, cropY, imageWidth, cropHeight );
	}

	/**
	 * Updates the camera: slot 0 follows the car, any other slot uses the
	 * fixed offsets.
	 */
	public final void update(){
		switch( slot ){
			case 0:
				animate();
			return;
			
			default: resetPose(); return;
		}
	}

	/**
	 * Resets the yaw and sway, without changing any internal
	 * variables.
	 */
	private void resetPose(){
		yawGroup.setOrientation( 0.0f, 0, 0, 1.0f );
		swayGroup.setTranslation( offsetsX[ slot ], offsetsY[ slot ], offsetsZ[ slot ] );
	}

	/**
	 * Updates the car's virtual camera orientation, based on its current
	 * speed and heading.
	 */
	private void animate(){
		float turn;
		float delta;

		// The heading difference wraps so that crossing the 0/360 seam reads as a small turn. For
		// example, previous 350 and current 10 give delta 340, so previous becomes -10 and turn is
		// (-10 - 10) * 2 = -40 before clamping.
		if (Math.abs(delta = previousHeading - currentHeading) > 180.0f){
			/* wrap the heading difference around */
			previousHeading += (delta < 0) ? 360.0f : -360.0f;
		}
		turn = (previousHeading - currentHeading) * 2;

		/* speed relative to the reference speed */
		float speedLevel = (speed / 0.6027778f);
		/* angle corresponding to the current target heading */
		if (turn == 0){
			offsetX = 0;
		} else {
			/* clamp the turn and scale it by the speed */
			float maximumTurnRate = 11.46f;

			turn = VectorMath.clamp(turn, maximumTurnRate, -maximumTurnRate, false);
			// The two branches meet near speed 0.3, where speedLevel is about 0.498 and 1 - 0.498
			// is about 0.502. The scale stays near 0.5 across the switch and grows toward 1 as
			// speed drops to 0.
			if (speed > 0.3f){
				/* degrees to radians, scaled by the speed */
				offsetX = turn * 0.017453292f * speedLevel;
			} else {
				/* when driving slowly, the correction is scaled inversely */
				offsetX = turn * 0.017453292f * (1.0f - speedLevel);
			}
		}
		offsetY = -speed * 0.95f;
		offsetZ = speed * 0.10000001f;

		/* scale the yaw the same way */
		if (speed > 0.3f){
			turn = turn * speedLevel;
		} else {
			turn = turn * (1f - speedLevel);
		}

		/* smooth out any too-sharp steering adjustments using the previous value */
		float yaw = (turn + prevYaw) * 0.5f;
		offsetX = (offsetX + prevOffsetX) * 0.5f;

		/* snap tiny values to zero */
		if (Math.abs(yaw) < 0.0001f){
			yaw = 0.0f;
		}
		if (Math.abs(offsetX) < 0.0001f){
			offsetX = 0.0f;
		}

		/* the final steering measurements have taken effect */
		yawGroup.setOrientation( yaw , 0, 0, 1.0f);
		swayGroup.setTranslation( offsetX, offsetY, offsetZ );

		/* adjust the horizontal image offset for the sky */
		cropX += yaw * 3f;
		// Adding or removing one image width per frame keeps cropX within (-imageWidth,
		// imageWidth], as long as yaw * 3 stays below imageWidth.
		if (cropX > imageWidth){
			cropX -= imageWidth;
		} else if (cropX < -imageWidth){
			cropX += imageWidth;
		}


		/* scroll the background image */
		background.setCrop((int)cropX, cropY, imageWidth, cropHeight);

		/* sync, and save the modified state */
		previousHeading = currentHeading;
		// Both smoothed values feed the next frame's averaging. previousHeading is reset just
		// above, so a 360-degree correction made this frame is not carried over.
		prevYaw = yaw;
		prevOffsetX = offsetX;
	}


	/** Detaches this CarCamera from the parent Group. */
	public final void release()
	{
		// This detaches from the top down, then clears the references. update or release after
		// this would dereference null.
		parent.removeChild( swayGroup );
		swayGroup.removeChild( yawGroup );
		yawGroup.removeChild( this );
		parent = null;
		swayGroup = null;
		yawGroup = null;
		background = null;
	}
}
