/*
 * Holds requests in a blocking queue that one worker thread drains in order. For each request it
 * performs the call through BasicNetwork, lets the request parse the reply, and delivers the
 * result or error unless the request was cancelled meanwhile.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Performs added requests one at a time on its own daemon thread and delivers each result or
 * error on that thread. Cancelled requests get nothing.
 */
public class RequestQueue {

	private final DiskBasedCache cache;
	private final BasicNetwork network;
	private final BlockingQueue<Request> pending = new LinkedBlockingQueue<>();

	public RequestQueue(DiskBasedCache cache, BasicNetwork network) {
		this.cache = cache;
		this.network = network;
	}

	/**
	 * Every call starts another worker on the same queue, so calling it twice would let requests
	 * run in parallel.
	 */
	public void start() {
		Thread worker = new Thread(this::run, "RequestQueue");
		// A daemon thread, so the worker does not keep the JVM alive.
		worker.setDaemon(true);
		worker.start();
	}

	public Request add(Request request) {
		// Requests added before start() wait in the queue until a worker takes them.
		pending.add(request);
		return request;
	}

	private void run() {
		while (true) {
			Request request;
			try {
				request = pending.take();
			} catch (InterruptedException e) {
				// Interrupting the worker ends it, and requests still queued are never delivered.
				return;
			}
			if (request.isCanceled()) {
				continue;
			}
			Response response;
			try {
				// A network failure throws and is turned into an error Response here; a parse
				// failure already arrives as an error Response.
				response = request.parseNetworkResponse(network.performRequest(request));
			} catch (VolleyError e) {
				response = Response.error(e);
			}
			// Checked again after the network call, so a cancel made while the request was in
			// flight also suppresses delivery.
			if (request.isCanceled()) {
				continue;
			}
			try {
				if (response.isSuccess()) {
					request.deliverResponse(response.result);
				} else {
					request.deliverError(response.error);
				}
			} catch (RuntimeException e) {
				// A throwing listener must not stop the worker.
				e.printStackTrace();
			}
		}
	}
}
