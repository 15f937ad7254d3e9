/* Stand-in for the old socket.io-java-client API that the bingo screen calls (served nowhere);
   these io.socket classes hand on to io.socket:socket.io-client. */
package io.socket;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.parser.Packet;
import io.socket.parser.Parser;

/** One socket.io connection: headers are set before connect, events reach the IOCallback. */
public class SocketIO {
	private final String url;
	private final Map<String, List<String>> headers = new HashMap<String, List<String>>();
	private Socket socket;

	public SocketIO(String url) throws MalformedURLException {
		this.url = new URL(url).toString();
	}

	public void addHeader(String name, String value) {
		headers.put(name, Arrays.asList(value));
	}

	public void connect(final IOCallback callback) {
		// a connection of its own (as each old SocketIO had), with this one's headers
		socket = IO.socket(java.net.URI.create(url), IO.Options.builder().setForceNew(true).setExtraHeaders(headers).build());
		socket.on(Socket.EVENT_CONNECT, args -> callback.onConnect());
		socket.on(Socket.EVENT_DISCONNECT, args -> callback.onDisconnect());
		socket.on(Socket.EVENT_CONNECT_ERROR, args -> callback.onError(new SocketIOException("connect error", args.length > 0 && args[0] instanceof Throwable ? (Throwable) args[0] : null)));
		// Events are taken from the decoded packets: events that arrive while the socket is still
		// connecting (netty-socketio sends those of its connect listeners first) are buffered by
		// socket.io-client 2.1.x and later handed on past onAnyIncoming, so they'd be lost. No acks.
		final String nsp = java.net.URI.create(url).getPath().isEmpty() ? "/" : java.net.URI.create(url).getPath();
		socket.io().on(Manager.EVENT_PACKET, args -> {
			Packet<?> p = (Packet<?>) args[0];
			if (p.type != Parser.EVENT || !nsp.equals(p.nsp) || !(p.data instanceof JSONArray)) return;
			JSONArray a = (JSONArray) p.data;
			String event = a.optString(0);
			Object first = a.length() > 1 ? a.opt(1) : null;
			if (!event.equals("message")) {
				Object[] rest = new Object[Math.max(0, a.length() - 1)];
				for (int i = 1; i < a.length(); i++) rest[i - 1] = a.opt(i);
				callback.on(event, null, rest);
			} else if (first instanceof JSONObject)
				callback.onMessage((JSONObject) first, null);
			else
				callback.onMessage(first == null ? "" : String.valueOf(first), null);
		});
		socket.connect();
	}

	public void send(String message) {
		socket.send(message);
	}

	public void emit(String event, Object... args) {
		socket.emit(event, args);
	}

	public void disconnect() {
		socket.disconnect();
	}
}
