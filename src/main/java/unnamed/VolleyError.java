/*
 * The single exception type for request failures. BasicNetwork uses the response form for non-2xx
 * replies and the cause form for IOExceptions, and JsonRequest uses the cause form for decoding
 * and parse errors.
 */
package unnamed;

/**
 * A failed request. networkResponse is set when an HTTP reply arrived, else null.
 */
public class VolleyError extends Exception {

	public final NetworkResponse networkResponse;

	public VolleyError() {
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response) {
		networkResponse = response;
	}

	public VolleyError(String message) {
		super(message);
		networkResponse = null;
	}

	public VolleyError(String message, Throwable cause) {
		super(message, cause);
		networkResponse = null;
	}

	public VolleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}
}
