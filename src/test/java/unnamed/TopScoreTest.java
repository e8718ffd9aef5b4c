/*
 * Plays rounds that reach the Top Score form, then checks naming, the optional upload through a
 * second id form, and the saved high-score table.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import app.GameManager;

public class TopScoreTest extends GameTest {

	/** Ok on the Top Score form with that name, with upload ticked or not. */
	private static void enterName(String name, boolean upload) {
		midlet.getUploadChoice().setSelectedFlags(new boolean[] { upload });
		midlet.nameField.setString(name);
		midlet.commandAction(midlet.okButton, midlet.topScore);
	}

	@Test
	public void uploadFromTopScoreReachesServerThenMenu() throws Exception {
		playRound(45);
		assertEquals(midlet.topScore, current());
		enterName("Tester", true);
		waitForScreen(midlet.getUploadForm());
		midlet.getIdField().setString("player7");
		midlet.commandAction(midlet.getOkCommand(), midlet.getUploadForm());
		assertEquals("score player=player7 score=45 text=45 game=45 mode=9 code=YOUR_GAME_CODE",
				receive("score"));
		waitFor(() -> SharkAttack.gameState == 1 && current() == canvas);
	}

	@Test
	public void uploadWithoutServerEndsInMenu() throws Exception {
		int port = GameManager.port;
		// Uploads go to port 1 instead of the test's server; the menu must still come back, and
		// finally restores the port.
		GameManager.port = 1;
		try {
			playRound(55);
			enterName("Nobody", true);
			midlet.commandAction(midlet.getOkCommand(), midlet.getUploadForm());
			waitFor(() -> SharkAttack.gameState == 1);
		} finally {
			GameManager.port = port;
		}
	}

	@Test
	public void topScoreEntersTableAndRecordStore() throws Exception {
		// A table of 50 down to 10 puts 35 at position 3: it goes in at index 2, shifting Third
		// and the rest down and dropping 10.
		System.arraycopy(new int[] { 50, 40, 30, 20, 10 }, 0, SharkAttack.s_highScore, 0, 5);
		SharkAttack.s_highName[2] = "Third     ";
		playRound(35);
		assertEquals("Position 3", ((StringItem) midlet.topScore.get(1)).getLabel());
		assertEquals("35", ((StringItem) midlet.topScore.get(1)).getText());
		enterName("Al", false);
		assertEquals(1, SharkAttack.gameState);
		assertArrayEquals(new int[] { 50, 40, 35, 30, 20 }, SharkAttack.s_highScore);
		assertEquals("Al        ", SharkAttack.s_highName[2]);
		assertEquals("Third     ", SharkAttack.s_highName[3]);
		// Record 1 of the sharkAttack store holds score 35 in byte 11 and the name, padded to ten
		// characters, at bytes 40 to 49.
		byte record[] = RecordStore.openRecordStore("sharkAttack", false).getRecord(1);
		assertEquals(35, record[11]);
		assertEquals("Al        ", new String(record, 40, 10));
		SharkAttack.s_highScore[2] = 0;
		SharkAttack.s_highName[2] = "";
		midlet.loadScores();
		assertEquals(35, SharkAttack.s_highScore[2]);
		assertEquals("Al        ", SharkAttack.s_highName[2]);

		// 5 is below the lowest entry, 20, so the round goes straight to the menu and the table is
		// unchanged.
		playRound(5);
		assertEquals(1, SharkAttack.gameState);
		assertEquals(20, SharkAttack.s_highScore[4]);
	}
}
