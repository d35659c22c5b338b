/*
 * Runs the menu as a state machine keyed by curSet. Each update call first applies pause changes
 * to the sound and checks the DevKit.toClose deadline. It then moves the selection with UP/DOWN,
 * consumes the keys it reads and acts for the current screen, while renderMenu draws whatever
 * curSet names. setNextState enters a screen and resets the selection and title. The TEXT, DIALOG
 * and WAIT screens mostly return to backSet. Online actions go through ResSender: request switches
 * to WAIT, update polls there, and answer parses the reply and may chain a further request.
 */
package boot;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu screens. curSet is the screen shown; update() reads CarCanvas.keys and clears each key
 * it uses, renderMenu() draws the screen.
 */
public class Menu {

	/**
	 * These screen codes drive count, item, update and renderMenu. Only MAIN, LEVEL, SETTINGS,
	 * ONLINE, TABLES and FIRST have selectable rows.
	 */
	public static final int MAIN = 0, LEVEL = 1, CAR = 2, SETTINGS = 3, TEXT = 4, DIALOG = 5,
			ONLINE = 6, TABLES = 7, FIRST = 8, RESULT = 9, WAIT = 10;

	/**
	 * The game starts on the language screen.
	 */
	public static int curSet = FIRST;
	/**
	 * pause is the requested state and paused the last applied one, so update calls Snd.pause or
	 * Snd.resume only when the two differ.
	 */
	public static boolean pause = false;
	private static boolean paused = false;
	public static Image[] menuImages = new Image[10];

	/**
	 * The sound level runs from 0 to 10, and the settings screen keeps it in that range.
	 */
	public static int sndLev = 10;
	public static boolean vibra = true;
	public static String name = "", phone = "", pass = "", key = "", errText = "";
	public static boolean logined = false, registered = false, sended = false;
	public static int curTable = 0;
	/**
	 * These are parallel arrays filled by the table-list answer. actTableID stays null until the
	 * first list arrives, and answer checks that when a score is sent.
	 */
	public static String[] actTableID;
	private static byte[][] tableNames;
	public static int langCnt = 0;

	/**
	 * This is the highlighted row; on the CAR screen it is the machine index 0-4.
	 */
	private static int sel = 0;
	private static int title = -1;
	private static int question = -1;
	private static int backSet = MAIN;
	/**
	 * Set once the intro sound has started, so returning to MAIN does not restart it. startRace
	 * clears it.
	 */
	private static boolean introOn = false;
	/**
	 * Stays true while a score send runs through its chain of requests: key, then table list if
	 * needed, then post. A failed transaction or an error code clears it.
	 */
	private static boolean sending = false;

	private static final int[] MAIN_ITEMS = { Txt.T_MENU_GAME, Txt.T_MENU_SETTINGS, Txt.T_MENU_COMMUN,
			Txt.T_MENU_HELP, Txt.T_MENU_ABOUT, Txt.T_MENU_MORE, Txt.T_MENU_ORDER, Txt.T_MENU_EXIT };
	private static final int[] SETTINGS_ITEMS = { Txt.T_OPTION_SOUND, Txt.T_OPTION_VIBRA,
			Txt.T_OPTION_DIFFICULTY, Txt.T_OPTION_LANGUAGE };
	private static final int[] ONLINE_ITEMS = { Txt.T_USER_LOGIN, Txt.T_USER_PHONE, Txt.T_USER_PASS,
			Txt.T_COM_REGISTR, Txt.T_COM_LOG_IN, Txt.T_COM_TABLE, Txt.T_COM_SEND };
	private static final int[] ONLINE_LABELS = { Txt.T_NAME, Txt.T_NUMBER, Txt.T_PASSWORD };

