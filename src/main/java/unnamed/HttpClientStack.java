/*
 * Builds an Apache HttpPost or HttpGet from a Request and copies its headers. It runs the request
 * on the AndroidHttpClient, then packs status, headers and body into a NetworkResponse for
 * BasicNetwork.
 */
package unnamed;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * HttpStack over the Apache HTTP client (used below API level 9).
 */
public class HttpClientStack implements HttpStack {

	private final AndroidHttpClient client;

	public HttpClientStack(AndroidHttpClient client) {
		this.client = client;
	}

	@Override
	public NetworkResponse performRequest(Request request)
			throws IOException, CredentialsRequiredException {
		HttpRequestBase httpRequest;
		// Any method value other than POST, including values outside Request.Method, is sent as
		// GET.
		if (request.getMethod() == Request.Method.POST) {
			HttpPost post = new HttpPost(request.getUrl());
			byte[] body = request.getBody();
			// A null body sends the POST with no entity; JsonRequest returns null when built
			// without a JSON object.
			if (body != null) {
				ByteArrayEntity entity = new ByteArrayEntity(body);
				entity.setContentType(request.getBodyContentType());
				post.setEntity(entity);
			}
			httpRequest = post;
		} else {
			httpRequest = new HttpGet(request.getUrl());
		}
		for (Object o : request.getHeaders().entrySet()) {
			Map.Entry e = (Map.Entry) o;
			httpRequest.addHeader((String) e.getKey(), (String) e.getValue());
		}
		HttpResponse response = client.execute(httpRequest);
		// Case-insensitive, so a lookup of "Content-Type" also finds "content-type". A header the
		// reply repeats keeps only its last value.
		Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Header h : response.getAllHeaders()) {
			headers.put(h.getName(), h.getValue());
		}
		// A reply without an entity, such as a 204, gives an empty array instead of null, so
		// NetworkResponse.toString can read data.length.
		byte[] data = response.getEntity() == null
				? new byte[0] : EntityUtils.toByteArray(response.getEntity());
		return new NetworkResponse(response.getStatusLine().getStatusCode(), data, headers);
	}
}
