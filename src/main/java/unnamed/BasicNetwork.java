/*
 * Turns one stack call into either a 2xx NetworkResponse or a VolleyError, so RequestQueue has
 * only one exception type to catch.
 */
package unnamed;

import java.io.IOException;

/**
 * Runs a request on the stack; a status outside 2xx or an IOException becomes a VolleyError.
 */
public class BasicNetwork {

	private final HttpStack stack;

	public BasicNetwork(HttpStack stack) {
		this.stack = stack;
	}

	public NetworkResponse performRequest(Request request) throws VolleyError {
		NetworkResponse response;
		try {
			response = stack.performRequest(request);
		} catch (IOException e) {
			throw new VolleyError(e);
		}
		// For example, 304 or 500 fail here with the reply attached as networkResponse, while
		// anything from 200 through 299 passes.
		if (response.statusCode < 200 || response.statusCode > 299) {
			throw new VolleyError(response);
		}
		return response;
	}
}
