/*
 * Holder that the HTTP stacks fill and BasicNetwork checks by statusCode before a Request parses
 * data and headers.
 */
package unnamed;

import java.util.Map;

/**
 * Status, headers and body of an HTTP reply.
 */
public class NetworkResponse {

	public final int statusCode;
	public final byte[] data;
	public final Map<String, String> headers;

	public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
	}

	@Override
	public String toString() {
		// Reports only the body's length, so data has to be non-null; both stacks supply an empty
		// array rather than null.
		return "NetworkResponse{statusCode=" + statusCode + ", " + data.length + " bytes}";
	}
}
