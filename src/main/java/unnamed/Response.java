/*
 * Carries a request's outcome from parseNetworkResponse to RequestQueue: a success holds a result
 * and a cache entry, an error holds only the VolleyError.
 */
package unnamed;

/**
 * The parsed result of a request, or the error it failed with.
 */
public class Response {

	public final Object result;
	public final DiskBasedCache.Entry cacheEntry;
	public final VolleyError error;

	private Response(Object result, DiskBasedCache.Entry cacheEntry, VolleyError error) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = error;
	}

	public static Response success(Object result, DiskBasedCache.Entry cacheEntry) {
		return new Response(result, cacheEntry, null);
	}

	public static Response error(VolleyError error) {
		return new Response(null, null, error);
	}

	public boolean isSuccess() {
		// Only error is checked, so a success with a null result still counts as a success.
		return error == null;
	}
}
