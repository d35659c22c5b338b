/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** The top-level Group: an active camera and a background. */
public class World extends Group {
	private Camera activeCamera;
	private Background background;

	public World() {
	}

	/** Children are duplicated; camera and background references are kept as they are. */
	World(World from) {
		super(from);
		activeCamera = from.activeCamera;
		background = from.background;
	}

	Object3D duplicateObject() {
		return new World(this);
	}

	public void setActiveCamera(Camera camera) {
		if (camera == null)
			throw new NullPointerException("camera is null");
		activeCamera = camera;
	}

	/** null means no background: the renderer then clears to black. */
	public void setBackground(Background background) {
		this.background = background;
	}

	public Background getBackground() {
		return background;
	}

	Object3D findInReferences(int userID) {
		Object3D o = super.findInReferences(userID);
		if (o == null)
			o = findIn(activeCamera, userID);
		if (o == null)
			o = findIn(background, userID);
		return o;
	}
}
