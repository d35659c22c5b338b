/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** A sprite node: image, appearance and crop rectangle. */
public class Sprite3D extends Node {
	private final boolean scaled;
	private Image2D image;
	private Appearance appearance;
	private int cropX, cropY, cropWidth, cropHeight;

	/** The crop starts as the whole image. */
	public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
		this.scaled = scaled;
		setImage(image);
		this.appearance = appearance;
	}

	Sprite3D(Sprite3D from) {
		super(from);
		scaled = from.scaled;
		image = from.image;
		appearance = from.appearance;
		cropX = from.cropX;
		cropY = from.cropY;
		cropWidth = from.cropWidth;
		cropHeight = from.cropHeight;
	}

	Object3D duplicateObject() {
		return new Sprite3D(this);
	}

	/** Also resets the crop to the whole image. */
	public void setImage(Image2D image) {
		if (image == null)
			throw new NullPointerException("image is null");
		this.image = image;
		setCrop(0, 0, image.getWidth(), image.getHeight());
	}

	public void setAppearance(Appearance appearance) {
		this.appearance = appearance;
	}

	/** A negative width or height flips the sprite. */
	public void setCrop(int x, int y, int width, int height) {
		cropX = x;
		cropY = y;
		cropWidth = width;
		cropHeight = height;
	}

	public int getCropY() {
		return cropY;
	}

	Object3D findInReferences(int userID) {
		Object3D o = findIn(image, userID);
		return o != null ? o : findIn(appearance, userID);
	}
}
