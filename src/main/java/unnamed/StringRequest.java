package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends Request {
	/**
	 * Receives the decoded String. Errors go to the listener passed to the superclass.
	 */
	private final ResponseListener responseListener;

	/**
	 * Creates a new request with the given method.
	 * 
	 * @param method
	 *            the request method to use
	 * @param url
	 *            URL to fetch the string at
	 * @param listener
	 *            Listener to receive the String response
	 * @param errorListener
	 *            Error listener
	 */
	public StringRequest(int method, String url,
			ResponseListener listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		responseListener = listener;
	}

	/**
	 * Creates a new GET request.
	 * 
	 * @param url
	 *            URL to fetch the string at
	 * @param listener
	 *            Listener to receive the String response
	 * @param errorListener
	 *            Error listener
	 */
	public StringRequest(String url, ResponseListener listener,
			ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}

	protected void notifyListener(String string) {
		responseListener.onResponse(string);
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The charset named in the response headers. An unsupported name falls back to the
			// platform default charset.
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		// The cache entry is built from the response headers.
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Object response) {
		// Expects the String built by parseNetworkResponse. Any other type throws
		// ClassCastException.
		notifyListener((String) response);
	}
}
