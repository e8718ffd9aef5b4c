/*
 * Checks that pausing the MIDlet or hiding the canvas parks a round in state 16 with clock and
 * score frozen, and that startApp or showNotify resumes state 3 with the clock running again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest extends GameTest {

	/** Parked in state 16, the round's clock and score stand still. */
	private static int parked() throws InterruptedException {
		assertEquals(16, SharkAttack.gameState);
		int time = canvas.timeRemaining;
		Thread.sleep(300);
		assertEquals(time, canvas.timeRemaining);
		assertEquals(3, SharkAttack.savedScore);
		return time;
	}

	@Test
	public void roundParksAndResumesWhereItWas() throws Exception {
		toMenu();
		startRound(1);
		// A score of 3 set by hand must survive both pauses, which parked checks each time.
		SharkAttack.savedScore = 3;
		midlet.pauseApp();
		int time = parked();
		midlet.startApp();
		assertEquals(3, SharkAttack.gameState);
		waitFor(() -> canvas.timeRemaining < time);

		canvas.hideNotify();
		int hidden = parked();
		canvas.showNotify();
		assertEquals(3, SharkAttack.gameState);
		waitFor(() -> canvas.timeRemaining < hidden);
		assertEquals(3, SharkAttack.savedScore);
	}
}
