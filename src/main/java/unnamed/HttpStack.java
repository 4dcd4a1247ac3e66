/*
 * One blocking call per request; HurlStack and HttpClientStack implement it, and BasicNetwork
 * turns its IOException into a VolleyError.
 */
package unnamed;

import java.io.IOException;

/** Performs one HTTP request with the request's method, headers and body. */
public interface HttpStack {
	NetworkResponse performRequest(Request request)
			throws IOException, CredentialsRequiredException;
}
