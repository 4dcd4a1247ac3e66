package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A mechanism for an application to synchronously receive the result from a
 * {@link Request}.
 * 
 * <p>
 * Instances of this class can be used as both a {@link ResponseListener} and an
 * {@link ErrorListener}. For example:
 * 
 * <pre>
 * ResultFuture future = ResultFuture.create();
 * Request request = new MyRequest(url, future, future);
 * requestQueue.add(request)
 * </pre>
 * 
 * If a result is needed synchronously:
 * 
 * <pre>
 * try {
 *	Result result = future.get();
 *} catch (InterruptedException e) {
 *	/* Exception handling *&#47;
 *} catch (ExecutionException e) {
 *	/* Exception handling *&#47;
 *}
 * </pre>
 * 
 * <p>
 * Cancelling the request is achieved by:
 * 
 * <pre>
 * future.cancel(true);
 * </pre>
 * 
 * <p>
 * Finally, if a non-null {@link Request} is passed to
 * {@link #setRequest(Request)} then cancelling this future will cause
 * {@link Request#cancel()} to be invoked.
 */
public class ResultFuture implements ErrorListener, ResponseListener, Future {
	/**
	 * Create a new future.
	 */
	public static ResultFuture create() {
		return new ResultFuture();
	}

	private Request request;
	private boolean done = false;
	private Object result;
	private VolleyError error;

	private ResultFuture() {
	}

	/**
	 * Optional {@link Request} that can be set so that
	 * {@link Future#cancel(boolean)} can cancel the request if this future is
	 * cancelled.
	 * 
	 * @param request
	 *            the request to cancel together with this future
	 */
	public void setRequest(Request request) {
		this.request = request;
	}

	@Override
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		// The interrupt flag is not used. Without a request nothing can be cancelled, and a
		// finished future returns false.
		if (request == null) {
			return false;
		}
		if (!isDone()) {
			// Only the request is cancelled. isDone then reports true through isCancelled, but a
			// thread blocked in get is not woken.
			request.cancel();
			return true;
		}
		return false;
	}

	@Override
	public Object get() throws InterruptedException, ExecutionException {
		try {
			return doGet(null);
		} catch (TimeoutException e) {
			// A null timeout waits with no limit, so a TimeoutException is not expected here and
			// is rethrown as an AssertionError.
			throw new AssertionError(e);
		}
	}

	@Override
	public Object get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		// Conversion truncates, so 500 microseconds becomes 0 ms and doGet returns or times out
		// without waiting.
		return doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
	}

	/**
	 * Runs under this monitor. wait releases the monitor so onResponse and onErrorResponse can
	 * run. The error is checked before done, so an error wins over a response.
	 */
	private synchronized Object doGet(Long timeoutMs)
			throws InterruptedException, ExecutionException, TimeoutException {
		if (error != null) {
			throw new ExecutionException(error);
		}

		if (done) {
			return result;
		}

		// Null waits until notified. Zero or a negative value does not wait at all.
		if (timeoutMs == null) {
			wait(0);
		} else if (timeoutMs > 0) {
			wait(timeoutMs);
		}

		if (error != null) {
			throw new ExecutionException(error);
		}

		if (!done) {
			throw new TimeoutException();
		}
		return result;
	}

	@Override
	public boolean isCancelled() {
		if (request == null) {
			return false;
		}
		return request.isCanceled();
	}

	@Override
	public synchronized boolean isDone() {
		// A cancelled request also counts as done.
		return done || error != null || isCancelled();
	}

	@Override
	public synchronized void onResponse(Object response) {
		// done is set before notifyAll so a woken get sees the result.
		done = true;
		result = response;
		notifyAll();
	}

	@Override
	public synchronized void onErrorResponse(VolleyError error) {
		this.error = error;
		notifyAll();
	}
}
