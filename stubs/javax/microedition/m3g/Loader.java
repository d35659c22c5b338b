/* Stand-in for M3G (JSR-184) written for this project, not the real renderer: keeps the scene graph, renders nothing but the background clear. */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads this project's placeholder model resources, which are text, not M3G data. Each line that
 * is not blank and does not start with '#' names one node: user ID, class (Mesh or Camera) and,
 * for a Mesh only, a submesh count (default 1). load returns one World holding the
 * nodes as direct children; every submesh of a Mesh gets its own Appearance with its own
 * CompositingMode.
 */
public class Loader {
	private Loader() {
	}

	public static Object3D[] load(String name) throws IOException {
		if (name == null)
			throw new NullPointerException("name is null");
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("resource not found: " + name);
		String text;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			text = new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
		World world = new World();
		String[] lines = text.split("\r\n|\r|\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (i == 0 && line.startsWith("\uFEFF"))
				line = line.substring(1).trim();
			if (line.length() == 0 || line.charAt(0) == '#')
				continue;
			world.addChild(parseNode(line.split("\\s+"), name + ":" + (i + 1)));
		}
		return new Object3D[] { world };
	}

	private static Node parseNode(String[] f, String where) throws IOException {
		if (f.length < 2)
			throw new IOException(where + ": expected user ID and class");
		int id = parseInt(f[0], where);
		String cls = f[1];
		Node node;
		if (cls.equals("Mesh")) {
			if (f.length > 3)
				throw new IOException(where + ": too many fields");
			int submeshes = f.length == 3 ? parseInt(f[2], where) : 1;
			if (submeshes < 1)
				throw new IOException(where + ": submesh count must be at least 1");
			Mesh mesh = new Mesh(submeshes);
			for (int i = 0; i < submeshes; i++) {
				Appearance app = new Appearance();
				app.setCompositingMode(new CompositingMode());
				mesh.setAppearance(i, app);
			}
			node = mesh;
		} else {
			if (f.length > 2)
				throw new IOException(where + ": only a Mesh takes a submesh count");
			if (cls.equals("Camera"))
				node = new Camera();
			else
				throw new IOException(where + ": unsupported class " + cls);
		}
		node.setUserID(id);
		return node;
	}

	private static int parseInt(String s, String where) throws IOException {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new IOException(where + ": not a number: " + s);
		}
	}
}
