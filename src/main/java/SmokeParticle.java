/*
 * Animates one translucent, textured smoke quad in an M3G scene graph. loadAssets must run once
 * first to build the shared template mesh and random generator. Each particle clones that template
 * into its parent Group, and spawn places it with a random drift and a random starting age.
 * advance then moves, grows, spins and fades it until its age passes 1000, when it is hidden for
 * reuse.
 */
import java.util.Random;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class SmokeParticle {
	private static Random random;
	private static boolean templateReady = false;
	private static Mesh template;
	private Mesh mesh;
	private Group parent;
	private float driftX;
	private float driftY;
	private float driftZ;
	private int age;
	public boolean alive;
	
	public static void loadAssets() {
		if (!templateReady) {
			random = new Random();
			CompositingMode mode = new CompositingMode();
			// Alpha blending with depth writes off lets overlapping particles show through one
			// another while still being depth tested against the scene.
			mode.setBlending(CompositingMode.ALPHA);
			mode.setAlphaThreshold(0.0F);
			mode.setAlphaWriteEnable(true);
			mode.setColorWriteEnable(true);
			mode.setDepthOffset(0.0F, 0.0F);
			mode.setDepthWriteEnable(false);
			Texture2D texture = new Texture2D((Image2D)
			ResourceCache.load("smoke.m3g", true));
			Appearance appearance = new Appearance();
			appearance.setCompositingMode(mode);
			appearance.setTexture(0, texture);
			// Four corners of a unit square, shifted by the -0.5 bias below so the quad is
			// centered on its origin; the UVs map the texture corner to corner.
			byte[] vertexData = new byte[] { 0, 0, 0, 0, 1,
					0, 1, 0, 0, 1, 1, 0 };
			byte[] uvData = new byte[] { 0, 0, 0, 1, 1, 0, 1, 1 };
			VertexArray positions = new VertexArray(4, 3, 1);
			positions.set(0, 4, vertexData);
			VertexArray texCoords = new VertexArray(4, 2, 1);
			texCoords.set(0, 4, uvData);
			VertexBuffer vertexBuffer = new VertexBuffer();
			vertexBuffer.setPositions(positions, 1.0F, new float[] { -0.5F, -0.5F, 0.0F });
			vertexBuffer.setTexCoords(0, texCoords, 1.0F, null);
			int[] sides = new int[] { 4 };
			// One strip of four vertices starting at index 0 forms the quad's two triangles.
			TriangleStripArray triangles = new TriangleStripArray(0, sides);
			template = new Mesh(vertexBuffer, triangles, appearance);
			templateReady = true;
		}
	}
	
	public SmokeParticle(Group parent) {
		this.parent = parent;
		// Fails if loadAssets has not run or resetShared has cleared the template.
		mesh = (Mesh)template.duplicate();
		this.parent.addChild(mesh);
		// Turns the quad -90 degrees about X and starts it at the smallest scale that advance
		// uses.
		mesh.setOrientation(-90.0F, 1F, 0.0F, 0.0F);
		mesh.setScale(0.005F, 0.005F, 1.0F);
	}
	
	public final void spawn(float[] position) {
		mesh.setTranslation(position[0], position[1], 
					position[2] + 0.0F);
		// A random start age from 0 to 499 staggers particles and shortens this one's visible
		// life.
		age = random.nextInt(500);
		// Drift per time unit: X in [-0.0001, 0.0001), Y from 0 down to nearly -0.0005, Z in [0,
		// 0.0001).
		driftX = (random.nextFloat() - 0.5F) * 0.0001F * 2.0F;
		driftY = -random.nextFloat() * 0.0001F * 5F;
		driftZ = random.nextFloat() * 0.0001F;
		alive = true;
		mesh.setRenderingEnable(true);
	}
	
	public final void advance(int elapsed) {
		age += elapsed;
		if (age <= 1000) {
			mesh.translate(driftX * elapsed, 
					driftY * elapsed,
					driftZ * elapsed);
			// Scale grows linearly with age: 0.005 at age 0 and about 0.08 at age 1000.
			float scale = 0.005F + 7.4999996E-5F * age;
			mesh.setScale(scale, scale, 1.0F);
			// Spins 10 degrees on each call, whatever the elapsed time.
			mesh.preRotate(10.0F, 0.0F, 1.0F, 0.0F);
			// Opacity falls linearly, e.g. 0.5 at age 500 and 0 at 1000.
			float fade = 1.0F - age / 1000.0F;
			mesh.setAlphaFactor(fade);
		} else {
			// A hidden particle keeps its mesh and parent, so spawn can reuse it.
			hide();
		}
	}
	
	private void detach() {
		if (parent != null) {
			parent.removeChild(mesh);
		}
		parent = null;
		alive = false;
	}
	
	public final void release() {
		detach();
		// spawn, advance and hide all use mesh, so none of them may be called after release.
		mesh = null;
	}
	
	public static void resetShared() {
		// After this, loadAssets rebuilds the template; particles created earlier keep their own
		// duplicated meshes.
		templateReady = false;
		template = null;
		random = null;
	}
	
	public final void hide() {
		mesh.setRenderingEnable(false);
		alive = false;
	}
}
