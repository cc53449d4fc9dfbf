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
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

public final class CarActor extends Car
{
	private static final int[]   lapCounts    = {1, 1, 1, 1, 1, 1, 1, 1};
	private static final float[] speedFactors = {0.78F, 0.76F, 0.73F, 0.7F, 0.66F, 0.63F};
	private static final int[]   paintColors  = {-4934476, -11513776, -5427923, -6062580, -15498749, -16562272, -6394292};

	private int distance;
	private float prevHeading;

	private static CarCamera player;
	private Group model;
	private static Group[] models = new Group[4];
	private int steerStep;
	private float gripFactor;
	private float maxSpeed2;

	private int driveMode;

	private float frontLimit;
	private float aheadLimit;
	private float baseSpeed2;
	private float fastSpeed;
	private float slowSpeed;

	private static Image2D[][] frames = new Image2D[2][];

	private Texture2D texture;
	private Material  material;

	private int carIndex;

	public static void release()
	{
		player = null;
	}

	public CarActor(int cameraIndex, World world, int lap, float[] pos, float heading)
	{
		super(cameraIndex, world, lap, pos, heading);

		if (GameConfig.bonusMode == false)
		{
			super.index = 0;

			// Start on the first segment at least 25 units ahead of the leading car.
			float lengthA = game.getCumulativeLength(instances[0].lap) + (slot - 1) * 2;
			int iDriver = instances[0].lap + 4;

			while (game.getCumulativeLength(iDriver++) - lengthA < 25.0F)
			{
			}

			super.lap = iDriver;
			super.checkpoint = iDriver - 1;
			super.lateral = game.getCumulativeLength(super.checkpoint);

			float[] startPos = {0.0F, 0.0F};
			game.getPoint(0, super.checkpoint, startPos);
			super.x = startPos[0];
			super.y = startPos[1];

			if (super.slot == 1)
				this.gripFactor = 0.7F;
			else
				this.gripFactor = 0.5F;

			this.driveMode = 2;
		}
		else
		{
			super.index = -1;
			super.stage = RaceTrack.getBonusValue();
			super.lap = super.stage;

			if (super.lap == 0)
			{
				super.lap = 1;
				super.checkpoint = 0;
			}
			else
			{
				super.checkpoint = RaceTrack.getBonusValue() - 1;
			}

			if (super.checkpoint == 0)
			{
				super.lateral = 0.0F;
			}
			else
			{
				super.lateral = game.getCumulativeLength(super.checkpoint);
			}

			this.gripFactor = 1.0F - 0.1F * (super.slot - 1);
			float playerFactor = ((PlayerCar) instances[0]).getMaxSpeedFactor();
			this.gripFactor -= (1.0F - playerFactor) * 0.65F;
			this.driveMode = lapCounts[super.slot - 1];
		}

		super.lateral += -cameraIndex * RaceTrack.getBrake() - RaceTrack.getFriction();		// Adjust lateral by Brake value and Friction value.
		super.offsetB = super.lateralVelocity = super.lateral;
		this.heading = (cameraIndex % 2 == 1 ? -1 : 1) * RaceTrack.getTraction();			// Odd and even cars start on opposite sides.
		steerStep = 0;
		maxSpeed2 = 0.6027778F * this.gripFactor;
		aheadLimit = 12.0F;
		frontLimit = -12.0F;
		baseSpeed2 = 0.6027778F * speedFactors[slot - 1];
		fastSpeed = baseSpeed2 * 1.25F;
		slowSpeed = baseSpeed2 * 0.5F;
	}

	public final void releaseReferences()
	{
		model = null;
		player = null;
		super.releaseReferences();
	}

	public final void setLane(int i)
	{
		laneCount = i;
	}

	public static void setPlayer(CarCamera camera)
	{
		player = camera;
	}

	public final void setPosition(float[] pos)
	{
		super.x = pos[0];
		super.y = pos[1];
		super.z = pos[2] + (GameConfig.narrowLanes == 0 ? 0.04F : 0.045F);
	}

