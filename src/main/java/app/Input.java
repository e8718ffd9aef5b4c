package app;

/**
 * Keeps the number that GameManager.initialize gives it; the keys themselves go to SharkCanvas.
 */
public class Input {

	/**
	 * Static, so each init call replaces the number for every reader.
	 */
	public static int count;

	public static void init(int count) {
		Input.count = count;
	}
}
