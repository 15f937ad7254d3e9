/* Stand-in for the old socket.io-java-client API that the bingo screen calls (served nowhere);
   these io.socket classes hand on to io.socket:socket.io-client. */
package io.socket;

/** Answers a message or event that asked for an acknowledgement. */
public interface IOAcknowledge {
	void ack(Object... args);
}
