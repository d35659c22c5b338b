/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/**
 * Keeps the four transform components apart: translation, orientation (a unit quaternion),
 * scale and a generic matrix.
 */
public abstract class Transformable extends Object3D {
	private float tx, ty, tz;
	private float sx = 1, sy = 1, sz = 1;
	private float qx, qy, qz, qw = 1;
	private final Transform matrix = new Transform();

	Transformable() {
	}

	Transformable(Transformable from) {
		super(from);
		tx = from.tx;
		ty = from.ty;
		tz = from.tz;
		sx = from.sx;
		sy = from.sy;
		sz = from.sz;
		qx = from.qx;
		qy = from.qy;
		qz = from.qz;
		qw = from.qw;
		matrix.set(from.matrix);
	}

	public void setTranslation(float x, float y, float z) {
		tx = x;
		ty = y;
		tz = z;
	}

	public void translate(float x, float y, float z) {
		tx += x;
		ty += y;
		tz += z;
	}

	public void getTranslation(float[] xyz) {
		check(xyz, 3);
		xyz[0] = tx;
		xyz[1] = ty;
		xyz[2] = tz;
	}

	public void setScale(float x, float y, float z) {
		sx = x;
		sy = y;
		sz = z;
	}

	public void scale(float x, float y, float z) {
		sx *= x;
		sy *= y;
		sz *= z;
	}

	/** Angle in degrees. A zero axis is allowed only with a zero angle. */
	public void setOrientation(float angle, float ax, float ay, float az) {
		float[] q = quaternion(angle, ax, ay, az);
		qx = q[0];
		qy = q[1];
		qz = q[2];
		qw = q[3];
	}

	/** Multiplies the orientation from the right by the given rotation. */
	public void postRotate(float angle, float ax, float ay, float az) {
		float[] r = quaternion(angle, ax, ay, az);
		float w = qw * r[3] - qx * r[0] - qy * r[1] - qz * r[2];
		float x = qw * r[0] + qx * r[3] + qy * r[2] - qz * r[1];
		float y = qw * r[1] - qx * r[2] + qy * r[3] + qz * r[0];
		float z = qw * r[2] + qx * r[1] - qy * r[0] + qz * r[3];
		float len = (float) Math.sqrt(w * w + x * x + y * y + z * z);
		qx = x / len;
		qy = y / len;
		qz = z / len;
		qw = w / len;
	}

	/** Copies the generic matrix component in; null sets it to identity. */
	public void setTransform(Transform transform) {
		if (transform == null)
			matrix.setIdentity();
		else
			matrix.set(transform);
	}

	/** Copies the generic matrix component out. */
	public void getTransform(Transform transform) {
		if (transform == null)
			throw new NullPointerException();
		transform.set(matrix);
	}

	private static float[] quaternion(float angle, float ax, float ay, float az) {
		if (angle == 0)
			return new float[] { 0, 0, 0, 1 };
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (len == 0)
			throw new IllegalArgumentException("zero rotation axis with a nonzero angle");
		double half = Math.toRadians(angle) / 2;
		float s = (float) Math.sin(half) / len;
		return new float[] { ax * s, ay * s, az * s, (float) Math.cos(half) };
	}

	private static void check(float[] a, int n) {
		if (a == null)
			throw new NullPointerException();
		if (a.length < n)
			throw new IllegalArgumentException("array length < " + n);
	}
}
