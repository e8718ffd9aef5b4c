package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import app.GameManager;

/**
 * Starts the MIDlet headless, once for each test class (each runs in a JVM of its own), with the
 * score server at a server socket of the test's own.
 */
public abstract class GameTest {

	protected static ServerSocket server;
	protected static SharkAttack midlet;
	protected static SharkCanvas canvas;

	@BeforeClass
	public static void startMidlet() throws Exception {
		// Port 0 picks a free port on the loopback address only. The backlog of 50 keeps
		// connections queued until receive accepts them.
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// accept gives up after 10 s, so receive fails instead of hanging.
		server.setSoTimeout(10000);
		// Set before the MIDlet starts, so its first report already comes here.
		GameManager.port = server.getLocalPort();
		// Record stores are kept in memory, so each test class starts with empty stores.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
				SharkAttack.class.getName() });
		// State 17 is the sound prompt.
		waitFor(() -> SharkAttack.gameState == 17);
		midlet = (SharkAttack) GameManager.midlet;
		canvas = midlet.canvas;
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Conditions get 20 s, polled every 10 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** What the phone shows now. */
	protected static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	protected static void waitForScreen(Displayable screen) throws InterruptedException {
		waitFor(() -> current() == screen);
	}

	/** The next line that the score server receives and that starts with prefix. */
	protected static String receive(String prefix) throws IOException {
		// One line per connection; lines without the prefix are read and lost.
		while (true)
			try (Socket socket = server.accept()) {
				String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
				if (line.startsWith(prefix))
					return line;
			}
	}

	protected static void press(int key) {
		// Calls keyPressed on the test thread, not through the event queue, so checks right after
		// a press see its effect.
		canvas.keyPressed(key);
	}

	/** To the menu: from the sound prompt, with No. */
	protected static void toMenu() throws InterruptedException {
		if (SharkAttack.gameState == 17)
			press(Canvas.KEY_POUND);
		waitFor(() -> SharkAttack.gameState == 1);
	}

	/** From the menu: Start Game, with that many players. */
	protected static void startRound(int players) throws InterruptedException {
		press(Canvas.KEY_NUM5);
		assertTrue(SharkAttack.gameState == 2);
		press(Canvas.KEY_NUM0 + players);
		waitFor(() -> SharkAttack.gameState == 3);
	}

	/** Runs the clock of the round to 0, then waits out the result screen. */
	protected static void endRound() throws InterruptedException {
		// With 1 left, the clock reaches 0 on its next tick.
		canvas.timeRemaining = 1;
		// finishTimer reaching 30 means the result screen has run its time.
		waitFor(() -> SharkAttack.gameState == 4 && canvas.finishTimer >= 30);
	}

	/** From the menu, one player's round that scores score, to the Top Score form or the menu. */
	protected static void playRound(int score) throws InterruptedException {
		toMenu();
		startRound(1);
		// Set after startRound because a round starts at 0 (PlayersTest checks this).
		SharkAttack.savedScore = score;
		endRound();
		press(Canvas.KEY_NUM5);
		// The Top Score form appears only when the score enters the table.
		waitFor(() -> SharkAttack.gameState == 1
				|| current() == midlet.topScore);
	}
}
