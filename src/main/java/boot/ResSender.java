/*
 * Sends one HTTP form POST to a scores server on a background thread and keeps the outcome in
 * static fields for callers to poll. getServerResponse records the action, resets the flags and
 * starts a thread. That thread's run calls postViaHttpConnection, which builds the body from Menu,
 * OurCar and DevKit values, posts it and reads the whole reply as UTF-8 text into response; run
 * then sets done. Callers poll isResponse or getResponse, check isOkTransaction, and clear the
 * wait flag with responseOk.
 */
package boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ResSender
		implements Runnable {

	private static final String URL;
	static {
		// Runs once, when the class is first used, so CarM.instance must already be set; without a
		// PartnerID property, "p000" goes into the path.
		String id = CarM.instance.getAppProperty("PartnerID");
		if (id == null) {
			id = "p000";
		}
		URL = "http://scores.example/" + id + "-rush/japi.aspx";
	}

	private static final String GID = "gid";
	private static final String USER_NAME = "user_name";
	private static final String ACTION = "g_act";
	private static final String PHONE_NUMBER = "phone";
	private static final String SCORE = "score";
	private static final String MD5_SCORE = "md5_score";
	private static final String TABLE = "table";
	private static final String PASSWORD = "pass";
	private static final String LANG = "lang";
	private static final String DATE = "date_time";

	/**
	 * Each request resets this to true; only the failure paths set it to false.
	 */
	private static boolean transactionOK = true;

	private static final String gid = "Rush";

	private static int act = 0;

	private static boolean done = false;

	private static String response = "";

	private static ResSender instance;

	/**
	 * Set by each request and cleared only by responseOk, never by the worker thread, so it can
	 * stay true after done is set.
	 */
	private static boolean wait = false;

	public static boolean waitResponse() {
		return wait;
	}

	public static void responseOk() {
		wait = false;
	}

	public static final int ACT_REGISTER        = 0;
	public static final int ACT_LOGIN           = 1;
	public static final int ACT_GET_KEY         = 2;
	public static final int ACT_GET_TABLE_LIST  = 3;
	public static final int ACT_POST_SCORE      = 4;
	public static final int ACT_GET_SCORE       = 5;

	public static final int ERR_OK       = 0;

	public ResSender() {
		instance = this;
	}

	private static void postViaHttpConnection(int action) throws IOException {
		HttpConnection c = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			// Cleared first because the reply is appended to it character by character below.
			response = "";
			c = (HttpConnection) Connector.open(URL);
			// Example body for ACT_LOGIN: gid=Rush&g_act=1&user_name=…&phone=…&pass=…&lang=…, with
			// name, phone and password form-encoded.
			String param = GID + "=" + gid + "&";
			param = param + ACTION + "=" + action + "&";

			param = param + USER_NAME + "=" + encode(Menu.name) + "&";

			param = param + PHONE_NUMBER + "=" + encode(Menu.phone) + "&";

			// cases fall through: each action also sends the parameters of the ones below it
			switch (action) {
			case ACT_POST_SCORE:
				param = param + SCORE + "=" + OurCar.totalScore + "&";

				// The score is signed by hashing Menu.key, a colon and the score; a score of 1200
				// hashes the key followed by ":1200".
				param = param
						+ MD5_SCORE
						+ "="
						+ MD5Calculator.calculate(Menu.key + ":"
								+ OurCar.totalScore) + "&";

				param = param + DATE + "=" + System.currentTimeMillis() + "&";

			case ACT_GET_SCORE:
				// Menu.curTable chooses which entry of actTableID is sent as the table.
				param = param	+ TABLE	+ "="+ Menu.actTableID[Menu.curTable] + "&";
			case ACT_REGISTER:
			case ACT_LOGIN:
			case ACT_GET_KEY:
			case ACT_GET_TABLE_LIST:
				param = param + PASSWORD + "=" + encode(Menu.pass) + "&";
				break;
			}
			// lang is appended last, without a trailing '&', so it ends every body.
			param = param + LANG + "=" + DevKit.curLang;

			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setRequestMethod(HttpConnection.POST);
			os = c.openOutputStream();
			os.write(param.getBytes());
			os.flush();

			// get response
			int rc = c.getResponseCode();

			// Any status other than 200 counts as a failure: the body is not read, and the finally
			// block still closes everything.
			if (rc != HttpConnection.HTTP_OK) {
				response = DevKit.byteToString(DevKit
						.textByIndex(Txt.T_COM_CONN_ERR));
				transactionOK = false;
				return;
			}

			// throw java.io.UnsupportedEncodingException
			is = c.openInputStream();
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");

			int ch;
			// The reply is collected in full before run sets done, so getResponse shows either the
			// loading text or the finished reply.
			while ((ch = isr.read()) != -1) {
				response += (char) ch;
			}
		} catch (Exception e) {
			// Failures while opening, writing, encoding or reading end here, including a null Menu
			// field passed to encode; errors from the closes in finally reach run instead.
			response = DevKit.byteToString(DevKit.textByIndex(Txt.T_COM_CONN_ERR));
			transactionOK = false;
			e.printStackTrace();
			return;
		} finally {
			if (is != null) is.close();
			if (os != null) os.close();
			if (c != null) c.close();
		}
	}

	/** Form-encodes a value: its UTF-8 bytes, letters, digits and -_.* as they are, the rest as %XX. */
	private static String encode(String s) throws IOException {
		byte[] b = s.getBytes("UTF-8");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// The & 0xff makes the signed byte 0..255, so 'é' (UTF-8 C3 A9) gives 195 and 169
			// rather than negative values.
			int c = b[i] & 0xff;
			// Any other byte becomes two upper-case hex digits: 32 | 0x100 is 0x120, "120" without
			// its first character is "20", so a space becomes %20.
			if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.*".indexOf(c) >= 0)
				sb.append((char) c);
			else
				sb.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Sends the request for the current action on a background thread.
	 */
	public void run() {
		// Low priority leaves the game thread most of the CPU while the request waits on the
		// network.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		try {
				postViaHttpConnection(act);
		} catch (Exception e) {
			transactionOK = false;
			response = DevKit.byteToString(DevKit
					.textByIndex(Txt.T_COM_CONN_ERR));
			e.printStackTrace();
		}
		// done is set under the same class lock that isResponse and getResponse take, after
		// response has been written.
		synchronized (ResSender.class) {
			done = true;
		}
	}

	public static final void getServerResponse(int action) {
		// A single ResSender object serves as the Runnable for every request thread.
		if (instance == null) new ResSender();
		transactionOK = true;
		act = action;
		// done is cleared before the thread starts, so pollers see the loading text until this
		// request finishes.
		done = false;
		wait = true;
		new Thread(instance).start();
	}

	public synchronized static boolean isResponse() {
		return done;
	}

	public final synchronized static String getResponse() {
		// Until the worker finishes, callers get the localized loading text instead of the reply.
		return done ? response : DevKit.byteToString(DevKit
				.textByIndex(Txt.T_LOADING));
	}

	public final synchronized static int getAction() {
		return act;
	}

	public final synchronized static boolean isOkTransaction() {
		return transactionOK;
	}

}
