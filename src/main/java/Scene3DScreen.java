/*
 * Base for screens that show an M3G world: attach loads it through the subclass's loadWorld, and
 * paint renders it over a 176x220 viewport with the shared static Graphics3D.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;

public abstract class Scene3DScreen extends GameObject
{
	public static Graphics3D renderer = Graphics3D.getInstance();
	public World world;

	public Scene3DScreen(int id)
	{
		super(id);
	}

	public abstract World loadWorld() throws IOException;

	public void attach(GameMIDlet midlet)
	{
		super.attach(midlet);

		try
		{
			// Any exception from loadWorld is caught here, and world keeps its previous value.
			this.world = this.loadWorld();
		}
		catch (Exception e)
		{
		}
	}

	public void unload()
	{
		super.unload();
		this.world = null;
	}

	public synchronized void paint(Graphics g)
	{
		renderer.bindTarget(g);
		renderer.setViewport(0, 0, 176, 220);

		try
		{
			renderer.render(this.world);
		}
		finally
		{
			renderer.releaseTarget();
		}
	}
}
