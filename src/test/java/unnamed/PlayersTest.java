/*
 * Plays a three-player game with scores 2, 5 and 5, ending each turn by running out the clock.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayersTest extends GameTest {

	@Test
	public void playersTakeTurnsAndTieGoesToLaterPlayer() throws Exception {
		toMenu();
		startRound(3);
		int scores[] = { 2, 5, 5 };
		for (int player = 1; player <= 3; player++) {
			assertEquals(3, SharkAttack.gameState);
			assertEquals(0, SharkAttack.savedScore);
			SharkAttack.savedScore = scores[player - 1];
			endRound();
			assertEquals(player + 1, canvas.currentPlayer);
			press(Canvas.KEY_NUM5);
		}
		assertArrayEquals(new int[] { 2, 5, 5, 0 }, canvas.playerScores);
		// The two 5s tie and winnerIndex is 3, the later player counted from 1; the fourth score
		// slot stays 0.
		assertEquals(3, canvas.winnerIndex);
		assertEquals(5, canvas.bestScore);
		waitFor(() -> SharkAttack.gameState == 1);
	}
}
