/*
 * Plays one round by pressing the digit key of one of nine slots, slot i on key i + 1, and checks
 * which presses score.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RoundTest extends GameTest {

	/** A slot whose shark is in the given state at a height within [low, high), else -1. */
	private static int slot(int state, int low, int high) {
		for (int i = 0; i < 9; i++)
			if (canvas.sharkState[i] == state && canvas.sharkHeight[i] >= low
					&& canvas.sharkHeight[i] < high)
				return i;
		return -1;
	}

	@Test
	public void hitsScoreUntilTimeRunsOut() throws Exception {
		toMenu();
		startRound(1);
		waitFor(() -> slot(1, 10, 99) >= 0);
		int sinking = slot(1, 10, 99);
		// A shark in state 1 at height 10 or more ignores the press and scores nothing, while one
		// in state 0 below height 20 adds a point.
		press(Canvas.KEY_NUM1 + sinking);
		assertEquals(1, canvas.sharkState[sinking]);
		assertEquals(0, SharkAttack.savedScore);
		waitFor(() -> slot(0, 1, 20) >= 0);
		int rising = slot(0, 1, 20);
		press(Canvas.KEY_NUM1 + rising);
		assertEquals(1, SharkAttack.savedScore);
		endRound();
		assertEquals(4, SharkAttack.gameState);
		assertEquals(1, SharkAttack.savedScore);
		assertEquals(1, canvas.bestScore);
	}
}
