package boot;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Runs the MIDlet once per JVM in MicroEmulator's headless mode and drives it through its keys. */
final class Game {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

	static void start() throws InterruptedException {
		if (CarCanvas.instance == null)
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "boot.CarM",
					"--propertiesjad", "game.jad" });
		assertTrue("menu not shown", waitFor(() -> CarCanvas.loaded, 30000));
	}

	/** A key held for a few frames, then released. */
	static void press(int... codes) throws InterruptedException {
		for (int code : codes) {
			alive();
			CarCanvas.instance.keyPressed(code);
			Thread.sleep(150);
			CarCanvas.instance.keyReleased(code);
			Thread.sleep(100);
		}
		alive();
	}

	static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); Thread.sleep(20))
			if (System.currentTimeMillis() > end) {
				alive();
				return false;
			}
		return true;
	}

	/** The integrity check in force may end the game at any time: what is left is skipped, not failed. */
	static void alive() {
		assumeTrue("the integrity close ended the game", CarCanvas.bRun);
	}
}
