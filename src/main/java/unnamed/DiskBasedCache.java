/*
 * Keeps a cache directory and a size limit, plus Entry, which pairs a reply's body with its
 * headers for Response; nothing here writes to or reads from the directory.
 */
package unnamed;

import java.io.File;
import java.util.Map;

/**
 * Holds the cache directory and size limit. The SDK only sends POSTs, so nothing is stored or
 * read.
 */
public class DiskBasedCache {

	/** Body and headers of a reply, as built by HttpHeaderParser.parseCacheHeaders. */
	public static class Entry {
		public final byte[] data;
		public final Map<String, String> headers;

		public Entry(byte[] data, Map<String, String> headers) {
			this.data = data;
			this.headers = headers;
		}
	}

	private final File rootDirectory;
	/**
	 * Stored only; no code here enforces the limit.
	 */
	private final int maxCacheSizeInBytes;

	public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
		this.rootDirectory = rootDirectory;
		this.maxCacheSizeInBytes = maxCacheSizeInBytes;
	}

	/** Default limit 5 MB. */
	public DiskBasedCache(File rootDirectory) {
		// 5 * 1024 * 1024 = 5242880 bytes.
		this(rootDirectory, 5 * 1024 * 1024);
	}
}
