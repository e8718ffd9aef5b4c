/*
 * Checks that the first screen is the sound prompt, that No leaves sound off with item 0 selected,
 * and that the start report reaches the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void promptThenNoLeadsToMenu() throws Exception {
		assertEquals(17, SharkAttack.gameState);
		toMenu();
		assertFalse(SharkAttack.soundEnabled);
		assertEquals(0, canvas.menuSelection);
	}

	@Test
	public void startReportReachesServer() throws Exception {
		assertEquals("app=1 value=3", receive(""));
	}
}
