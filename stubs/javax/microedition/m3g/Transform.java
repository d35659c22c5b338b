/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** A 4x4 matrix, stored row by row. */
public class Transform {
	private final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public Transform(Transform transform) {
		set(transform);
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++)
			m[i] = (i % 5 == 0) ? 1 : 0;
	}

	public void set(Transform transform) {
		if (transform == null)
			throw new NullPointerException();
		System.arraycopy(transform.m, 0, m, 0, 16);
	}

	public void set(float[] matrix) {
		if (matrix == null)
			throw new NullPointerException();
		if (matrix.length < 16)
			throw new IllegalArgumentException("matrix.length < 16");
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void get(float[] matrix) {
		if (matrix == null)
			throw new NullPointerException();
		if (matrix.length < 16)
			throw new IllegalArgumentException("matrix.length < 16");
		System.arraycopy(m, 0, matrix, 0, 16);
	}
}
