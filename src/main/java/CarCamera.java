import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

/** Chase camera that follows the car and scrolls the background. */
public final class CarCamera extends Camera {
	
	// adjustments for camera
	public static final float zeroX[] = { 0.0f, 0.0f, 0.0f, 0.0f };
	public static final float zeroY[] = { -0.636f, 0.1f, -0.636f, -0.636f};
	public static final float zeroZ[] = { 0.15f, 0.074f, 0.074f, 0.074f };
	public static final int	cropTableA[] = { 0, 0, 0, 0, 0 };
	
	public static final float mediumX[] = { 0.0f, 0.0f, 0.0f, 0.0f };
	public static final float mediumY[] = { -0.636f, 0.1f, -0.636f, -0.636f};
	public static final float mediumZ[] = { 0.1f, 0.074f, 0.074f, 0.074f };
	public static final int	cropTableB[] = { -8, -8, -8, -20, -20 };

	public static final float hardX[] = { 0.0f, 0.0f, 0.0f, 0.0f };
	public static final float hardY[] = { -0.636f, 0.1f, -0.636f, -0.636f};
	public static final float hardZ[] = { 0.09f, 0.074f, 0.074f, 0.074f };
	public static final int	cropTableC[] = { -31, -31, -31, -70, -70 };

	public static float []	offsetsX;
	public static float []	offsetsY;
	public static float []	offsetsZ;
	public static float orientation;
		
	/** The Group to which this camera is attached. */
	private Group parent;

	/** Inner group holding the camera, rotated about the Z axis. */
	private Group yawGroup;

	/** Outer group attached to the parent, translated to sway the camera. */
	private Group tiltGroup;

	/** Index in the offsets array of the current built-in camera. */
	private int slot;

	/** Heading applied on the previous update. */
	public float targetHeading;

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

	/** Last effective tilt angle. */
	public float prevAngle;

	/** Distant background image. */
	private Background background;

	/** The current horizontal crop offset. */
	private float cropX = 0.0f;

	/** The current vertical crop offset. */
	private int cropY = 0;

	public static int cropBaseA;
	public static int cropBaseB;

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
	 * @param pixelWidth aspect ratio passed to the perspective projection
	 */
	public CarCamera( Group parent, float initialHeading, Background mapLayer, float pixelWidth ) {
		Transform xform = new Transform();
		this.slot = 0;
		this.parent = parent;
		this.background = mapLayer;

		/* configure the initial heading and reset the screen position variables */
		targetHeading = currentHeading = initialHeading;
		prevAngle = 0.0f;

		/* field of view 39 degrees */
		setPerspective( 39.0f, pixelWidth, 0.2f, 20.0f );

		yawGroup = new Group();
		tiltGroup = new Group();
		this.parent.addChild(tiltGroup);
		tiltGroup.addChild(yawGroup);
		yawGroup.addChild(this);
		prevOffsetX = 0;
		offsetX = 0;
		offsetY = 0.0f;
		offsetZ = 0.0f;
		
		switch( GameConfig.selectedOption )
		{
			case 0:
				orientation = 85.0f;
				offsetsX = zeroX;
				offsetsY = zeroY;
				offsetsZ = zeroZ;
				cropBaseB = 0;
				cropBaseA = cropTableA[ GameConfig.selectedLevel ];
				break;
			case 1:
				orientation = 86.0f;
				offsetsX = mediumX;
				offsetsY = mediumY;
				offsetsZ = mediumZ;
				cropBaseB = 0;
				cropBaseA = cropTableB[ GameConfig.selectedLevel ];
				break;
			case 2:
				orientation = 89.0f;
				offsetsX = hardX;
				offsetsY = hardY;
				offsetsZ = hardZ;
				cropBaseB = 0;
				cropBaseA = cropTableC[ GameConfig.selectedLevel ];
				break;
		}
		
		this.setOrientation( orientation, 1.0f, 0.0f, 0.0f);
		this.setTranslation( offsetsX[ slot ], offsetsY[ slot ], offsetsZ[ slot ] );

		imageWidth = background.getImage().getWidth();
		cropHeight = RaceTrack.getWidth()+cropBaseA;
		cropY = RaceTrack.getLaneOffset()+cropBaseB;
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
	 * Resets the yaw and tilt orientations, without changing any internal
	 * variables.
	 */
	private void resetPose(){
		yawGroup.setOrientation( 0.0f, 0, 0, 1.0f );
		tiltGroup.setTranslation( offsetsX[ slot ], offsetsY[ slot ], offsetsZ[ slot ] );
	}

	/**
	 * Updates the car's virtual camera orientation, based on its current
	 * speed and heading.
	 */
	private void animate(){
		float orientation;
		float delta;

		if (Math.abs(delta = targetHeading - currentHeading) > 180.0f){
			/* wrap the heading difference around */
			targetHeading += (delta < 0) ? 360.0f : -360.0f;
		}
		orientation = (targetHeading - currentHeading) * 2;

		/* speed relative to the reference speed */
		float speedLevel = (speed / 0.6027778f);
		/* A) angle corresponding to the current target heading */
		if (orientation == 0){
			offsetX = 0;
		} else {
			/* B) clamp the turn and scale it by the speed */
			float maximumTurnRate = 11.46f;

			orientation = VectorMath.clamp(orientation, maximumTurnRate, -maximumTurnRate, false);
			if (speed > 0.3f){
				/* degrees to radians, scaled by the speed */
				offsetX = orientation * 0.017453292f * speedLevel;
			} else {
				/* when driving slowly, the correction is scaled inversely */
				offsetX = orientation * 0.017453292f * (1.0f - speedLevel);
			}
		}
		offsetY = -speed * 0.95f;
		offsetZ = speed * 0.10000001f;

		/* C) scale the tilt the same way */
		if (speed > 0.3f){
			orientation = orientation * speedLevel;
		} else {
			orientation = orientation * (1f - speedLevel);
		}

		/* D) smooth out any too-sharp steering adjustments using the previous value */
		float finalTilt = (orientation + prevAngle) * 0.5f;
		offsetX = (offsetX + prevOffsetX) * 0.5f;

		/* snap tiny values to zero */
		if (Math.abs(finalTilt) < 0.0001f){
			finalTilt = 0.0f;
		}
		if (Math.abs(offsetX) < 0.0001f){
			offsetX = 0.0f;
		}

		/* the final steering measurements have taken effect */
		yawGroup.setOrientation( finalTilt , 0, 0, 1.0f);
		tiltGroup.setTranslation( offsetX, offsetY, offsetZ );

		/* adjust the horizontal image offset for the sky */
		cropX += finalTilt * 3f;
		if (cropX > imageWidth){
			cropX -= imageWidth;
		} else if (cropX < -imageWidth){
			cropX += imageWidth;
		}


		/* scroll the background image */
		background.setCrop((int)cropX, cropY, imageWidth, cropHeight);

		/* sync, and save the modified state */
		targetHeading = currentHeading;
		prevAngle = finalTilt;
		prevOffsetX = offsetX;
	}


	/** Detaches this CarCamera from the parent Group. */
	public final void release()
	{
		parent.removeChild( tiltGroup );
		tiltGroup.removeChild( yawGroup );
		yawGroup.removeChild( this );
		parent = null;
		tiltGroup = null;
		yawGroup = null;
		background = null;
	}
}
