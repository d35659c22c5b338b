/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** Rendering layer, compositing mode and textures of a submesh or sprite. */
public class Appearance extends Object3D {
	/** Texture units this stand-in offers. */
	static final int TEXTURE_UNITS = 2;

	private int layer;
	private CompositingMode compositingMode;
	private final Texture2D[] textures = new Texture2D[TEXTURE_UNITS];

	public Appearance() {
	}

	/** The copy has its own texture slots but shares the CompositingMode and Texture2D objects. */
	Appearance(Appearance from) {
		super(from);
		layer = from.layer;
		compositingMode = from.compositingMode;
		System.arraycopy(from.textures, 0, textures, 0, TEXTURE_UNITS);
	}

	Object3D duplicateObject() {
		return new Appearance(this);
	}

	/** layer must be in -63..63. */
	public void setLayer(int layer) {
		if (layer < -63 || layer > 63)
			throw new IllegalArgumentException("layer out of -63..63: " + layer);
		this.layer = layer;
	}

	public void setCompositingMode(CompositingMode compositingMode) {
		this.compositingMode = compositingMode;
	}

	public CompositingMode getCompositingMode() {
		return compositingMode;
	}

	public void setTexture(int index, Texture2D texture) {
		check(index);
		textures[index] = texture;
	}

	private static void check(int index) {
		if (index < 0 || index >= TEXTURE_UNITS)
			throw new IndexOutOfBoundsException("texture unit " + index);
	}

	Object3D findInReferences(int userID) {
		Object3D o = findIn(compositingMode, userID);
		for (int i = 0; o == null && i < TEXTURE_UNITS; i++)
			o = findIn(textures[i], userID);
		return o;
	}
}
