/*
 * Coordinates startup and screen switching for the MIDlet. On the first call, start2 runs one-time
 * initialization on a new thread and then hands control to SharkAttack.startGame. pushScreen and
 * popScreen keep a stack of displayables plus a depth counter, and setScreen defers to that stack
 * while depth is non-zero. Canvas, command and connection handling go through a replaceable
 * instance. The class also provides standard Base64 encoding and decoding from tables built in its
 * static initializer.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.SharkAttack;

public class GameManager implements Runnable {

	public static MIDlet midlet;
	public static int port = 2986;
	public static ConfigStore config;
	/**
	 * Keyed by boxed screen ids; registering an id again replaces the earlier screen, and looking
	 * up an unregistered id returns null.
	 */
	private static Hashtable screens = new Hashtable();
	private static Stack screenStack = new Stack();
	public static GameManager instance = new GameManager();
	public static boolean started = false;
	private static Displayable currentScreen;
	/**
	 * Counts pushScreen calls not yet matched by popScreen; while it is above zero, setScreen
	 * queues screens on screenStack instead of showing them.
	 */
	private static int depth;
	private static boolean dirty;

	public static void initialize() {
		String profiles = System.getProperty("microedition.profiles");
		// Devices reporting a MIDP 2 profile get the alternate implementation
		if (profiles != null && profiles.indexOf("2") >= 0) {
			try {
				// Any failure to load or cast the alternate class is swallowed and the default
				// instance stays; dispatch calls made before this point go to the default.
				instance = (GameManager) Class.forName("a.a").newInstance();
			} catch (Throwable t) {
			}
		}
		Storage.init();
		Sound.init(10);
		Input.init(8);
	}

	public static void reset() {
		Storage.load();
		submitScore(3);
	}

	public static void register(int screenId, Screen screen) {
		screens.put(new Integer(screenId), screen);
	}

	public static Screen lookup(int screenId) {
		return (Screen) screens.get(new Integer(screenId));
	}

	public static void setScreen(Displayable screen) {
		dirty = true;
		if (depth == 0) {
			currentScreen = screen;
			Display.getDisplay(midlet).setCurrent(screen);
		} else
			screenStack.push(screen);
	}

	public static void pushScreen(Displayable screen) {
		Display display = Display.getDisplay(midlet);
		Displayable current;
		// Polls every half second until no Alert is current, so the screen saved below is the one
		// to return to rather than a transient alert.
		while ((current = display.getCurrent()) instanceof Alert) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException exception) {
			}
		}
		if (current != null)
			screenStack.push(current);
		currentScreen = screen;
		display.setCurrent(screen);
		depth++;
	}

	public static void popScreen() {
		Display display = Display.getDisplay(midlet);
		currentScreen = null;
		// With an empty stack the display is left as it is and currentScreen stays null, but depth
		// still drops.
		if (!screenStack.empty()) {
			currentScreen = (Displayable) screenStack.pop();
			// An Alert popped here needs a displayable beneath it, since a second pop on an empty
			// Stack throws EmptyStackException; setCurrent(alert, next) shows the alert and then
			// that screen.
			if (currentScreen instanceof Alert) {
				Alert alert = (Alert) currentScreen;
				currentScreen = (Displayable) screenStack.pop();
				display.setCurrent(alert, currentScreen);
			} else
				display.setCurrent(currentScreen);
		}
		depth--;
	}

	public static boolean dispatchCanvas(Canvas canvas) {
		return instance.onCanvas(canvas);
	}

	public static boolean dispatchCommand(String code) {
		return instance.onCommand(code);
	}

	public static void showError(String message, Throwable t) {
		Alert alert = new Alert("error", message, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(alert);
	}

	public static DataInputStream openDataStream(byte bytes[], int start,
			int len) {
		return new DataInputStream(new ByteArrayInputStream(bytes, start, len));
	}

	public static StreamConnection openConnection() throws IOException {
		return instance.createConnection();
	}

	public boolean onCanvas(Canvas canvas) {
		return false;
	}

	public boolean onCommand(String code) {
		return false;
	}

	public StreamConnection createConnection() throws IOException {
		return new NetConnection();
	}

	public void start2() {
		// The first call starts a thread whose run performs initialization; once started is set,
		// later calls run startGame synchronously on the caller's thread.
		if (started) {
			run();
		} else {
			(new Thread(this)).start();
		}
	}

	public void run() {
		if (!started) {
			started = true;
			initialize();
			reset();
		}
		((SharkAttack) midlet).startGame();
	}

	public static void submitScore(int score) {
		// The int read from config becomes the second argument to Request.send; submitSecure
		// differs only in the config arguments and the true flag.
		int appId = (int) config.read((short) 1, (short) 200, 1L, false);
		Request.send(score, appId, false);
	}

	private static final char base64Alphabet[] = new char[64];
	private static final byte base64Decode[];

	public static String encodeBase64(byte data[], int idx, int len) {
		// olen counts significant output characters and out is rounded up to whole groups of four;
		// for len 1, olen is 2 and out has 4 slots, so the last two become '='.
		int olen = (len * 4 + 2) / 3;
		char out[] = new char[(len + 2) / 3 * 4];
		int j = 0;
		for (int end = idx + len; idx < end;) {
			int b1 = data[idx++] & 0xff;
			int b2 = idx < end ? data[idx++] & 0xff : 0;
			int b3 = idx < end ? data[idx++] & 0xff : 0;
			out[j++] = base64Alphabet[b1 >> 2];
			out[j++] = base64Alphabet[b1 << 4 & 0x3f | b2 >> 4];
			// The index is tested before it advances, so it is compared against olen as
			// a zero-based slot.
			out[j] = j < olen ? base64Alphabet[b2 << 2 & 0x3f | b3 >> 6] : '=';
			j++;
			out[j] = j < olen ? base64Alphabet[b3 & 0x3f] : '=';
			j++;
		}

		return new String(out);
	}

	public static byte[] decodeBase64(String s) {
		char in[] = s.toCharArray();
		int len;
		// Input must be a multiple of four characters, each with a code below 128 so that it can
		// index base64Decode.
		if ((len = in.length) % 4 != 0)
			throw new IllegalArgumentException("slen%4!=0.");
		// Trailing '=' padding is dropped; for "QQ==" len falls to 2 and resultLen is 2*3/4 = 1,
		// so only the first byte of the group is written.
		for (; len > 0 && in[len - 1] == '='; len--)
			;
		int resultLen = len * 3 / 4;
		byte out[] = new byte[resultLen];
		int idx = 0;
		int ridx = 0;
		while (idx < len) {
			int i0 = in[idx++];
			int i1 = in[idx++];
			// Missing third or fourth characters are read as 'A', which maps to 0, so they
			// add no bits.
			int i2 = idx >= len ? 'A' : in[idx++];
			int i3 = idx >= len ? 'A' : in[idx++];
			byte b0 = base64Decode[i0];
			byte b1 = base64Decode[i1];
			byte b2 = base64Decode[i2];
			byte b3 = base64Decode[i3];
			out[ridx++] = (byte) (b0 << 2 | b1 >> 4);
			if (ridx < resultLen)
				out[ridx++] = (byte) (b1 << 4 | b2 >> 2);
			if (ridx < resultLen)
				out[ridx++] = (byte) (b2 << 6 | b3);
		}
		return out;
	}

	public static void submitSecure(int score) {
		int appId = (int) config.read((short) 1, (short) 300, 2L, false);
		Request.send(score, appId, true);
	}

	static {
		int idx = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			base64Alphabet[idx++] = c;

		for (char c = 'a'; c <= 'z'; c++)
			base64Alphabet[idx++] = c;

		for (char c = '0'; c <= '9'; c++)
			base64Alphabet[idx++] = c;

		base64Alphabet[idx++] = '+';
		base64Alphabet[idx++] = '/';
		base64Decode = new byte[128];
		for (int i = 0; i < base64Decode.length; i++)
			base64Decode[i] = -1;

		for (int i = 0; i < 64; i++)
			base64Decode[base64Alphabet[i]] = (byte) i;

	}
}
