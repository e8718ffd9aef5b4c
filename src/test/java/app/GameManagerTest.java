/*
 * Tests GameManager's screen stack, its base64 and data-stream helpers, and how a stored setting
 * reaches the start report, on the headless MIDlet that GameTest starts. Screen changes land
 * asynchronously, so each step waits for the display before it checks anything.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Base64;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.GameTest;

public class GameManagerTest extends GameTest {

	@Test
	public void screensStackAndErrorStays() throws Exception {
		Form first = new Form("first"), pushed = new Form("pushed"), next = new Form("next");
		GameManager.setScreen(first);
		waitForScreen(first);
		GameManager.pushScreen(pushed);
		waitForScreen(pushed);
		// With a pushed screen up, setScreen does not replace it: 200 ms later the pushed form is
		// still current, and only popScreen brings next up.
		GameManager.setScreen(next);
		Thread.sleep(200);
		assertSame(pushed, current());
		GameManager.popScreen();
		waitForScreen(next);

		GameManager.pushScreen(pushed);
		waitForScreen(pushed);
		Alert alert = new Alert("alert");
		alert.setTimeout(500);
		// The alert set over the pushed form appears on popScreen, and after its 500 ms timeout
		// the display falls back to next.
		GameManager.setScreen(alert);
		GameManager.popScreen();
		waitForScreen(alert);
		waitForScreen(next);

		Screen screen = new Screen() {
		};
		GameManager.register(7, screen);
		assertSame(screen, GameManager.lookup(7));
		assertNull(GameManager.lookup(8));

		GameManager.showError("broken", null);
		waitFor(() -> current() instanceof Alert);
		Alert error = (Alert) current();
		assertEquals(AlertType.ERROR, error.getType());
		assertEquals(Alert.FOREVER, error.getTimeout());
	}

	@Test
	public void base64RoundTripsAndDataStreamReadsSlice() throws Exception {
		// Lengths 1, 2 and 3 give two padding characters, one and none, and each result is checked
		// against java.util.Base64.
		byte data[] = { (byte) 0xfb, 0x10, 0x7f };
		for (int len = 1; len <= 3; len++) {
			String text = GameManager.encodeBase64(data, 0, len);
			assertEquals(Base64.getEncoder().encodeToString(Arrays.copyOf(data, len)), text);
			assertArrayEquals(Arrays.copyOf(data, len), GameManager.decodeBase64(text));
		}
		try {
			GameManager.decodeBase64("+xB");
			throw new AssertionError("a length not a multiple of 4 is refused");
		} catch (IllegalArgumentException expected) {
		}
		// Only bytes 2, 3 and 4 are readable: readShort joins 2 and 3 into 0x0203, then read gives
		// 4, then end of stream.
		DataInputStream in = GameManager.openDataStream(new byte[] { 1, 2, 3, 4, 5 }, 1, 3);
		assertEquals(0x0203, in.readShort());
		assertEquals(4, in.read());
		assertEquals(-1, in.read());
	}

	@Test
	public void storedSettingReplacesDefaultAppId() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1);
		out.writeShort(200);
		out.writeLong(77);
		RecordStore store = RecordStore.openRecordStore(Storage.NAME, true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		// Section 1, key 200 then yields app id 77 in the start report, instead of the 1 that
		// StartTest sees.
		GameManager.reset();
		assertEquals("app=77 value=3", receive("app=77"));
	}
}
