/*
 * Adapts a socket opened through Connector into a StreamConnection of its own, passing each stream
 * request and the close straight to that socket. The socket is opened in the constructor, so a
 * refused or unreachable port surfaces there as an IOException.
 */
package app;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * A socket connection to the score server on this machine, at GameManager.port.
 */
public class NetConnection implements StreamConnection {

	private StreamConnection socket;

	public NetConnection() throws IOException {
		// GameManager.port is read here at construction, so changing it affects only connections
		// made afterwards.
		socket = (StreamConnection) Connector.open("socket://localhost:" + GameManager.port);
	}

	public InputStream openInputStream() throws IOException {
		return socket.openInputStream();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return socket.openDataInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		return socket.openOutputStream();
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return socket.openDataOutputStream();
	}

	public void close() throws IOException {
		socket.close();
	}
}
