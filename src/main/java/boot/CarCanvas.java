/*
 * Runs the whole game on one canvas. The constructor starts a thread that loads menu images, a
 * saved game if its record store exists, and sounds. That thread then shows three logo images,
 * sets `loaded` and repaints in a loop. `paint` branches on `curState`: the menu updates and
 * renders itself, while the game steps car, road and opponents before drawing the 3D view,
 * optional snow and the speed display. Until `loaded` is set, `paint` draws the logos or a loading
 * bar. Key and pointer handlers write the shared static `keys` array. `createGame` rebuilds the
 * world and reports progress through `progressUp`, which forces a synchronous repaint.
 */
package boot;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CarCanvas extends Canvas implements Runnable {

	public static String[] snd = { "intro", "win", "loose", "boom", "chpoint" };
	public static int[] sndRep = { 10, 1, 1, 1, 1 };
	public static boolean isNight = false;
	public static Image imLogo;

	public static int logo = 0;

	// Rec Store names
	public static final String GAME_STORE = "LR3DG";
	public static final String OPT_STORE = "LR3DO";

	public static CarCanvas instance;
	public static final int STATE_GAME = 1;
	public static final int STATE_MENU = 0;

	public static int curState = STATE_MENU;
	public static int W, H;

	public static String log = "doit JJJ ";
	public static int curPlane = 0;
	public static boolean loaded = false;

	public static long timeLogo = 0;

	/**
	 * Spaces 12 checkpoints evenly at avS = top speed * 28 * (i+1)^2 / (i+2)^2, computed in float
	 * and then cut to int. For example, a last `speedMAX` of 10 and mission 0 give 280 * 1/4 = 70,
	 * so the checkpoints are 0, 70, ..., 770. Later missions push the factor toward 1. The
	 * distance starts at the first checkpoint, which is 0.
	 */
	private final static void setDistance(int i) {
		OurCar.distCheck = new int[12];
		int avS = (int) (OurCar.speedMAX[OurCar.speedMAX.length - 1] * 28f
				* (i + 1) * (i + 1) / (i + 2) / (i + 2));
		for (int j = 0; j < OurCar.distCheck.length; j++) {
			OurCar.distCheck[j] = avS * j;
		}
		OurCar.distance = OurCar.distCheck[0];
	}

	private boolean isSnow = false;

	protected final void paint(Graphics g) {
		if (loaded) {
			switch (curState) {
			case STATE_MENU:
				Menu.update();
				Menu.renderMenu(g);
				break;
			case STATE_GAME:
				update();
				All3D.draw3D(g);
				if (isSnow) {
					Snow.update();
					Snow.draw_back(g);
					Snow.draw_front(g);
				}
				OurCar.drawSpeed(g);
				break;
			}
		} else {
			try {
				// Logos 0 and 1 are centred on white. Logo 2 sits at the top on black. From 3 on,
				// a white bar is drawn on black, (W-20)*loadProgress/loadProgressMax wide. For
				// example, W=176 at 5 of 10 gives a 78 px bar.
				int c = 0xffffff;
				if (logo >= 2)
					c = 0;
				g.setColor(c);
				g.setClip(0, 0, W, H);
				g.fillRect(0, 0, W, H);

				if (logo < 2) {
					if (imLogo != null)
						g.drawImage(imLogo, W / 2, H / 2, Graphics.HCENTER
								| Graphics.VCENTER);

				} else if (logo == 2) {
					if (imLogo != null)
						g.drawImage(imLogo, W / 2, 0, Graphics.HCENTER
								| Graphics.TOP);
				} else {
					g.setColor(0xffffff);
					g.fillRect(10, H - 30, (W - 20) * loadProgress
							/ loadProgressMax, 20);
					try {
						DevKit.renderText(g, Txt.T_LOADING,
								W / 2, H / 2, DevKit.AA_CC, OurCar.RC);
						DevKit.renderText(g,
								DevKit.numToByte(loadProgress), W / 2,
								H / 2 + 20, DevKit.AA_CC, OurCar.RC, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean bRun = true;

	public static int loadProgress = 0;
	public static int loadProgressMax = 10;

	public static int errInd = 0;

	/**
	 * Runs on its own thread. It loads everything first and only then sets `loaded`, so `paint`
	 * never touches menu or game objects before they exist.
	 */
	public final void run() {
		try {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			Menu.loadMenuImg();
			int nextSt = Menu.MAIN;
			if (DevKit.hasRS(GAME_STORE)) {
				DevKit.loadGame();
				new Snd();
				Snd.init(snd, sndRep);

				nextSt = Menu.MAIN;
			} else {
				new Snd();
				Snd.init(snd, sndRep);
				// With no saved game store, the menu opens at FIRST instead of MAIN. The key
				// sequences in keyPressed are only watched in menu set FIRST.
				nextSt = Menu.FIRST;
			}
			// Screen size is read after the sleep and loading, and it is fixed from then on.
			// Screens narrower than 176 px get a smaller font offset.
			W = getWidth();
			H = getHeight();
			if (W < 176)
				DevKit._FontDx--;
			Snow.init();
			new OurCar();

			try {
				// Each of the three images stays up for 3 s, repainted frame by frame. Afterwards
				// logo is 3, so any later unloaded paint (as during createGame) draws the progress
				// bar.
				for (int i = 0; i < 3; i++) {
					imLogo = Image.createImage("/l" + i + ".png");
					timeLogo = System.currentTimeMillis() + 3000;
					while (timeLogo > System.currentTimeMillis()) {
						repaint();
						serviceRepaints();
					}
					logo++;
				}
				imLogo = null;
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Menu.setNextState(nextSt);
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The menu is throttled to about one frame per 25 ms. In game the loop repaints with no
		// sleep. When `bRun` becomes false, the loop ends and the MIDlet is destroyed.
		while (bRun) {
			repaint();
			serviceRepaints();
			if (curState == STATE_MENU) {
				try {
					Thread.sleep(25);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		CarM.instance.destroyApp(false);
	}

	/**
	 * Setting `instance` before starting the thread lets `createGame` and `progressUp` reach the
	 * canvas.
	 */
	public CarCanvas() {
		instance = this;
		setFullScreenMode(true);
		new Thread(this).start();
	}

	public static boolean bEffect = false;

	public static int iEffectCounter = 0;
	public static boolean[] keys = new boolean[7];
	public static int UP = 0;
	public static int DOWN = 1;
	public static int LEFT = 2;
	public static int RIGHT = 3;
	public static int FIRE = 4;
	public static int SOFT_L = 5;
	public static int SOFT_R = 6;

	/**
	 * Clears the same flags that `keyPressed` sets, matching both the numeric key and the negative
	 * device code for each direction, fire and the two soft keys.
	 */
	public void keyReleased(int k) {
		if (k == KEY_NUM6 || k == -4) {
			keys[RIGHT] = false;
		} else if (k == KEY_NUM4 || k == -3) {
			keys[LEFT] = false;
		} else if (k == KEY_NUM2 || k == -1) {
			keys[UP] = false;
		} else if (k == KEY_NUM8 || k == -2) {
			keys[DOWN] = false;
		} else if (k == KEY_NUM5 || k == -5) {
			keys[FIRE] = false;
		} else if (k == -6) {
			keys[SOFT_L] = false;
		} else if (k == -7) {
			keys[SOFT_R] = false;
		}

	}

	public static int curSet = 0;
	public static int difficulty = 0;
	public static int curMission = 0;

	public static boolean cheatAlban = false;
	public static boolean cheatGO = false;

	public static int cheatAlbanP = 0;
	public static int cheatGOP = 0;
	/**
	 * Each sequence is followed through its own index. A matching key advances the index, and a
	 * mismatch resets it to 0 without counting that key as a new start.
	 */
	public static int[] cheatAlbanA = { KEY_NUM6, KEY_NUM6, KEY_NUM2, KEY_NUM4,
			KEY_NUM6, KEY_NUM6 };
	public static int[] cheatGOA = { KEY_NUM6, KEY_NUM6, KEY_NUM2, KEY_NUM4,
			KEY_NUM6, KEY_NUM6 };

	/**
	 * The sequence tracking runs before normal key mapping, so a key in a sequence still moves the
	 * car or menu as usual.
	 */
	public void keyPressed(int k) {

		if (Menu.curSet == Menu.FIRST) {
			if (k == cheatAlbanA[cheatAlbanP]) {
				cheatAlbanP++;
				if (cheatAlbanP == cheatAlbanA.length) {
					cheatAlbanP = 0;
					cheatAlban = true;
				}
			} else {
				cheatAlbanP = 0;
			}
			if (k == cheatGOA[cheatGOP]) {
				cheatGOP++;
				if (cheatGOP == cheatGOA.length) {
					cheatGOP = 0;
					cheatGO = true;
				}
			} else {
				cheatGOP = 0;
			}
		}
		if (k == KEY_NUM6 || k == -4) {
			keys[RIGHT] = true;
		} else if (k == KEY_NUM4 || k == -3) {
			keys[LEFT] = true;
		} else if (k == KEY_NUM2 || k == -1) {
			keys[UP] = true;
		} else if (k == KEY_NUM8 || k == -2) {
			keys[DOWN] = true;
		} else if (k == KEY_NUM9 || k == KEY_NUM3 || k == KEY_NUM1
				|| k == KEY_POUND) {
			// these keys are ignored
		} else if (k == KEY_NUM7) {
			OurCar.is2d = !OurCar.is2d;
		} else if (k == KEY_NUM5 || k == -5) {
			keys[FIRE] = true;
		} else if (k == -6 || k == -21 || k == 21) {
			// In game, the left soft key leaves to the main menu only while paused. Its flag is
			// cleared so the menu does not see it as still held.
			keys[SOFT_L] = true;
			if (curState == STATE_GAME) {
				if (OurCar.pause) {
					keys[SOFT_L] = false;
					curState = STATE_MENU;
					Menu.setNextState(Menu.MAIN);
				}
			}
		} else if (k == -7 || k == -22 || k == 22) {
			keys[SOFT_R] = true;
			if (curState == STATE_GAME) {
				// The right soft key toggles pause. Pausing is refused while firstTime is set, and
				// resuming zeroes OurCar.time.
				keys[SOFT_R] = false;
				if (OurCar.pause) {
					OurCar.pause = false;
					OurCar.time = 0;
				} else {
					if (!OurCar.firstTime) {
						OurCar.pause = true;
					}
				}

			}
		}

	}

	public static float dx = 0;

	/**
	 * Skipped entirely while paused. The car's step returns the lateral shift `dx`, and road and
	 * opponents apply it in the same frame.
	 */
	private final void update() {
		if (OurCar.pause)
			return;
		dx = OurCar.update();
		Road.update(dx);
		CarManager.update(dx);
	}

	/**
	 * Pauses whichever side is active and stops the sound. `showNotify` only clears `Menu.pause`,
	 * so a game stays paused until the right soft key resumes it.
	 */
	public void hideNotify() {
		if (curState == STATE_GAME)
			OurCar.pause = true;
		else {
			Menu.pause = true;
		}
		Snd.stopLast();
	}

	public void showNotify() {
		Menu.pause = false;
	}

	public static int lastLoaded = -1;

	/**
	 * A full rebuild runs only when the mission differs from `lastLoaded`; replaying the same
	 * mission just resets the opponent cars. Missions 0, 3, 6, ... are always at night. Other
	 * missions, and snow for all of them, depend on `DevKit.rnd(4)` returning 1.
	 */
	public static final void createGame(int set, int tex) {
		if (lastLoaded != curMission) {
			if (curMission % 3 == 0)
				isNight = true;
			else
				isNight = (DevKit.rnd(4) == 1);
			instance.isSnow = (DevKit.rnd(4) == 1);

			// Clearing `loaded` makes `paint` draw the progress bar, because `logo` is already
			// past 2 by then, while the steps below run.
			loaded = false;
			loadProgress = 0;
			loadProgressMax = 10;
			curSet = set;
			All3D.clearWorld();
			progressUp();
			All3D.loadAppearancesTextures(curSet);
			progressUp();
			All3D.makeRoad(curSet);
			progressUp();
			progressUp();
			// opp cars
			All3D.makeOpponentCar();
			progressUp();
			All3D.makeWorld();
			progressUp();
			setDistance(curMission);
			All3D.loadEffects();
		} else {
			for (int i = 0; i < CarManager.carCnt; i++) {
				CarManager.cars[i].resetCar();
			}
		}
		// These resets run on both paths. The race start is set 5 s ahead, and `firstTime` blocks
		// pausing.
		OurCar.dead = true;
		All3D.ourCar.setOrientation(0, 0, 0, 0);
		System.gc();
		OurCar.resetCar();
		OurCar.y = 2;
		OurCar.timeStart = System.currentTimeMillis() + 5000;
		loaded = true;
		OurCar.pause = false;
		OurCar.firstTime = true;
		lastLoaded = curMission;
		OurCar.fpsCnt = 0;
	}

	/**
	 * `createGame` runs on the calling thread, so `serviceRepaints` is needed to get each progress
	 * step onto the screen before the next load step starts.
	 */
	public static final void progressUp() {
		loadProgress++;
		instance.repaint();
		instance.serviceRepaints();
		System.gc();
	}

	public static int lastPressed = -1;

	/**
	 * A new touch first releases the previous touch's key. The bottom strip, 1.5 text heights
	 * tall, acts as the two soft keys and is routed through `keyPressed` to get the pause and menu
	 * logic. In game, the rest of the screen splits into thirds: for W=240, x<80 is left, x>160 is
	 * right, and the middle is fire.
	 */
	public void pointerPressed(int x, int y) {
		if (lastPressed != -1)
			keys[lastPressed] = false;
		if (y > H - DevKit.textHeight() * 3 / 2) {
			if (x < W / 2) {
				keys[SOFT_L] = true;
				lastPressed = SOFT_L;
				keyPressed(-6);// left soft
			} else {
				keys[SOFT_R] = true;
				lastPressed = SOFT_R;
				keyPressed(-7);// right soft
			}
		} else {
			if (curState == STATE_GAME) {
				if (x < W / 3) {
					keys[LEFT] = true;
					lastPressed = LEFT;
				} else if (x > W * 2 / 3) {
					keys[RIGHT] = true;
					lastPressed = RIGHT;
				} else {
					keys[FIRE] = true;
					lastPressed = FIRE;
				}
			}
		}
	}

	protected void pointerReleased(int x, int y) {
		if (lastPressed != -1) {
			keys[lastPressed] = false;
			lastPressed = -1;
		}
	}
}
