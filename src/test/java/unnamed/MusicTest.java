/*
 * Answers yes (star) at the sound prompt, starts a round, and reads SharkCanvas's private player
 * field by reflection to see the tune started, then stopped back to PREFETCHED by pauseApp.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends GameTest {

	@Test
	public void yesToSoundPlaysTuneInRoundAndPauseStopsIt() throws Exception {
		press(Canvas.KEY_STAR);
		assertEquals(1, SharkAttack.gameState);
		startRound(1);
		Field field = SharkCanvas.class.getDeclaredField("player");
		field.setAccessible(true);
		Player player = (Player) field.get(canvas);
		assertEquals(Player.STARTED, player.getState());
		midlet.pauseApp();
		assertEquals(Player.PREFETCHED, player.getState());
	}
}
