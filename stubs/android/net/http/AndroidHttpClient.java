// Stand-in for the platform class android.net.http.AndroidHttpClient, which left Android in
// API 23. Hands requests on to Apache HttpClient 4.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient {

	/**
	 * Unlike the platform class, this stub has no close(), so this client is never closed.
	 */
	private final CloseableHttpClient delegate;

	private AndroidHttpClient(String userAgent) {
		delegate = HttpClientBuilder.create().setUserAgent(userAgent).build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}
}
