package app;

/**
 * Keeps the number that GameManager.initialize gives it; the music itself lives in SharkCanvas.
 */
public class Sound {

	public static int count;

	public static void init(int count) {
		Sound.count = count;
	}
}
