/*
 * Base for queued requests. It holds method, URL and error listener, and supplies default headers,
 * body and content type to the stacks. Its cancel flag is checked by RequestQueue both before
 * sending and before delivering.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A request the queue performs; subclasses parse the reply and hand it to their listener.
 */
public abstract class Request {

	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	private final int method;
	private final String url;
	private final ErrorListener errorListener;
	/**
	 * volatile because cancel() may be called from another thread while the queue's worker reads
	 * the flag.
	 */
	private volatile boolean canceled;

	public Request(int method, String url, ErrorListener errorListener) {
		this.method = method;
		this.url = url;
		this.errorListener = errorListener;
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public Map getHeaders() throws CredentialsRequiredException {
		// A new empty map on each call; subclasses override it to add headers.
		return new HashMap();
	}

	/** Null means no body. */
	public byte[] getBody() {
		return null;
	}

	public String getBodyContentType() {
		// Only used when a subclass returns a body; JsonRequest overrides it.
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	protected abstract Response parseNetworkResponse(NetworkResponse response);

	protected abstract void deliverResponse(Object response);

	public void deliverError(VolleyError error) {
		// A request built with a null error listener drops its errors.
		if (errorListener != null) {
			errorListener.onErrorResponse(error);
		}
	}
}
