/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * The renderer singleton. render(World) draws no geometry: it only clears the clip area of the
 * bound Graphics to the background colour (black when the World has no Background). It takes at
 * least FRAME_MS, as a phone's renderer does: the game's clock adds 1 ms to every frame.
 */
public class Graphics3D {
	private static Graphics3D instance;

	private static final long FRAME_MS = 40;

	private Graphics target;
	private long lastFrame;

	private Graphics3D() {
	}

	public static Graphics3D getInstance() {
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	/** Only a javax.microedition.lcdui.Graphics can be bound. */
	public void bindTarget(Object target) {
		if (target == null)
			throw new NullPointerException("target is null");
		if (this.target != null)
			throw new IllegalStateException("a target is already bound");
		if (!(target instanceof Graphics))
			throw new IllegalArgumentException("target is not a javax.microedition.lcdui.Graphics");
		this.target = (Graphics) target;
	}

	public void releaseTarget() {
		if (target == null)
			throw new IllegalStateException("no target bound");
		target = null;
	}

	public void render(World world) {
		if (world == null)
			throw new NullPointerException("world is null");
		if (target == null)
			throw new IllegalStateException("no target bound");
		long wait = lastFrame + FRAME_MS - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
			}
		}
		lastFrame = System.currentTimeMillis();
		Background bg = world.getBackground();
		if (bg != null && !bg.isColorClearEnabled())
			return;
		int color = bg == null ? 0 : bg.getColor();
		Graphics g = target;
		int old = g.getColor();
		g.setColor(color & 0x00FFFFFF);
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		g.setColor(old);
	}
}
