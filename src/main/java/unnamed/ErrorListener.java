/*
 * Callback that Request.deliverError calls on the RequestQueue worker thread when a request fails.
 */
package unnamed;

/** Receives the error a request failed with. */
public interface ErrorListener {
	void onErrorResponse(VolleyError error);
}
