/*
 * A blocking HTTP POST helper. requestServer sends message as a URL-encoded form field to url +
 * request and keeps the reply body in the public field result, which the caller reads after the
 * call returns.
 */
package ns.bet.online.TexasHoldem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import android.util.Log;

/**
 * Posts one request to the server (form field "message" holding the JSON) and keeps the reply in result.
 * Runs on the caller's thread; on any failure result is "".
 */
public class Request {
	public String result = "";

	public void requestServer(String url, String request, String message) {
		try {
			HttpClient client = new DefaultHttpClient();
			// Turns off the Expect: 100-continue handshake, so the body goes with the request
			// instead of waiting for the server's interim reply.
			client.getParams().setParameter("http.protocol.expect-continue", false);
			HttpPost post = new HttpPost(url + request);
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("message", message));
			post.setEntity(new UrlEncodedFormEntity(postParameters));
			HttpResponse response = client.execute(post);
			// The reader uses the platform default charset to decode the reply.
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line;
			while ((line = in.readLine()) != null) {
				// readLine strips line endings, so each line gets "\n" back; the stored reply
				// therefore always ends in a newline.
				sb.append(line + "\n");
			}
			in.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.i("Request", request + ": " + e);
			// result is reset so that a failed call never leaves the previous reply in place.
			result = "";
		}
	}
}