	public final void update(int speed)
	{
		if (super.index < slotCount)
		{
			this.distance += speed;
		}

		updateBlink();
		setup();
		applyTurn();

		// Angle between the camera and the car picks the sprite frame.
		float f1;
		if ((f1 = player.currentHeading + this.maxSpeed) > 180.0F)
		{
			f1 = -360.0F + f1;
		}
		else if (f1 < -180.0F)
		{
			f1 = 360.0F + f1;
		}

		this.steerStep = (Math.abs((int) f1) + 10) / 20;
		setFrame(this.steerStep, f1 > 0.0F);

		if (player != null)
		{
			((Transformable) this.model).setOrientation(player.currentHeading - 180.0F, 0.0F, 0.0F, 1.0F);
		}
	}

	private void setFrame(int frameIdx, boolean flipX)
	{
		this.texture.setImage(frames[carIndex][frameIdx]);
		((Transformable) this.texture).setScale(flipX ? -1.0F : 1.0F, 1.0F, 1.0F);
	}

	private void updateSpeed()
	{
		float limit = game.segmentLengths[lap] * this.gripFactor;

		if (progress >= limit || progress >= maxSpeed2)
		{
			if (progress >= limit + 0.02555F || progress >= maxSpeed2 + 0.02555F)
			{
				progress -= 0.02555F;
			}
			return;
		}
		progress += getSpeedForProgress();
	}

	public final void setup()
	{
		applyDriveMode();
		super.lateral += progress * 1.0F;
		super.offsetB += progress * 1.0F;
		advanceIfPassed();

		int laneId = laneCount;
		Car other = null;
		float dist;

		if (laneId != 0)
		{
			int other_b = laneId - 1;
			int other_i = nextSlot[other_b];
			other = instances[other_i];

			if (other != null)
			{
				dist = other.offsetB - super.offsetB;

				if (dist < 0.8F)
					active = true;
				else
					active = false;
			}
		}
		else
		{
			active = false;
		}

		if (GameConfig.bonusMode)
		{
			if (heading != 0.0F || active)
			{
				if (slot % 2 == 0)
				{
					float speed = getSpeedForProgress();
					float f = 0.8F * speed;					// f is the step by which heading changes this frame.

					if (!active || heading >= 0.27F)
					{
						if (!active && heading != 0.0F)
						{
							heading -= f;
							if (heading < 0.0F)
								heading = 0.0F;
						}
					}
					else
					{
						heading += f;
						if (heading > 0.27F)
							heading = 0.27F;
					}
				}
				else
				{
					float speed = getSpeedForProgress();
					float f = -0.8F * speed;

					if (!active || heading <= -0.27F)
					{
						if (!active && heading != 0.0F)
						{
							heading -= f;
							if (heading > 0.0F)
								heading = 0.0F;
						}
					}
					else
					{
						heading += f;
						if (heading < -0.27F)
							heading = -0.27F;
					}
				}
			}
		}
		else
		{
			if (GameConfig.assistSteer == true)
			{
				if (slot == 1)
					heading = 0.0F;
				else
					heading = 0.4F;
			}
			else
			{
				if (slot == 1)
					heading = 0.1F;
				else
					heading = 0.3F;
			}
		}

		float[] p = {0.0F, 0.0F, 0.0F};
		game.projectOnSegment(super.lateral, super.checkpoint, p);
		p[0] -= game.laneNormals[super.checkpoint << 1] * heading;
		p[1] -= game.laneNormals[(super.checkpoint << 1) + 1] * heading;

		prevHeading = maxSpeed;
		maxSpeed = p[2];

		float delta;
		if ((delta = Math.abs(maxSpeed - prevHeading)) > 180.0F)
		{
			delta = 360.0F - delta;
		}
		progress -= 2.0F * delta / 25.0F * 0.0027777778F;

		x = p[0];
		y = p[1];

		((Transformable) node).setTranslation(x, y, z);
	}

