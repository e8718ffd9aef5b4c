/*
 * Drives the main menu by key presses on the canvas: moving the selection, entering and leaving
 * screens, and switching settings that saveScores and loadScores keep.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends GameTest {

	/** Moves the menu selection to item with the 8 key. */
	private static void select(int item) throws InterruptedException {
		toMenu();
		while (canvas.menuSelection != item)
			press(Canvas.KEY_NUM8);
	}

	@Test
	public void selectionWrapsAndPassesThroughContinue() throws Exception {
		select(0);
		// Pressing 2 on item 0 wraps to the last item, 6, and DOWN from 6 wraps back to 0.
		press(Canvas.KEY_NUM2);
		assertEquals(6, canvas.menuSelection);
		press(canvas.getKeyCode(Canvas.DOWN));
		assertEquals(0, canvas.menuSelection);
		// With Continue enabled the cycle gains -1 above 0: UP from 0 and 8 from 6 both land
		// there. The finally hides Continue again for later tests.
		canvas.continueEnabled = true;
		try {
			press(canvas.getKeyCode(Canvas.UP));
			assertEquals(-1, canvas.menuSelection);
			press(Canvas.KEY_NUM2);
			assertEquals(6, canvas.menuSelection);
			press(Canvas.KEY_NUM8);
			assertEquals(-1, canvas.menuSelection);
			press(Canvas.KEY_NUM8);
			assertEquals(0, canvas.menuSelection);
		} finally {
			canvas.continueEnabled = false;
		}
	}

	@Test
	public void screensGoBackToMenu() throws Exception {
		// Items 2, 1 and 3 open states 10, 11 and 12; help turns a page on each press of 5 and
		// leaves after page 5, and state 12 leaves on pound.
		select(2);
		press(Canvas.KEY_NUM5);
		assertEquals(10, SharkAttack.gameState);
		press(Canvas.KEY_NUM5);
		assertEquals(1, SharkAttack.gameState);

		select(1);
		press(Canvas.KEY_NUM5);
		for (int page = 0; page < 6; page++) {
			assertEquals(11, SharkAttack.gameState);
			assertEquals(page, canvas.helpPage);
			press(Canvas.KEY_NUM5);
		}
		assertEquals(1, SharkAttack.gameState);

		select(3);
		press(Canvas.KEY_NUM5);
		assertEquals(12, SharkAttack.gameState);
		press(Canvas.KEY_POUND);
		assertEquals(1, SharkAttack.gameState);
	}

	@Test
	public void soundAndVibrationSwitchAndAreSaved() throws Exception {
		select(4);
		press(Canvas.KEY_NUM5);
		assertTrue(SharkAttack.soundEnabled);
		assertEquals("Sound: On", canvas.menuItems[4]);
		select(5);
		press(Canvas.KEY_NUM5);
		assertFalse(SharkAttack.vibrationEnabled);
		assertEquals("Vibrate: Off", canvas.menuItems[5]);
		// The save holds sound on and vibrate off; both are then switched back, and loadScores
		// restores the saved pair.
		midlet.saveScores();
		press(Canvas.KEY_NUM5);
		select(4);
		press(Canvas.KEY_NUM5);
		assertFalse(SharkAttack.soundEnabled);
		assertEquals("Sound: Off", canvas.menuItems[4]);
		assertTrue(SharkAttack.vibrationEnabled);
		assertEquals("Vibrate: On", canvas.menuItems[5]);
		midlet.loadScores();
		assertTrue(SharkAttack.soundEnabled);
		assertFalse(SharkAttack.vibrationEnabled);
	}
}
