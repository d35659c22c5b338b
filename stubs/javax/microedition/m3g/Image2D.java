/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

/** An immutable image made from an lcdui Image; only its format and size are kept. */
public class Image2D extends Object3D {
	public static final int ALPHA = 96;
	public static final int LUMINANCE = 97;
	public static final int LUMINANCE_ALPHA = 98;
	public static final int RGB = 99;
	public static final int RGBA = 100;

	private final int format;
	private final int width;
	private final int height;

	/** image must be a javax.microedition.lcdui.Image. */
	public Image2D(int format, Object image) {
		if (image == null)
			throw new NullPointerException("image is null");
		if (format < ALPHA || format > RGBA)
			throw new IllegalArgumentException("bad format " + format);
		if (!(image instanceof Image))
			throw new IllegalArgumentException("image is not a javax.microedition.lcdui.Image");
		this.format = format;
		width = ((Image) image).getWidth();
		height = ((Image) image).getHeight();
	}

	Image2D(Image2D from) {
		super(from);
		format = from.format;
		width = from.width;
		height = from.height;
	}

	Object3D duplicateObject() {
		return new Image2D(this);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
