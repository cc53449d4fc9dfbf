/*
 * Drives a computer-controlled race car along the track and shows it as a sprite that depends on
 * camera angle. The constructor places the car relative to the player or the grid, and build loads
 * its mesh and, for a new model index, renders ten sprite frames from car.m3g. Each update adds
 * race time, then move sets speed from the drive mode, advances lapDistance through track segments
 * and projects the car to a side offset. After that, applyRollover adds any crash spin, and the
 * sprite frame is chosen from the camera heading. playerCamera is static and shared, and update
 * reads it, so setPlayerCamera is needed before the first update.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class CarActor extends Car
{
	/**
	 * Indexed by slot - 1 in bonus mode; every entry is 1, which selects driveAhead.
	 */
	private static final int[]   driveModes    = {1, 1, 1, 1, 1, 1, 1, 1};
	/**
	 * Cruise speed multiplier per slot, indexed by slot - 1; fastSpeed and slowSpeed are derived
	 * from it.
	 */
	private static final float[] speedFactors = {0.78F, 0.76F, 0.73F, 0.7F, 0.66F, 0.63F};
	private static final int[]   paintColors  = {-4934476, -11513776, -5427923, -6062580, -15498749, -16562272, -6394292};

	private int raceTime;
	private float prevHeading;

	private static CarCamera playerCamera;
	private Group model;
	/**
	 * Mesh group per model index; a null entry tells build that sprite frames for that index still
	 * have to be rendered.
	 */
	private static Group[] models = new Group[4];
	private int spriteFrame;
	private float maxSpeedFactor;
	private float topSpeed;

	private int driveMode;

	/**
	 * Gap thresholds against the player's raceDistance that switch driveAhead and driveBehind out
	 * of plain speed-limit control.
	 */
	private float frontLimit;
	private float aheadLimit;
	private float cruiseSpeed;
	private float fastSpeed;
	private float slowSpeed;

	private static Image2D[][] frames = new Image2D[2][];

	private Texture2D texture;
	private Material  material;

	private int carIndex;

	public static void release()
	{
		playerCamera = null;
	}

	public CarActor(int slotNum, World world, int modelIndex, float[] pos, float angle)
	{
		super(slotNum, world, modelIndex, pos, angle);

		if (GameConfig.bonusMode == false)
		{
			super.currentLap = 0;

			// Start on the first segment at least 25 units ahead of the player's car.
			float lengthA = track.getCumulativeLength(instances[0].nextPoint) + (slot - 1) * 2;
			int startSegment = instances[0].nextPoint + 4;

			// The post-increment leaves startSegment one past the first segment at least 25 units
			// beyond lengthA, so segment becomes that segment and nextPoint the one after it.
			while (track.getCumulativeLength(startSegment++) - lengthA < 25.0F)
			{
			}

			super.nextPoint = startSegment;
			super.segment = startSegment - 1;
			super.lapDistance = track.getCumulativeLength(super.segment);

			float[] startPos = {0.0F, 0.0F};
			track.getPoint(0, super.segment, startPos);
			super.x = startPos[0];
			super.y = startPos[1];

			if (super.slot == 1)
				this.maxSpeedFactor = 0.7F;
			else
				this.maxSpeedFactor = 0.5F;

			this.driveMode = 2;
		}
		else
		{
			// Starts at -1; nextSegment adds a lap whenever the car moves on while nextPoint
			// equals startPoint.
			super.currentLap = -1;
			super.startPoint = RaceTrack.getStartPoint();
			super.nextPoint = super.startPoint;

			// Point 0 has no segment before it, so the car starts on segment 0 heading to point 1.
			if (super.nextPoint == 0)
			{
				super.nextPoint = 1;
				super.segment = 0;
			}
			else
			{
				super.segment = RaceTrack.getStartPoint() - 1;
			}

			if (super.segment == 0)
			{
				super.lapDistance = 0.0F;
			}
			else
			{
				super.lapDistance = track.getCumulativeLength(super.segment);
			}

			// Each slot past the first loses 0.1, then 65% of the player's shortfall from 1.0 is
			// taken off: slot 3 with a player factor of 0.8 gives 1.0 - 0.2 - 0.13 = 0.67.
			this.maxSpeedFactor = 1.0F - 0.1F * (super.slot - 1);
			float playerFactor = ((PlayerCar) instances[0]).getMaxSpeedFactor();
			this.maxSpeedFactor -= (1.0F - playerFactor) * 0.65F;
			this.driveMode = driveModes[super.slot - 1];
		}

		super.lapDistance += -slotNum * RaceTrack.getStartSpacing() - RaceTrack.getStartOffset();		// Stagger the start distance by slot.
		// startDistance keeps the staggered start so getRaceTime can measure the distance actually
		// covered.
		super.raceDistance = super.startDistance = super.lapDistance;
		this.sideOffset = (slotNum % 2 == 1 ? -1 : 1) * RaceTrack.getStartSideOffset();			// Odd and even cars start on opposite sides.
		spriteFrame = 0;
		// topSpeed caps updateSpeed whatever the segment limit; fastSpeed is 125% and slowSpeed
		// 50% of cruiseSpeed.
		topSpeed = 0.6027778F * this.maxSpeedFactor;
		aheadLimit = 12.0F;
		frontLimit = -12.0F;
		cruiseSpeed = 0.6027778F * speedFactors[slot - 1];
		fastSpeed = cruiseSpeed * 1.25F;
		slowSpeed = cruiseSpeed * 0.5F;
	}

	public final void releaseReferences()
	{
		model = null;
		playerCamera = null;
		super.releaseReferences();
	}

	public final void setRacePosition(int i)
	{
		racePosition = i;
	}

	public static void setPlayerCamera(CarCamera camera)
	{
		playerCamera = camera;
	}

	public final void setPosition(float[] pos)
	{
		super.x = pos[0];
		super.y = pos[1];
		super.z = pos[2] + (GameConfig.narrowLanes == 0 ? 0.04F : 0.045F);
	}

	public final void update(int elapsed)
	{
		if (super.currentLap < lapCount)
		{
			this.raceTime += elapsed;
		}

		updateBlink();
		move();
		applyRollover();

		// Angle between the camera and the car picks the sprite frame.
		float relativeAngle;
		// Camera heading plus the car's track angle, wrapped into -180..180; for example 200
		// becomes -160.
		if ((relativeAngle = playerCamera.currentHeading + this.trackAngle) > 180.0F)
		{
			relativeAngle = -360.0F + relativeAngle;
		}
		else if (relativeAngle < -180.0F)
		{
			relativeAngle = 360.0F + relativeAngle;
		}

		// Rounds |angle| to the nearest 20 degrees: 45 gives (45 + 10) / 20 = 2 and 180 gives 9,
		// matching the ten rendered frames. Positive angles use the mirrored image.
		this.spriteFrame = (Math.abs((int) relativeAngle) + 10) / 20;
		setFrame(this.spriteFrame, relativeAngle > 0.0F);

		if (playerCamera != null)
		{
			this.model.setOrientation(playerCamera.currentHeading - 180.0F, 0.0F, 0.0F, 1.0F);
		}
	}

	private void setFrame(int frameIdx, boolean flipX)
	{
		this.texture.setImage(frames[carIndex][frameIdx]);
		// A negative X scale mirrors the texture, so ten frames cover both sides of the car.
		this.texture.setScale(flipX ? -1.0F : 1.0F, 1.0F, 1.0F);
	}

	private void updateSpeed()
	{
		float limit = track.speedLimits[nextPoint] * this.maxSpeedFactor;

		if (speed >= limit || speed >= topSpeed)
		{
			// Speed is cut only when it exceeds a limit by at least 0.02555, which leaves a dead
			// band: with limit 0.3, a speed of 0.31 stays and 0.33 drops to 0.30445.
			if (speed >= limit + 0.02555F || speed >= topSpeed + 0.02555F)
			{
				speed -= 0.02555F;
			}
			return;
		}
		speed += getAcceleration();
	}

	public final void move()
	{
		applyDriveMode();
		// lapDistance is wrapped each lap in nextSegment, while raceDistance keeps growing.
		super.lapDistance += speed;
		super.raceDistance += speed;
		advanceIfPassed();

		Car other = null;

		// The car one place ahead is raceOrder[racePosition - 1], and this car is blocked when
		// that car leads it by less than 0.8. The leader at position 0 is never blocked.
		if (racePosition != 0)
		{
			other = instances[raceOrder[racePosition - 1]];

			if (other != null)
			{
				if (other.raceDistance - super.raceDistance < 0.8F)
					blocked = true;
				else
					blocked = false;
			}
		}
		else
		{
			blocked = false;
		}

		if (GameConfig.bonusMode)
		{
			if (sideOffset != 0.0F || blocked)
			{
				// Even slots move toward positive offsets, up to 0.27, while blocked and slide
				// back to 0 by the same step once clear. The odd branch mirrors this with negative
				// offsets.
				if (slot % 2 == 0)
				{
					float acceleration = getAcceleration();
					float step = 0.8F * acceleration;					// step is the amount by which the side offset changes this frame.

					if (!blocked || sideOffset >= 0.27F)
					{
						if (!blocked && sideOffset != 0.0F)
						{
							sideOffset -= step;
							if (sideOffset < 0.0F)
								sideOffset = 0.0F;
						}
					}
					else
					{
						sideOffset += step;
						if (sideOffset > 0.27F)
							sideOffset = 0.27F;
					}
				}
				else
				{
					float acceleration = getAcceleration();
					float step = -0.8F * acceleration;

					if (!blocked || sideOffset <= -0.27F)
					{
						if (!blocked && sideOffset != 0.0F)
						{
							sideOffset -= step;
							if (sideOffset > 0.0F)
								sideOffset = 0.0F;
						}
					}
					else
					{
						sideOffset += step;
						if (sideOffset < -0.27F)
							sideOffset = -0.27F;
					}
				}
			}
		}
		else
		{
			if (GameConfig.assistSteer == true)
			{
				if (slot == 1)
					sideOffset = 0.0F;
				else
					sideOffset = 0.4F;
			}
			else
			{
				if (slot == 1)
					sideOffset = 0.1F;
				else
					sideOffset = 0.3F;
			}
		}

		float[] p = {0.0F, 0.0F, 0.0F};
		// p receives the track position at lapDistance and the heading in p[2]. The position is
		// then shifted by sideOffset along the segment's lane normal, which laneNormals stores as
		// x,y pairs.
		track.projectOnSegment(super.lapDistance, super.segment, p);
		p[0] -= track.laneNormals[super.segment << 1] * sideOffset;
		p[1] -= track.laneNormals[(super.segment << 1) + 1] * sideOffset;

		prevHeading = trackAngle;
		trackAngle = p[2];

		float delta;
		// Turn size in degrees, taking the short way round: 350 becomes 10.
		if ((delta = Math.abs(trackAngle - prevHeading)) > 180.0F)
		{
			delta = 360.0F - delta;
		}
		// Speed drops in proportion to the turn: a 9 degree change costs 2 * 9 / 25 * 0.0027777778
		// = 0.002.
		speed -= 2.0F * delta / 25.0F * 0.0027777778F;

		x = p[0];
		y = p[1];

		node.setTranslation(x, y, z);
	}

	private void applyRollover()
	{
		if (super.rolloverDirection != 0)
		{
			if (super.rolloverDirection == 1)
			{
				this.trackAngle += -speed * 40.0F;
			}
			else
			{
				this.trackAngle -= -speed * 40.0F;
			}

			// A rolling car loses twice its acceleration each frame. When speed goes negative it
			// is stopped and endRollover restarts it.
			speed -= 2.0F * getAcceleration();
			if (speed < 0.0F)
			{
				speed = 0.0F;
				endRollover();
			}
		}
	}

	private void endRollover()
	{
		// Moves the car back 50 units, but never before the start of the current lap; raceDistance
		// drops by the same amount so both stay in step.
		if (super.lapDistance - 50.0F < 0.0F)
		{
			super.raceDistance -= super.lapDistance;
			super.lapDistance = 0.0F;
		}
		else
		{
			super.raceDistance -= 50.0F;
			super.lapDistance -= 50.0F;
		}

		blinkTimer = 3000;
		rolloverDirection = 0;
		sideOffset = 0.0F;
	}

	private void applyDriveMode()
	{
		switch (driveMode)
		{
			case 1:
				driveAhead();
				return;
			case 2:
				driveBehind();
				return;
			default:
				break;
		}

		idleDrive();
	}

	private void driveAhead()
	{
		float gap;
		// gap is how far the player leads this car. More than aheadLimit behind the player, the
		// car speeds up toward fastSpeed; more than 12 in front, it slows toward slowSpeed.
		if ((gap = instances[0].raceDistance - super.raceDistance) > aheadLimit)
		{
			if (speed >= fastSpeed)
				return;
			speed += getAcceleration();
			return;
		}
		if (gap < frontLimit)
		{
			if (speed <= slowSpeed)
				return;
			speed -= getAcceleration();
			return;
		}

		updateSpeed();
	}

	private void driveBehind()
	{
		float gap;

		if ((gap = instances[0].raceDistance - super.raceDistance) > aheadLimit)
		{
			return;
		}

		if (gap < frontLimit)
		{
			// More than 24 units ahead of the player the car stops outright; between 12 and 24 it
			// slows toward slowSpeed.
			if (gap < frontLimit * 2.0F)
			{
				speed = 0.0F;
				return;
			}
			if (speed <= slowSpeed)
				return;
			speed -= getAcceleration();
			return;
		}

		updateSpeed();
	}

	private void idleDrive()
	{
		updateSpeed();
	}

	public final void applyPaint()
	{
		int paint = paintColors[random.nextInt(paintColors.length)];
		material.setColor(Material.EMISSIVE, paint);

		// This loops, unlike advanceIfPassed, so a lapDistance that spans several segments reaches
		// the right segment in one call.
		for (float len = track.getCumulativeLength(super.segment); super.lapDistance >= len; len = track.getCumulativeLength(super.segment))
		{
			nextSegment();
		}
	}

	private void advanceIfPassed()
	{
		if (super.lapDistance >= track.getCumulativeLength(super.segment))
		{
			nextSegment();
		}
	}

	private void nextSegment()
	{
		if (super.nextPoint == startPoint)
		{
			super.currentLap++;
		}

		super.segment = super.nextPoint;
		super.nextPoint++;

		// Past the last point the lap wraps to segment 0 and lapDistance loses one track length,
		// while raceDistance is left alone.
		if (super.nextPoint >= pointCount)
		{
			super.nextPoint = 1;
			super.segment = 0;
			super.lapDistance -= track.totalLength;
		}
	}

	public final int getRaceTime()
	{
		if (super.currentLap < lapCount)
		{
			// Unfinished cars report an estimate, which is elapsed time scaled by full race
			// distance over distance covered: 60000 after 500 of 1000 units gives 120000.
			float offset = -this.slot * RaceTrack.getStartSpacing() - RaceTrack.getStartOffset();
			float total = track.totalLength * lapCount;
			return (int) (this.raceTime * (total + offset) / (super.raceDistance - super.startDistance));
		}
		return this.raceTime;
	}

	public final void build(World world, int modelIndex)
	{
		// The first car with a model index also renders that index's sprite frames; later cars
		// reuse the frames but each loads its own mesh group.
		if (models[modelIndex] == null)
		{
			carIndex = modelIndex;
			loadModels(modelIndex, true);
			model = models[modelIndex];
		}
		else
		{
			carIndex = modelIndex;
			loadModels(modelIndex, false);
			model = models[modelIndex];
		}

		texture = ((Mesh) this.model.getChild(0)).getAppearance(0).getTexture(0);
		material = ((Mesh) this.model.getChild(0)).getAppearance(0).getMaterial();
		setFrame(0, false);

		world.addChild(this.model);
		super.node = this.model;
		material.getColor(Material.DIFFUSE);

		int paint = paintColors[random.nextInt(paintColors.length)];
		material.setColor(Material.EMISSIVE, paint);
	}

	private static void loadModels(int index, boolean renderSprites)
	{
		if (renderSprites)
		{
			Group car = (Group) ResourceCache.load("car.m3g", true);
			car.getChild(0).setScale(0.001F, 0.001F, 0.001F);
			frames[index] = renderFrames(car);
		}

		models[index] = (Group) ResourceCache.load("car_no_sprite.m3g", true);
		models[index].setScale(0.001F, 0.001F, 0.001F);
		models[index].scale(0.3F, 0.3F, 0.15F);
	}

	// Renders the car model from ten angles, 20 degrees apart, into sprite images.
	private static Image2D[] renderFrames(Group car)
	{
		// Ten frames at 20 degree steps cover 0 to 180 degrees; setFrame mirrors them for the
		// other half.
		Image2D[] images = new Image2D[10];
		Transform modelTransform;
		(modelTransform = new Transform()).setIdentity();
		modelTransform.postScale(1.8F, 1.8F, 1.8F);
		Transform cameraTransform;
		(cameraTransform = new Transform()).setIdentity();
		cameraTransform.postTranslate(0.0F, -1.03125F, 0.2475F);
		cameraTransform.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
		Camera camera;
		(camera = new Camera()).setPerspective(39.0F, 1.0F, 0.2F, 20.0F);
		Background background;
		(background = new Background()).setColor(16711935);
		Image image = Image.createImage(64, 64);
		Graphics3D g3d = Graphics3D.getInstance();
		Graphics graphics = image.getGraphics();
		int[] pixels = new int[4096];
		// Holds 64 columns by 32 rows of RGBA bytes, because packPixels keeps only the lower 32
		// rows.
		byte[] packed = new byte[8192];

		for (int frame = 0; frame < 10; ++frame)
		{
			if (frame != 0)
			{
				// The rotation accumulates on one transform, so frame n is turned 20 * n degrees.
				modelTransform.postRotate(20.0F, 0.0F, 0.0F, 1.0F);
			}

			g3d.bindTarget(graphics);
			g3d.clear(background);
			g3d.resetLights();
			g3d.setViewport(0, 0, 64, 64);
			g3d.setCamera(camera, cameraTransform);

			try
			{
				g3d.render(car, modelTransform);
			}
			finally
			{
				// Released in finally so the shared Graphics3D instance is unbound even if render
				// throws.
				g3d.releaseTarget();
			}

			image.getRGB(pixels, 0, 64, 0, 0, 64, 64);
			packPixels(pixels, packed, 0, 32);
			images[frame] = new Image2D(Image2D.RGBA, 64, 32, packed);
		}

		return images;
	}

	// Converts 64x64 ARGB pixels to RGBA bytes; pixels matching the top-left colour become transparent.
	private static void packPixels(int[] pixels, byte[] out, int offset, int skipTop)
	{
		// With skipTop 32 only rows 32 to 63 are written, which is 64 * 32 * 4 = 8192 bytes from
		// offset.
		int pos = offset;

		for (int row = 0; row < 64; ++row)
		{
			int src = row * 64;
			if (skipTop == 0 || row >= skipTop)
			{
				int col = 0;

				while (true)
				{
					if (col >= 64)
					{
						break;
					}

					// The top-left pixel is taken as the background, so every pixel matching it
					// becomes fully transparent. Others keep their RGB with alpha 255, which is -1
					// as a byte.
					if (pixels[src] == pixels[0])
					{
						out[pos] = 0;
						out[pos + 1] = 0;
						out[pos + 2] = 0;
						out[pos + 3] = 0;
					}
					else
					{
						out[pos] = (byte) ((pixels[src] & 16711680) >> 16);
						out[pos + 1] = (byte) ((pixels[src] & 65280) >> 8);
						out[pos + 2] = (byte) (pixels[src] & 255);
						out[pos + 3] = -1;
					}


					++col;
					++src;
					pos += 4;
				}
			}
		}
	}
}
