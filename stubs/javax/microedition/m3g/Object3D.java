/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** Base of all scene objects: a user ID, find and duplicate. */
public abstract class Object3D {
	private int userID;

	Object3D() {
	}

	/** Copy constructor used by duplicate(). */
	Object3D(Object3D from) {
		userID = from.userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	/** Returns this object or an object it references (directly or not) with the given user ID, else null. */
	public Object3D find(int userID) {
		if (this.userID == userID)
			return this;
		return findInReferences(userID);
	}

	/** Searches the objects this one references; overridden by classes that hold references. */
	Object3D findInReferences(int userID) {
		return null;
	}

	static Object3D findIn(Object3D o, int userID) {
		return o == null ? null : o.find(userID);
	}

	/** Returns a copy of this object. Referenced components are shared, except that a Group copies its children. */
	public final Object3D duplicate() {
		return duplicateObject();
	}

	abstract Object3D duplicateObject();
}