	private void applyTurn()
	{
		if (super.delay != 0)
		{
			if (super.delay == 1)
			{
				this.maxSpeed += -progress * 40.0F;
			}
			else
			{
				this.maxSpeed -= -progress * 40.0F;
			}

			progress -= 2.0F * getSpeedForProgress();
			if (progress < 0.0F)
			{
				progress = 0.0F;
				finishSlide();
			}
		}
	}

	private void finishSlide()
	{
		if (super.lateral - 50.0F < 0.0F)
		{
			super.offsetB -= super.lateral;
			super.lateral = 0.0F;
		}
		else
		{
			super.offsetB -= 50.0F;
			super.lateral -= 50.0F;
		}

		blinkTimer = 3000;
		delay = 0;
		heading = 0.0F;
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
		if ((gap = instances[0].offsetB - super.offsetB) > aheadLimit)
		{
			if (progress >= fastSpeed)
				return;
			progress += getSpeedForProgress();
			return;
		}
		if (gap < frontLimit)
		{
			if (progress <= slowSpeed)
				return;
			progress -= getSpeedForProgress();
			return;
		}

		updateSpeed();
	}

	private void driveBehind()
	{
		float gap;

		if ((gap = instances[0].offsetB - super.offsetB) > aheadLimit)
		{
			return;
		}

		if (gap < frontLimit)
		{
			if (gap < frontLimit * 2.0F)
			{
				progress = 0.0F;
				return;
			}
			if (progress <= slowSpeed)
				return;
			progress -= getSpeedForProgress();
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
		material.setColor(4096, paint);

		for (float len = game.getCumulativeLength(super.checkpoint); super.lateral >= len; len = game.getCumulativeLength(super.checkpoint))
		{
			nextSegment();
		}
	}

	private void advanceIfPassed()
	{
		float cumLen = game.getCumulativeLength(super.checkpoint);
		if (super.lateral >= cumLen)
		{
			nextSegment();
		}
	}

	private void nextSegment()
	{
		if (super.lap == stage)
		{
			super.index++;
		}

		super.checkpoint = super.lap;
		super.lap++;

		if (super.lap >= maxCount)
		{
			super.lap = 1;
			super.checkpoint = 0;
			super.lateral -= game.totalLength;
		}
	}

	public final int getType()
	{
		if (super.index < slotCount)
		{
			float offset = -this.slot * RaceTrack.getBrake() - RaceTrack.getFriction();
			float total = game.totalLength * slotCount;
			int result = (int) (this.distance * (total + offset) / (super.offsetB - super.lateralVelocity));
			return result;
		}
		return this.distance;
	}

	public final void build(World $world, int modelIndex)
	{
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

		((Group) $world).addChild(this.model);
		super.node = this.model;
		material.getColor(2048);

		int unused = 0;
		int paint = paintColors[random.nextInt(paintColors.length)];
		material.setColor(4096, paint);
	}

	private static void loadModels(int index, boolean flag)
	{
		if (flag)
		{
			Group car = (Group) ResourceCache.load("car.m3g", true);
			((Transformable) car.getChild(0)).setScale(0.001F, 0.001F, 0.001F);
			frames[index] = renderFrames(car);
		}

		models[index] = (Group) ResourceCache.load("car_no_sprite.m3g", true);
		((Transformable) models[index]).setScale(0.001F, 0.001F, 0.001F);
		((Transformable) models[index]).scale(0.3F, 0.3F, 0.15F);
	}

	// Renders the car model from ten angles, 20 degrees apart, into sprite images.
	private static Image2D[] renderFrames(Group car)
	{
		Object unused = null;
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
		byte[] packed = new byte[8192];

		for (int frame = 0; frame < 10; ++frame)
		{
			if (frame != 0)
			{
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
				g3d.releaseTarget();
			}

			image.getRGB(pixels, 0, 64, 0, 0, 64, 64);
			packPixels(pixels, packed, 0, 32);
			images[frame] = new Image2D(100, 64, 32, packed);
		}

		return images;
	}

	// Converts 64x64 ARGB pixels to RGBA bytes; pixels matching the top-left colour become transparent.
	private static void packPixels(int[] pixels, byte[] out, int offset, int skipTop)
	{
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
