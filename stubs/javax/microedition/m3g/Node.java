/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

/** A scene graph node: a parent link and the rendering enable flag. */
public abstract class Node extends Transformable {
	Group parent;
	private boolean renderingEnabled = true;

	Node() {
	}

	/** The copy has no parent. */
	Node(Node from) {
		super(from);
		renderingEnabled = from.renderingEnabled;
	}

	public Node getParent() {
		return parent;
	}

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}

}
