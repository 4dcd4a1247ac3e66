/*
 * Callback for JsonRequest's parsed JSONObject, called on the queue's worker thread.
 */
package unnamed;

/** Receives a request's parsed result. */
public interface ResponseListener {
	void onResponse(Object response);
}
