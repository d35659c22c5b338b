/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** A camera node; the projection type and perspective parameters are kept. */
public class Camera extends Node {
	public static final int GENERIC = 48;
	public static final int PARALLEL = 49;
	public static final int PERSPECTIVE = 50;

	private int projection = GENERIC;
	private float fovy, aspectRatio, near, far;

	public Camera() {
	}

	Camera(Camera from) {
		super(from);
		projection = from.projection;
		fovy = from.fovy;
		aspectRatio = from.aspectRatio;
		near = from.near;
		far = from.far;
	}

	Object3D duplicateObject() {
		return new Camera(this);
	}

	/** fovy in degrees, below 180; all arguments must be positive. */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		if (!(fovy > 0 && fovy < 180 && aspectRatio > 0 && near > 0 && far > 0))
			throw new IllegalArgumentException("bad perspective parameters");
		projection = PERSPECTIVE;
		this.fovy = fovy;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
	}

}
