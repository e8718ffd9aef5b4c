package unnamed;

import app.Request;

/**
 * Uploads the submitted score, with the game's id, code and mode, to the score server.
 */
public class Scores implements Runnable {

	/**
	 * Static, so every instance uploads the same values, which are read only when run executes; a
	 * submit during an upload can change what is sent.
	 */
	private static int gameId;
	private static String gameCode;
	private static int mode;
	private static String playerId;
	private static int score;
	private static String scoreText;

	/** False while an upload runs; true once it has ended, also when it failed. */
	public volatile boolean done = true;

	public static void setGameId(int id) {
		gameId = id;
	}

	public static void setGameCode(String code) {
		gameCode = code;
	}

	public static void setMode(int gameMode) {
		mode = gameMode;
	}

	public static void submit(String player, int points, String text) {
		playerId = player;
		score = points;
		scoreText = text;
	}

	public void upload() {
		// Cleared before the thread starts, so a poll right after upload sees false.
		done = false;
		new Thread(this).start();
	}

	public void run() {
		try {
			Request.write("score player=" + playerId + " score=" + score + " text=" + scoreText
					+ " game=" + gameId + " mode=" + mode + " code=" + gameCode);
		} finally {
			// In finally, so done also turns true when write throws.
			done = true;
		}
	}
}
