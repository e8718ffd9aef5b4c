/*
 * Stand-in for the score server, which is not part of this project and is not rebuilt here.
 * It listens on localhost at GameManager.port (2986) or at the port given as its argument, and
 * prints the one line that each connection brings (a report or a score upload), a secure report
 * decoded from base64. Start it with: java stubs/ScoreServer.java [port]
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;

public class ScoreServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 2986;
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("score server stand-in listening on localhost:" + port);
			while (true) {
				try (Socket socket = server.accept()) {
					String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
					if (line != null && line.startsWith("secure "))
						line = "secure " + new String(Base64.getDecoder().decode(line.substring(7)));
					System.out.println(line);
				} catch (Exception exception) {
					System.out.println("bad message: " + exception);
				}
			}
		}
	}
}