	/**
	 * If any image fails to load, the stack trace is printed and the images after it stay null.
	 */
	public static final void loadMenuImg() {
		DevKit.loadTexts("t");
		DevKit.loadFonts("f");
		try {
			DevKit._FontImg = Image.createImage("/f.png");
			for (int i = 0; i < menuImages.length; i++)
				menuImages[i] = Image.createImage("/m" + i + ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void setNextState(int n) {
		curSet = n;
		sel = 0;
		title = -1;
		if (n == MAIN) {
			if (!introOn)
				Snd.play(0);
			introOn = true;
		} else if (n == LEVEL) {
			title = Txt.T_MENU_GAME;
			// The last open level is preselected.
			sel = levels() - 1;
		} else if (n == CAR) {
			// A race left paused is dropped: the car screen rebuilds the world.
			OurCar.pause = false;
			All3D.loadCarSelect();
			setMachine(0);
			title = Txt.T_MENU_GAME;
		} else if (n == FIRST) {
			// The current language is preselected.
			sel = DevKit.curLang;
		} else if (n == SETTINGS) {
			title = Txt.T_MENU_SETTINGS;
		} else if (n == ONLINE || n == TABLES) {
			title = Txt.T_MENU_COMMUN;
		}
	}

	/**
	 * title and backSet must be set after setNextState, which resets title to -1. The text is
	 * pre-wrapped to 9/10 of the screen width for renderParseText.
	 */
	private static final void showText(int titleId, byte[] text, int back) {
		setNextState(TEXT);
		title = titleId;
		backSet = back;
		DevKit.mTextMessage = text;
		DevKit.mTextPars = DevKit.parseText(text, CarCanvas.W * 9 / 10);
	}

	/**
	 * question is set after setNextState for the same reason; update's DIALOG case switches on it.
	 */
	private static final void ask(int text, int back) {
		setNextState(DIALOG);
		question = text;
		backSet = back;
	}

	private static final void request(int action) {
		// curSet is set directly, not through setNextState, so sel and title survive the wait and
		// the list returns to the same row.
		curSet = WAIT;
		ResSender.getServerResponse(action);
	}

	/** Draws a text wrapped to 9/10 of the screen, centred in rect. */
	private static final void drawLines(Graphics g, byte[] t, int[] rect) {
		DevKit.renderParseText(g, t, DevKit.parseText(t, CarCanvas.W * 9 / 10), 0, rect, 1, 0, 0);
	}

	/**
	 * Clearing the flag makes one press act once, even across several frames.
	 */
	private static final boolean key(int k) {
		if (CarCanvas.keys[k]) {
			CarCanvas.keys[k] = false;
			return true;
		}
		return false;
	}

	private static final int levels() {
		// Two levels more than completed are open, capped at 12. For example, levelComplete 0
		// opens levels 1 and 2.
		return CarCanvas.cheatAlban ? 12 : DevKit.min(OurCar.levelComplete + 2, 12);
	}

	private static final boolean opened(int machine) {
		// Each machine has one bit in OurCar.openedCar; the cheat opens all of them.
		return CarCanvas.cheatAlban || (OurCar.openedCar & (1 << machine)) != 0;
	}

	private static final void setMachine(int m) {
		sel = m;
		// The texture index is one above the machine index, and carApp[1] shows it on the
		// selection screen.
		OurCar.texture = m + 1;
		All3D.carApp[1].setTexture(0, All3D.carTex[m + 1]);
	}

	private static final int count() {
		switch (curSet) {
		case MAIN:
			// A race left paused adds a Continue row at the top.
			return MAIN_ITEMS.length + (OurCar.pause ? 1 : 0);
		case LEVEL:
			return levels();
		case SETTINGS:
			return SETTINGS_ITEMS.length;
		case ONLINE:
			return ONLINE_ITEMS.length;
		case TABLES:
			// This is only reached after a table-list answer, which fills actTableID before
			// entering TABLES.
			return actTableID.length;
		case FIRST:
			return langCnt;
		}
		return 0;
	}

	private static final int item(int i) {
		if (curSet == MAIN)
			return OurCar.pause ? (i == 0 ? Txt.T_MENU_CONTINUE : MAIN_ITEMS[i - 1]) : MAIN_ITEMS[i];
		return curSet == SETTINGS ? SETTINGS_ITEMS[i] : ONLINE_ITEMS[i];
	}

	private static final void exit() {
		DevKit.saveGame();
		CarCanvas.bRun = false;
	}

	private static final void startRace() {
		Snd.stopLast();
		introOn = false;
		CarCanvas.createGame(CarCanvas.curMission / 4, OurCar.texture);
		CarCanvas.curState = CarCanvas.STATE_GAME;
	}

	private static final void send() {
		// A score of 0 is not sent. The refusal text returns to whatever backSet the caller set.
		if (OurCar.totalScore == 0) {
			showText(Txt.T_COM_SEND, DevKit.textByIndex(Txt.T_MESS_0_POINTS), backSet);
			return;
		}
		sending = true;
		request(ResSender.ACT_GET_KEY);
	}

	public static final void update() {
		if (pause != paused) {
			paused = pause;
			if (pause)
				Snd.pause();
			else
				Snd.resume();
		}
		// toClose is a time in milliseconds, or -1 for none. Once it has passed, the game saves
		// and stops.
		if (DevKit.toClose != -1 && System.currentTimeMillis() > DevKit.toClose)
			exit();
		int n = count();
		if (n > 0) {
			// Moving up from row 0 wraps to the last row. For example, with n = 8 it goes to 7.
			if (key(CarCanvas.UP))
				sel = (sel + n - 1) % n;
			if (key(CarCanvas.DOWN))
				sel = (sel + 1) % n;
		}
		boolean left = key(CarCanvas.LEFT), right = key(CarCanvas.RIGHT);
		// The non-short-circuit | consumes both keys even when FIRE is already set.
		boolean ok = key(CarCanvas.FIRE) | key(CarCanvas.SOFT_L);
		boolean back = key(CarCanvas.SOFT_R);
		switch (curSet) {
		case FIRST:
			if (ok) {
				DevKit.curLang = sel;
				ask(Txt.T_DIALOG_SOUND, FIRST);
			}
			break;
		case MAIN:
			if (ok) {
				switch (item(sel)) {
				case Txt.T_MENU_CONTINUE:
					OurCar.pause = false;
					OurCar.time = 0;
					CarCanvas.curState = CarCanvas.STATE_GAME;
					break;
				case Txt.T_MENU_GAME:
					setNextState(LEVEL);
					break;
				case Txt.T_MENU_SETTINGS:
					setNextState(SETTINGS);
					break;
				case Txt.T_MENU_COMMUN:
					setNextState(ONLINE);
					break;
				case Txt.T_MENU_HELP:
					showText(Txt.T_MENU_HELP, DevKit.textByIndex(Txt.T_DIALOG_HELP), MAIN);
					break;
				case Txt.T_MENU_ABOUT:
					showText(Txt.T_MENU_ABOUT, DevKit.textByIndex(Txt.T_DIALOG_ABOUT), MAIN);
					break;
				case Txt.T_MENU_ORDER:
					boolean jad = CarM.instance.getAppProperty("Code") != null
							&& CarM.instance.getAppProperty("Number") != null
							&& CarM.instance.getAppProperty("Payment-Text") != null;
					showText(Txt.T_MENU_ORDER, DevKit.textByIndex(jad ? Txt.T_DIALOG_ORDER : Txt.T_IF_WITHOUT_JAD), MAIN);
					break;
				case Txt.T_MENU_MORE:
					ask(Txt.T_MESS_URL_GO, MAIN);
					break;
				case Txt.T_MENU_EXIT:
					ask(Txt.T_DIALOG_EXIT, MAIN);
					break;
				}
			}
			break;
		case LEVEL:
			if (ok) {
				CarCanvas.curMission = sel;
				setNextState(CAR);
			} else if (back)
				setNextState(MAIN);
			break;
		case CAR:
			if (left || right)
				setMachine((sel + (left ? 4 : 1)) % 5);
			else if (ok && opened(sel))
				startRace();
			else if (back)
				setNextState(LEVEL);
			break;
		case SETTINGS:
			if (ok || left || right) {
				// d is -1 for left and +1 for both right and ok, so ok steps forward like right.
				int d = left ? -1 : 1;
				switch (item(sel)) {
				case Txt.T_OPTION_SOUND:
					int was = sndLev;
					// ok cycles 10 back to 0, while left/right clamp to 0..10. A level raised from
					// 0 restarts the sound.
					sndLev = ok ? (sndLev + 1) % 11 : DevKit.max(0, DevKit.min(10, sndLev + d));
					Snd.changeLevel();
					if (was == 0 && sndLev > 0)
						Snd.play(0);
					break;
				case Txt.T_OPTION_VIBRA:
					vibra = !vibra;
					Snd.playVibra();
					break;
				case Txt.T_OPTION_DIFFICULTY:
					// Adding 3 keeps the value non-negative. For example, left from 0 gives (0 + 3
					// - 1) % 3 = 2.
					CarCanvas.difficulty = (CarCanvas.difficulty + 3 + d) % 3;
					break;
				case Txt.T_OPTION_LANGUAGE:
					DevKit.curLang = (DevKit.curLang + langCnt + d) % langCnt;
					break;
				}
				// Every change is saved at once.
				DevKit.saveGame();
			} else if (back)
				setNextState(MAIN);
			break;
		case TEXT:
			if (ok || back)
				setNextState(backSet);
			break;
		case DIALOG:
			if (ok || back) {
				switch (question) {
				case Txt.T_DIALOG_SOUND:
					// Yes keeps any existing level but at least 1, and no silences the sound.
					sndLev = ok ? DevKit.max(sndLev, 1) : 0;
					Snd.changeLevel();
					DevKit.saveGame();
					setNextState(MAIN);
					// Returning here skips the setNextState(backSet) below; the sound dialog
					// always goes to MAIN.
					return;
				case Txt.T_DIALOG_EXIT:
					if (ok) {
						exit();
						return;
					}
					break;
				case Txt.T_MESS_URL_GO:
					if (ok) {
						try {
							CarM.instance.platformRequest(CarM.url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				setNextState(backSet);
			}
			break;
		case RESULT:
			if (ok) {
				// Missions from 12 up ask to send the score once before the next race, and after
				// that restart from mission 0.
				if (CarCanvas.curMission >= 12 && !sended) {
					backSet = RESULT;
					send();
				} else {
					if (CarCanvas.curMission >= 12)
						CarCanvas.curMission = 0;
					startRace();
				}
			} else if (back)
				setNextState(MAIN);
			break;
		case ONLINE:
			if (ok) {
				int it = item(sel);
				// Rows 0-2 are the text fields; their index selects both the label and the value
				// to edit.
				if (sel < 3) {
					String[] val = { name, phone, pass };
					TxtInput.initInput(DevKit.byteToString(DevKit.textByIndex(ONLINE_LABELS[sel])), val[sel], sel);
				} else if (it == Txt.T_COM_SEND) {
					backSet = ONLINE;
					send();
				} else {
					// With sending false, a table-list answer opens TABLES instead of posting a
					// score.
					sending = false;
					backSet = ONLINE;
					request(it == Txt.T_COM_REGISTR ? ResSender.ACT_REGISTER
							: it == Txt.T_COM_LOG_IN ? ResSender.ACT_LOGIN : ResSender.ACT_GET_TABLE_LIST);
				}
			} else if (back)
				setNextState(MAIN);
			break;
		case TABLES:
			if (ok) {
				curTable = sel;
				request(ResSender.ACT_GET_SCORE);
			} else if (back)
				setNextState(ONLINE);
			break;
		case WAIT:
			// While waitResponse holds, keys have no effect and a ready response is handled. Once
			// it no longer holds, ok or back leave to backSet.
			if (ResSender.waitResponse()) {
				if (ResSender.isResponse()) {
					ResSender.responseOk();
					if (ResSender.isOkTransaction())
						answer(ResSender.getAction(), ResSender.getResponse());
					else
						sending = false;
				}
			} else if (ok || back)
				setNextState(backSet);
			break;
		}
	}

	/**
	 * An answer's first line is its code, ResSender.ERR_OK for a good one, then its text. An error
	 * stays on the waiting screen, which then shows errText.
	 */
	private static final void answer(int action, String response) {
		// For example, "5\nabc" gives code 5 and text "abc". A reply with no newline is taken
		// entirely as the code, with empty text.
		int nl = response.indexOf('\n');
		String text = nl < 0 ? "" : response.substring(nl + 1);
		int code;
		try {
			code = Integer.parseInt((nl < 0 ? response : response.substring(0, nl)).trim());
		} catch (Exception e) {
			code = -1;
			text = response;
		}
		// On an error code, curSet stays WAIT so the waiting screen shows errText, and clearing
		// sending stops any send chain.
		if (code != ResSender.ERR_OK) {
			errText = text;
			sending = false;
			return;
		}
		switch (action) {
		case ResSender.ACT_REGISTER:
			registered = true;
			DevKit.saveGame();
			break;
		case ResSender.ACT_LOGIN:
			logined = true;
			DevKit.saveGame();
			break;
		case ResSender.ACT_GET_KEY:
			key = text.trim();
			// The score post needs a table list, so the first send fetches the list first.
			request(actTableID == null ? ResSender.ACT_GET_TABLE_LIST : ResSender.ACT_POST_SCORE);
			return;
		case ResSender.ACT_GET_TABLE_LIST:
			String[] lines = lines(text);
			actTableID = new String[lines.length];
			tableNames = new byte[lines.length][];
			for (int i = 0; i < lines.length; i++) {
				// Each line is "id name". A line without a space is used whole for both.
				int sp = lines[i].indexOf(' ');
				actTableID[i] = sp < 0 ? lines[i] : lines[i].substring(0, sp);
				tableNames[i] = DevKit.stringToByte(sp < 0 ? lines[i] : lines[i].substring(sp + 1));
			}
			curTable = 0;
			// During a send, the list only prepares the post; otherwise the list is shown.
			if (sending)
				request(ResSender.ACT_POST_SCORE);
			else
				setNextState(TABLES);
			return;
		case ResSender.ACT_POST_SCORE:
			sended = true;
			sending = false;
			break;
		}
		// Register, login and post answers show the server's text, and closing it returns to
		// backSet.
		showText(Txt.T_MENU_COMMUN, DevKit.stringToByte(text.trim()), backSet);
	}

	/**
	 * Splits on '\n' and trims each line. Zero-length lines are skipped, while lines of only
	 * spaces become empty strings. For example, "1 A\n\n2 B\n" gives ["1 A", "2 B"].
	 */
	private static final String[] lines(String text) {
		String[] res = new String[0];
		int from = 0;
		while (from < text.length()) {
			int nl = text.indexOf('\n', from);
			if (nl < 0)
				nl = text.length();
			if (nl > from) {
				String[] r = new String[res.length + 1];
				System.arraycopy(res, 0, r, 0, res.length);
				r[res.length] = text.substring(from, nl).trim();
				res = r;
			}
			from = nl + 1;
		}
		return res;
	}

	public static final void renderMenu(Graphics g) {
		final int W = CarCanvas.W, H = CarCanvas.H, th = DevKit.textHeight();
		final int[] rc = { 0, 0, W, H };
		g.setClip(0, 0, W, H);
		g.setColor(0x202838);
		g.fillRect(0, 0, W, H);
		// The background is filled and menuImages[1] is drawn first, so every screen draws over
		// them.
		g.drawImage(menuImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
		if (curSet == MAIN)
			g.drawImage(menuImages[5], W / 2, 4, Graphics.TOP | Graphics.HCENTER);
		else if (title != -1)
			DevKit.renderText(g, title, W / 2, 4, DevKit.AA_CT, rc);
		// These are soft-key label ids for the bottom corners; -1 hides a label.
		int left = Txt.T_BUTTON_SELECT, right = Txt.T_BUTTON_BACK;
		int[] area = { 4, th * 2, W - 4, H - th * 2 };
		switch (curSet) {
		case CAR:
			All3D.draw3D(g);
			// The clip is reset after the 3D view, before the texts are drawn over it.
			g.setClip(0, 0, W, H);
			DevKit.renderText(g, Txt.T_MACH1 + sel, W / 2, H - th * 4, DevKit.AA_CT, rc);
			g.drawImage(menuImages[2], 4, H - th * 4, Graphics.TOP | Graphics.LEFT);
			g.drawImage(menuImages[3], W - 4, H - th * 4, Graphics.TOP | Graphics.RIGHT);
			if (!opened(sel)) {
				g.drawImage(menuImages[4], W / 2, H - th * 3, Graphics.TOP | Graphics.HCENTER);
				drawLines(g, DevKit.textByIndex(Txt.T_MACH_HIDE1 + sel - 1), new int[] { 4, H - th * 3, W - 4, H - th });
			}
			break;
		case TEXT:
		case RESULT:
			left = curSet == RESULT ? Txt.T_BUTTON_YES : -1;
			// The returned scroll position is kept, so the text stays scrolled between frames.
			DevKit.iScrollPos = DevKit.renderParseText(g, DevKit.mTextMessage, DevKit.mTextPars,
					DevKit.iScrollPos, area, 1, 0, 0);
			// UP and DOWN are cleared here because update does not consume them on these screens,
			// where count() is 0.
			CarCanvas.keys[CarCanvas.UP] = CarCanvas.keys[CarCanvas.DOWN] = false;
			break;
		case DIALOG:
			left = Txt.T_BUTTON_YES;
			right = Txt.T_BUTTON_NO;
			drawLines(g, DevKit.textByIndex(question), area);
			break;
		case WAIT:
			left = -1;
			drawLines(g, DevKit.textByIndex(ResSender.waitResponse() || !ResSender.isOkTransaction()
					? Txt.T_SERV_ANSW : Txt.T_SERV_ERR), area);
			break;
		default:
			int n = count(), lh = th + 4;
			// Only as many rows as fit are drawn, in a window that follows sel. For example, with
			// n = 12, 5 fitting rows and sel = 11, first = max(0, min(9, 7)) = 7, so rows 7-11 are
			// drawn.
			int rows = DevKit.min(n, (area[3] - area[1]) / lh);
			int first = DevKit.max(0, DevKit.min(sel - rows / 2, n - rows));
			int y = (area[1] + area[3] - rows * lh) / 2;
			if (curSet == MAIN || curSet == FIRST)
				right = -1;
			for (int i = first; i < first + rows; i++, y += lh) {
				byte[] label;
				// A null label makes the loop below draw T_LANGUAGE in language i, so each row
				// names its own language.
				if (curSet == FIRST)
					label = null;
				else if (curSet == LEVEL)
					label = DevKit.concatTexts(DevKit.textByIndex(Txt.T_LEVEL), DevKit.numToByte(i + 1), (byte) -1);
				else if (curSet == TABLES)
					label = tableNames[i];
				else if (curSet == ONLINE && i < 3)
					label = DevKit.concatTexts(ONLINE_LABELS[i], item(i), (byte) 0);
				else if (curSet == SETTINGS && item(i) == Txt.T_OPTION_DIFFICULTY)
					label = DevKit.concatTexts(item(i), Txt.T_DIFFICULTY_EASY + CarCanvas.difficulty, (byte) -1);
				else if (curSet == SETTINGS && item(i) == Txt.T_OPTION_LANGUAGE)
					label = DevKit.concatTexts(item(i), Txt.T_LANGUAGE, (byte) -1);
				else
					label = DevKit.textByIndex(item(i));
				// The highlight is drawn before the label so the text sits on top of it.
				if (i == sel) {
					g.setClip(0, 0, W, H);
					g.setColor(0x4868a8);
					g.fillRect(4, y - 2, W - 8, lh);
				}
				if (label != null)
					DevKit.renderText(g, label, W / 2, y, DevKit.AA_CT, rc, 0);
				else
					DevKit.renderText(g, Txt.T_LANGUAGE, W / 2, y, DevKit.AA_CT, rc, i);
			}
		}
		// The clip is reset because the screen drawing above may have narrowed it.
		g.setClip(0, 0, W, H);
		if (left != -1)
			DevKit.renderText(g, left, 2, H, DevKit.AA_LB, rc);
		if (right != -1)
			DevKit.renderText(g, right, W - 2, H, DevKit.AA_RB, rc);
	}
}
