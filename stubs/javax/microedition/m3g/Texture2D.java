/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** A texture: its Image2D, whose sides must be powers of two. */
public class Texture2D extends Transformable {
	private Image2D image;

	public Texture2D(Image2D image) {
		setImage(image);
	}

	Texture2D(Texture2D from) {
		super(from);
		image = from.image;
	}

	Object3D duplicateObject() {
		return new Texture2D(this);
	}

	public void setImage(Image2D image) {
		if (image == null)
			throw new NullPointerException("image is null");
		if (!powerOfTwo(image.getWidth()) || !powerOfTwo(image.getHeight()))
			throw new IllegalArgumentException("image is " + image.getWidth() + "x" + image.getHeight()
					+ ", sides must be powers of two");
		this.image = image;
	}

	private static boolean powerOfTwo(int n) {
		return n > 0 && (n & (n - 1)) == 0;
	}

	Object3D findInReferences(int userID) {
		return findIn(image, userID);
	}
}
