/*
 * Checks that the pound key in the menu sends two secure reports, each the base64 of "app=2
 * value=4", and that the MIDlet then leaves the emulator, its context going null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Base64;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTest {

	@Test
	public void exitSendsTwoSecureReportsThenEndsMidlet() throws Exception {
		toMenu();
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		press(Canvas.KEY_POUND);
		for (int i = 0; i < 2; i++) {
			String line = receive("secure ");
			assertEquals("app=2 value=4", new String(Base64.getDecoder().decode(line.substring(7))));
		}
		waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
	}
}
