/* Stand-in for the old socket.io-java-client API that the bingo screen calls (served nowhere);
   these io.socket classes hand on to io.socket:socket.io-client. */
package io.socket;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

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
		socket = IO.socket(java.net.URI.create(url), IO.Options.builder().setExtraHeaders(headers).build());
		socket.on(Socket.EVENT_CONNECT, args -> callback.onConnect());
		socket.on(Socket.EVENT_DISCONNECT, args -> callback.onDisconnect());
		socket.on(Socket.EVENT_CONNECT_ERROR, args -> callback.onError(new SocketIOException("connect error", args.length > 0 && args[0] instanceof Throwable ? (Throwable) args[0] : null)));
		socket.onAnyIncoming(args -> {
			String event = (String) args[0];
			List<Object> rest = new ArrayList<Object>(Arrays.asList(args).subList(1, args.length));
			IOAcknowledge ack = null;
			if (!rest.isEmpty() && rest.get(rest.size() - 1) instanceof Ack) {
				final Ack a = (Ack) rest.remove(rest.size() - 1);
				ack = a::call;
			}
			if (!event.equals("message"))
				callback.on(event, ack, rest.toArray());
			else if (!rest.isEmpty() && rest.get(0) instanceof JSONObject)
				callback.onMessage((JSONObject) rest.get(0), ack);
			else
				callback.onMessage(String.valueOf(rest.isEmpty() ? "" : rest.get(0)), ack);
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
