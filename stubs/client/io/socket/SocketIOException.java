/* Stand-in for the old socket.io-java-client API that the bingo screen calls (served nowhere);
   these io.socket classes hand on to io.socket:socket.io-client. */
package io.socket;

public class SocketIOException extends Exception {
	public SocketIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
