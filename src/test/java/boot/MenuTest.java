package boot;

import static boot.Game.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One run of the game from its first start: the menus, the saved store, the texts, the integrity close. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void start() throws InterruptedException {
		Game.start();
	}

	@Test
	public void a_firstRunSavesLanguageAndSilence() throws InterruptedException {
		assertEquals(Menu.FIRST, Menu.curSet);
		press(UP, FIRE); // English is preselected; up picks Deutsch
		assertEquals(Menu.DIALOG, Menu.curSet);
		press(SOFT_R); // no sound
		assertEquals(Menu.MAIN, Menu.curSet);
		assertTrue(DevKit.hasRS(CarCanvas.GAME_STORE));
		DevKit.curLang = 1;
		Menu.sndLev = 7;
		DevKit.loadGame();
		alive();
		assertEquals(0, DevKit.curLang);
		assertEquals(0, Menu.sndLev);
	}

	@Test
	public void b_settingsChangeAtOnceAndAreSaved() throws InterruptedException {
		press(DOWN, FIRE);
		assertEquals(Menu.SETTINGS, Menu.curSet);
		press(LEFT); // sound stays at its floor 0
		assertEquals(0, Menu.sndLev);
		press(FIRE, DOWN, FIRE, DOWN, LEFT, DOWN, FIRE); // sound 1, vibration off, difficulty wraps to 2, next language
		Menu.sndLev = 0;
		Menu.vibra = true;
		CarCanvas.difficulty = 0;
		DevKit.curLang = 0;
		DevKit.loadGame();
		alive();
		assertEquals(1, Menu.sndLev);
		assertFalse(Menu.vibra);
		assertEquals(2, CarCanvas.difficulty);
		assertEquals(1, DevKit.curLang);
		press(SOFT_R);
		assertEquals(Menu.MAIN, Menu.curSet);
	}

	@Test
	public void c_helpAndOrderShowTheirTexts() throws InterruptedException {
		press(DOWN, DOWN, DOWN, FIRE);
		assertEquals(Menu.TEXT, Menu.curSet);
		assertArrayEquals(DevKit.textByIndex(Txt.T_DIALOG_HELP), DevKit.mTextMessage);
		press(SOFT_R, UP, UP, FIRE); // up wraps from Game to Exit, then Order
		assertEquals(Menu.TEXT, Menu.curSet);
		assertArrayEquals(DevKit.textByIndex(Txt.T_IF_WITHOUT_JAD), DevKit.mTextMessage); // game.jad has no Code/Number
		press(SOFT_R);
		assertEquals(Menu.MAIN, Menu.curSet);
	}

	@Test
	public void d_everyTextOfBothLanguagesIsDrawable() {
		assertEquals(2, Menu.langCnt);
		String[] names = { "Deutsch", "English" };
		int lang = DevKit.curLang;
		try {
			for (DevKit.curLang = 0; DevKit.curLang < 2; DevKit.curLang++) {
				assertEquals(names[DevKit.curLang], DevKit.byteToString(DevKit.textByIndex(Txt.T_LANGUAGE)));
				for (int i = 0; i <= Txt.T_MACH_HIDE4; i++) {
					if (i == Txt.T_DIALOG_ORDER)
						continue; // needs the JAD's Code, Number and Payment-Text
					byte[] t = DevKit.textByIndex(i);
					assertFalse("text " + i, DevKit.byteToString(t).trim().isEmpty());
					for (byte b : t)
						assertTrue("text " + i, b == -1 || b == -2 || b >= 0 && b < DevKit._FontW.length);
				}
			}
		} finally {
			DevKit.curLang = lang;
		}
	}

	@Test
	public void e_longTextIsLaidOut() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 150; i++)
			text.append("line\n");
		short[] starts = DevKit.parseText(DevKit.stringToByte(text.toString()), CarCanvas.W);
		assertEquals(152, starts.length); // 150 lines, the empty last one and the end
		assertEquals(745, starts[149]);
	}

	@Test
	public void z_integrityCloseSavesAndEnds() throws InterruptedException {
		assertNotEquals("the close is scheduled without /sf", -1, DevKit.toClose);
		Menu.name = "closer";
		alive();
		DevKit.toClose = System.currentTimeMillis() - 1;
		assertTrue(waitFor(() -> !CarCanvas.bRun, 3000));
		Menu.name = "";
		DevKit.loadGame();
		assertEquals("closer", Menu.name);
	}
}
