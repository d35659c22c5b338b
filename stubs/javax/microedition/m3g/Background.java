/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** Clear colour (0xAARRGGBB, default 0) and whether colour clearing is on (default on). */
public class Background extends Object3D {
	private int color;
	private boolean colorClear = true;

	public Background() {
	}

	Background(Background from) {
		super(from);
		color = from.color;
		colorClear = from.colorClear;
	}

	Object3D duplicateObject() {
		return new Background(this);
	}

	public void setColor(int ARGB) {
		color = ARGB;
	}

	public int getColor() {
		return color;
	}

	public void setColorClearEnable(boolean enable) {
		colorClear = enable;
	}

	public boolean isColorClearEnabled() {
		return colorClear;
	}
}
