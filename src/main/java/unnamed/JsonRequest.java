/*
 * A Request whose body is a JSONObject serialized when the request is built. The reply is parsed
 * into a JSONObject on the queue's worker thread and passed to the ResponseListener. A decoding or
 * parse failure becomes a VolleyError delivered to the error listener.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a JSONObject as the body and parses the reply into a JSONObject.
 */
public class JsonRequest extends Request {

	private final String body;
	private final ResponseListener listener;

	public JsonRequest(int method, String url, JSONObject jsonRequest,
			ResponseListener listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		// Serialized now, so later changes to the object are not sent.
		body = jsonRequest == null ? null : jsonRequest.toString();
		this.listener = listener;
	}

	@Override
	public byte[] getBody() {
		// Encoded as UTF-8 to match the charset declared by getBodyContentType.
		return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with the reply's Content-Type charset, or UTF-8 when none is given. An
			// unknown charset name throws UnsupportedEncodingException and becomes an error
			// response.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// An empty body or a top-level JSON array fails JSONObject parsing and goes to the
			// error listener.
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JSONException e) {
			return Response.error(new VolleyError(e));
		}
	}

	@Override
	protected void deliverResponse(Object response) {
		listener.onResponse(response);
	}
}
