/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** A node holding an ordered list of child nodes, each with this Group as parent. */
public class Group extends Node {
	private Node[] children = new Node[4];
	private int count;

	public Group() {
	}

	/** Deep copy: every child is duplicated too. */
	Group(Group from) {
		super(from);
		for (int i = 0; i < from.count; i++)
			addChild((Node) from.children[i].duplicate());
	}

	Object3D duplicateObject() {
		return new Group(this);
	}

	/**
	 * Appends child. Throws NullPointerException for null, IllegalArgumentException if child is a
	 * World, this Group or one of its ancestors, or already has a parent.
	 */
	public void addChild(Node child) {
		if (child == null)
			throw new NullPointerException("child is null");
		if (child instanceof World)
			throw new IllegalArgumentException("a World cannot be a child");
		if (child.parent != null)
			throw new IllegalArgumentException("child already has a parent");
		for (Node n = this; n != null; n = n.parent)
			if (n == child)
				throw new IllegalArgumentException("child is this Group or an ancestor of it");
		if (count == children.length) {
			Node[] grown = new Node[count * 2];
			System.arraycopy(children, 0, grown, 0, count);
			children = grown;
		}
		children[count++] = child;
		child.parent = this;
	}

	/** Removes child; null or a node that is not a child of this Group is ignored. */
	public void removeChild(Node child) {
		if (child == null || child.parent != this)
			return;
		int i = 0;
		while (children[i] != child)
			i++;
		System.arraycopy(children, i + 1, children, i, count - i - 1);
		children[--count] = null;
		child.parent = null;
	}

	public int getChildCount() {
		return count;
	}

	public Node getChild(int index) {
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException("index " + index + ", count " + count);
		return children[index];
	}

	Object3D findInReferences(int userID) {
		for (int i = 0; i < count; i++) {
			Object3D o = children[i].find(userID);
			if (o != null)
				return o;
		}
		return null;
	}
}
