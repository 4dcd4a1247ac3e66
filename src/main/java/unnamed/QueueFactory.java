package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.io.File;

/**
 * Builds started RequestQueues that keep their disk cache under the app cache directory.
 */
public class QueueFactory {

	private static final String cacheDirName = "Lotwise_Volley";
	
	/**
	 * Creates a default instance of the worker pool and calls
	 * {@link RequestQueue#start()} on it.
	 *
	 * @param context A {@link Context} to use for creating the cache dir.
	 * @param stack An {@link HttpStack} to use for the network, or null for default.
	 * @param maxDiskCacheBytes the maximum size of the disk cache, in bytes. Use -1 for default size.
	 * @return A started {@link RequestQueue} instance.
	 */
	public static RequestQueue newQueue(Context context, HttpStack stack, int maxDiskCacheBytes) {
		// The cache lives in its own subdirectory of the context cache directory.
		File cacheDir = new File(context.getCacheDir(), cacheDirName);

		// Used if the package lookup fails. Only the HttpClientStack branch uses the user agent.
		String userAgent = "volley/0";
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// Takes the form packageName/versionCode.
			userAgent = packageName + "/" + info.versionCode;
		} catch (NameNotFoundException e) {
		}

		if (stack == null) {
			// API level 9 and later use HurlStack. A caller-supplied stack is never replaced.
			if (Build.VERSION.SDK_INT >= 9) {
				stack = new HurlStack();
			} else {
				// Below API level 9 the Apache HTTP client is used
				stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
			}
		}

		BasicNetwork network = new BasicNetwork(stack);
		
		RequestQueue queue;
		// Any value of -1 or lower selects the cache's default size. 0 and above is passed on as
		// the limit.
		if (maxDiskCacheBytes <= -1)
		{
			// No maximum size specified
		    queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
		}
		else
		{
			// Disk cache size specified
		    queue = new RequestQueue(new DiskBasedCache(cacheDir, maxDiskCacheBytes), network);
		}

		// The queue is returned already started.
		queue.start();

		return queue;
	}

	/**
	 * Creates a default instance of the worker pool and calls
	 * {@link RequestQueue#start()} on it.
	 *
	 * @param context A {@link Context} to use for creating the cache dir.
	 * @param maxDiskCacheBytes the maximum size of the disk cache, in bytes. Use -1 for default size.
	 * @return A started {@link RequestQueue} instance.
	 */
	public static RequestQueue newQueue(Context context, int maxDiskCacheBytes) {
		return newQueue(context, null, maxDiskCacheBytes);
	}
	
	/**
	 * Creates a default instance of the worker pool and calls
	 * {@link RequestQueue#start()} on it.
	 *
	 * @param context A {@link Context} to use for creating the cache dir.
	 * @param stack An {@link HttpStack} to use for the network, or null for default.
	 * @return A started {@link RequestQueue} instance.
	 */
	public static RequestQueue newQueue(Context context, HttpStack stack) {
		// -1 selects the default disk cache size.
		return newQueue(context, stack, -1);
	}

	/**
	 * Creates a default instance of the worker pool and calls
	 * {@link RequestQueue#start()} on it.
	 *
	 * @param context A {@link Context} to use for creating the cache dir.
	 * @return A started {@link RequestQueue} instance.
	 */
	public static RequestQueue newQueue(Context context) {
		return newQueue(context, null);
	}
}
