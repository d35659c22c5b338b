/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** Only the alpha threshold is kept. */
public class CompositingMode extends Object3D {
	private float alphaThreshold;

	public CompositingMode() {
	}

	CompositingMode(CompositingMode from) {
		super(from);
		alphaThreshold = from.alphaThreshold;
	}

	Object3D duplicateObject() {
		return new CompositingMode(this);
	}

	/** threshold must be in 0..1. */
	public void setAlphaThreshold(float threshold) {
		if (!(threshold >= 0 && threshold <= 1))
			throw new IllegalArgumentException("threshold out of 0..1: " + threshold);
		alphaThreshold = threshold;
	}

}
