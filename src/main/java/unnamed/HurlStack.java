/*
 * Opens an HttpURLConnection for the URL and sets method, headers and body. It reads status,
 * headers and body into a NetworkResponse, taking the body from the error stream for status 400
 * and above. The connection is disconnected whether or not reading succeeds.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HttpStack over java.net.HttpURLConnection.
 */
public class HurlStack implements HttpStack {

	@Override
	public NetworkResponse performRequest(Request request)
			throws IOException, CredentialsRequiredException {
		Map requestHeaders = request.getHeaders();
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			// Only POST and GET are sent; any other method value becomes GET.
			conn.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
			for (Object o : requestHeaders.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				conn.setRequestProperty((String) e.getKey(), (String) e.getValue());
			}
			byte[] body = request.getBody();
			if (body != null) {
				conn.setDoOutput(true);
				// Set after the request's own headers, so it overrides any Content-Type that
				// getHeaders() supplied.
				conn.setRequestProperty("Content-Type", request.getBodyContentType());
				// The body is written and the stream closed before getResponseCode below waits for
				// the reply.
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			int status = conn.getResponseCode();
			Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				// HttpURLConnection lists the status line under a null key; it is skipped so the
				// map holds only real headers.
				if (h.getKey() != null) {
					// Repeated headers are joined, e.g. two values a and b become "a, b".
					headers.put(h.getKey(), String.join(", ", h.getValue()));
				}
			}
			// From 400 up, getInputStream throws, so the error stream is read instead. It can be
			// null, which readAll turns into an empty array.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return new NetworkResponse(status, readAll(in), headers);
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			// try-with-resources closes the given stream once it has been read to the end.
			try (InputStream is = in) {
				byte[] buf = new byte[4096];
				for (int n; (n = is.read(buf)) != -1; ) {
					out.write(buf, 0, n);
				}
			}
		}
		return out.toByteArray();
	}
}
