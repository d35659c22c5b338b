/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** A light node: mode, intensity and colour. */
public class Light extends Node {
	public static final int AMBIENT = 128;
	public static final int DIRECTIONAL = 129;
	public static final int OMNI = 130;
	public static final int SPOT = 131;

	private int mode = DIRECTIONAL;
	private float intensity = 1;
	private int color = 0x00FFFFFF;

	public Light() {
	}

	Light(Light from) {
		super(from);
		mode = from.mode;
		intensity = from.intensity;
		color = from.color;
	}

	Object3D duplicateObject() {
		return new Light(this);
	}

	public void setMode(int mode) {
		if (mode < AMBIENT || mode > SPOT)
			throw new IllegalArgumentException("bad mode " + mode);
		this.mode = mode;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	/** 0xRRGGBB; the top byte is ignored. */
	public void setColor(int RGB) {
		color = RGB & 0x00FFFFFF;
	}
}
