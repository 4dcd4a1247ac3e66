/*
 * Reads the charset from Content-Type for JsonRequest and wraps a reply's body and headers as a
 * cache entry.
 */
package unnamed;

import java.util.Map;

/**
 * Reads the charset and the cache entry from a reply.
 */
public class HttpHeaderParser {

	/** The charset parameter of Content-Type, else ISO-8859-1. */
	public static String parseCharset(Map<String, String> headers) {
		return parseCharset(headers, "ISO-8859-1");
	}

	public static String parseCharset(Map<String, String> headers, String defaultCharset) {
		// An exact-case lookup; both stacks build case-insensitive maps, so any casing the server
		// sent is still found.
		String type = headers == null ? null : headers.get("Content-Type");
		if (type != null) {
			// For example, application/json; charset="UTF-8" splits into two parameters, and the
			// second gives UTF-8 once trimmed and unquoted. Only the first charset parameter is
			// used.
			for (String param : type.split(";")) {
				String[] pair = param.trim().split("=", 2);
				if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
					return pair[1].trim().replace("\"", "");
				}
			}
		}
		return defaultCharset;
	}

	public static DiskBasedCache.Entry parseCacheHeaders(NetworkResponse response) {
		// The entry holds the response's own array and map; nothing is copied.
		return new DiskBasedCache.Entry(response.data, response.headers);
	}
}
