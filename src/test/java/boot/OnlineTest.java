/*
 * Drives the online screen against a local ScoreServer over HTTP. start launches the server,
 * points the JVM's http.proxyHost and http.proxyPort at it so the game's connections reach it,
 * fills the credentials, then walks from the first-start screens to ONLINE. The tests run in name
 * order and share one game session. Each test returns to ONLINE, where setNextState has reset the
 * selection to row 0, so choose can count rows from the top. The last test points the proxy at a
 * closed port to get a connection failure.
 */
package boot;

import static boot.Game.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import scores.ScoreServer;

/** The online screen against the score server stand-in, reached through the JVM's HTTP proxy setting. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

	/**
	 * Shared by the start and stop methods, so the server lives for the whole class.
	 */
	private static HttpServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server take a free port, and the actual port is read back from
		// getAddress below.
		server = ScoreServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		Menu.name = "ann+1"; // the field takes + and _
		Menu.phone = "555";
		Menu.pass = "pw";
		Game.start();
		press(FIRE, SOFT_R, DOWN, DOWN, FIRE); // English, no sound, Online
		assertEquals(Menu.ONLINE, Menu.curSet);
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/** Chooses the online item at index from the top of the list and waits for the answer. */
	private static boolean choose(int index, int screen) throws InterruptedException {
		// Counting starts from row 0, which holds only because the ONLINE screen was re-entered
		// through setNextState.
		for (int i = 0; i < index; i++)
			press(DOWN);
		press(FIRE);
		return waitFor(() -> Menu.curSet == screen, 5000);
	}

	private static String shown() {
		return DevKit.byteToString(DevKit.mTextMessage);
	}

	@Test
	public void a_registerThenLogIn() throws InterruptedException {
		// Row 3 is Register and row 4 is Log in, in ONLINE_ITEMS order.
		assertTrue(choose(3, Menu.TEXT));
		assertTrue(Menu.registered);
		assertEquals("Registered ann+1", shown());
		press(SOFT_R);
		assertTrue(choose(4, Menu.TEXT));
		assertTrue(Menu.logined);
		assertEquals("Welcome ann+1", shown());
		press(SOFT_R);
	}

	@Test
	public void b_refusedLogInStaysWaitingWithServerText() throws InterruptedException {
		// Four DOWN presses reach Log in. A refused login leaves the game on WAIT with the
		// server's text in errText.
		Menu.pass = "bad";
		press(DOWN, DOWN, DOWN, DOWN, FIRE);
		// Waits until the response is no longer pending, after which update has handled it.
		assertTrue(waitFor(() -> !ResSender.waitResponse(), 5000));
		Menu.pass = "pw";
		assertEquals(Menu.WAIT, Menu.curSet);
		assertEquals("Wrong name or password", Menu.errText);
		press(SOFT_R);
		assertEquals(Menu.ONLINE, Menu.curSet);
	}

	@Test
	public void c_sendWithoutPointsIsRefused() throws InterruptedException {
		// A zero score makes send show the refusal text without any request.
		OurCar.totalScore = 0;
		assertTrue(choose(6, Menu.TEXT));
		assertArrayEquals(DevKit.textByIndex(Txt.T_MESS_0_POINTS), DevKit.mTextMessage);
		assertFalse(Menu.sended);
		press(SOFT_R);
	}

	@Test
	public void d_sentScoreIsInTheTable() throws InterruptedException {
		// A non-zero score runs the whole send chain: key, table list and post.
		OurCar.totalScore = 1234;
		assertTrue(choose(6, Menu.TEXT));
		assertTrue(Menu.sended);
		assertEquals("Score saved", shown());
		press(SOFT_R);
		// Row 5 asks for the table list. Since sending is false, the answer opens TABLES.
		assertTrue(choose(5, Menu.TABLES));
		assertArrayEquals(new String[] { "1", "2" }, Menu.actTableID);
		press(FIRE);
		assertTrue(waitFor(() -> Menu.curSet == Menu.TEXT, 5000));
		assertEquals("ann+1 1234", shown());
		press(SOFT_R);
	}

	@Test
	public void e_transportErrorShowsConnectionError() throws Exception {
		// The socket is closed when the try block ends, so connections to its port fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		assertTrue(choose(4, Menu.WAIT));
		assertTrue(waitFor(() -> !ResSender.waitResponse(), 5000));
		assertEquals(Menu.WAIT, Menu.curSet);
		String err = DevKit.byteToString(DevKit.textByIndex(Txt.T_COM_CONN_ERR));
		assertEquals(err, ResSender.getResponse());
		assertEquals(err, DevKit.byteToString(DevKit.textByIndex(Txt.T_SERV_ANSW)));
	}
}
