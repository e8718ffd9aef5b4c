package app;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/**
 * Sends one report to the score server: a line "app=ID value=N", or, when secure, "secure " and
 * that line in base64.
 */
public class Request {

	public static void send(int value, int appId, boolean secure) {
		String text = "app=" + appId + " value=" + value;
		if (secure) {
			byte bytes[] = text.getBytes();
			// The line's bytes in the platform encoding, sent as base64; the receiver strips the 7
			// characters of "secure " before decoding.
			text = "secure " + GameManager.encodeBase64(bytes, 0, bytes.length);
		}
		write(text);
	}

	/** Writes one line of text on a connection of its own; without a server the game goes on. */
	public static void write(String line) {
		try {
			StreamConnection connection = GameManager.openConnection();
			OutputStream out = connection.openOutputStream();
			// The newline ends the line, and the server reads one line per connection.
			out.write((line + "\n").getBytes());
			out.close();
			connection.close();
		} catch (IOException exception) {
			// Only printed, so a caller never learns that the send failed.
			exception.printStackTrace();
		}
	}
}
