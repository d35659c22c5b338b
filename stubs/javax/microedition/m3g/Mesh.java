/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** A node with one Appearance slot per submesh. No geometry is kept. */
public class Mesh extends Node {
	private final Appearance[] appearances;

	/** Used by the Loader; submeshes must be at least 1. */
	Mesh(int submeshes) {
		if (submeshes < 1)
			throw new IllegalArgumentException("submeshes < 1");
		appearances = new Appearance[submeshes];
	}

	/** The copy shares the Appearance objects. */
	Mesh(Mesh from) {
		super(from);
		appearances = new Appearance[from.appearances.length];
		System.arraycopy(from.appearances, 0, appearances, 0, appearances.length);
	}

	Object3D duplicateObject() {
		return new Mesh(this);
	}

	/** Throws IndexOutOfBoundsException if index is not a submesh of this Mesh. */
	public void setAppearance(int index, Appearance appearance) {
		check(index);
		appearances[index] = appearance;
	}

	public Appearance getAppearance(int index) {
		check(index);
		return appearances[index];
	}

	private void check(int index) {
		if (index < 0 || index >= appearances.length)
			throw new IndexOutOfBoundsException("index " + index + ", submeshes " + appearances.length);
	}

	Object3D findInReferences(int userID) {
		for (int i = 0; i < appearances.length; i++) {
			Object3D o = findIn(appearances[i], userID);
			if (o != null)
				return o;
		}
		return null;
	}
}
