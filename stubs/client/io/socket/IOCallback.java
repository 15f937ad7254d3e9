/* Stand-in for the old socket.io-java-client API that the bingo screen calls (served nowhere);
   these io.socket classes hand on to io.socket:socket.io-client. */
package io.socket;

import org.json.JSONObject;

/** What a SocketIO connection reports. Plain messages travel as the socket.io event "message". */
public interface IOCallback {
	void onDisconnect();

	void onConnect();

	void onMessage(String data, IOAcknowledge ack);

	void onMessage(JSONObject json, IOAcknowledge ack);

	void on(String event, IOAcknowledge ack, Object... args);

	void onError(SocketIOException socketIOException);
}
