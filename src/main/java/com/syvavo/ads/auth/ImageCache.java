package com.syvavo.ads.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Two-level bitmap cache: a size-bounded memory LRU in front of a disk LRU keyed by a hash of the
 * caller's string. One shared instance is created through getInstance.
 */
public class ImageCache {

	private static final String TAG = ImageCache.class.getSimpleName();
	
	/** Destination image format */
	final static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

	/** Memory cache variables **/
	private MemoryCache memoryCache;

	/** Disk cache variables **/
	private DiskLruCache diskCache;
	private CacheConfig config;

	/** Thread control objects **/
	private final Object lock = new Object();
	/**
	 * Stays true until initDiskCache finishes, even if the disk cache could not be opened.
	 * getFromDisk blocks on lock while it is true.
	 */
	private boolean initializing = true;

	private static ImageCache instance;

	private ImageCache(Context context, String dirName) {
		initCache(new CacheConfig(context, dirName));
	}

	/**
	 * Get the size in bytes of a bitmap.
	 */
	public static int sizeOf(Bitmap bitmap) {
		ApiConfig.supportsHoneycombMR1();
		// Byte count of the pixel data, for example 100 rows of 400 bytes gives 40000. MemoryCache
		// charges each entry this amount against its limit.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Check if external storage is removable.
	 * 
	 * @return true if external storage is removable.
	 */
	public static boolean isExternalStorageRemovable() {
		if (ApiConfig.supportsGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	/**
	 * Get the usable space in bytes on the given path.
	 */
	public static long getUsableSpace(File path) {
		if (ApiConfig.supportsGingerbread()) {
			return path.getUsableSpace();
		}
		final StatFs stats = new StatFs(path.getPath());
		// Older path: both values are widened to long before multiplying, so large volumes do not
		// overflow int.
		return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
	}

	/**
	 * The instance is created lazily without synchronization, so two threads calling this at the
	 * same moment can each build one. Only the first call's context is used.
	 */
	public static ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context, "ads_cache");
		}
		return instance;
	}

	/**
	 * Get a usable cache directory (external if available, internal otherwise).
	 * 
	 * @param context
	 *            The context to use
	 * @param dirName
	 *            The directory name for the cache
	 * @return The cache dir
	 */
	public static File getDiskCacheDir(Context context, String dirName) {

		// External storage is used when it is mounted or cannot be removed. Otherwise the app's
		// internal cache directory is used.
		String cachePath = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())
				|| !isExternalStorageRemovable() ? getExternalCacheDir(context)
				.getPath() : context.getCacheDir().getPath();

		return new File(cachePath + File.separator + dirName);
	}

	/**
	 * Get the external app cache directory.
	 * 
	 * @param context
	 *            The context to use
	 * @return The external cache dir
	 */
	public static File getExternalCacheDir(Context context) {
		File externalCacheDir = null;
		if (ApiConfig.supportsFroyo()) {
			externalCacheDir = context.getExternalCacheDir();
		}

		// Fallback when the platform call is unavailable or returns null. The path is built under
		// the external storage root.
		if (externalCacheDir == null) {
			// Before Froyo, or when it is unavailable, we need to construct the external cache dir ourselves
			final String cacheDir = "/Android/data/" + context.getPackageName()
					+ "/cache/";
			externalCacheDir = new File(Environment.getExternalStorageDirectory().getPath()
					+ cacheDir);
		}
		return externalCacheDir;
	}

	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable
	 * for using as a disk filename.
	 * 
	 * @param key
	 *            The key used to store the file
	 * @return A unique hash key
	 */
	public static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			// The digest is written as lowercase hex, two characters per byte, so an MD5 key is
			// always 32 characters long.
			cacheKey = toHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is missing, String.hashCode is used instead. That key can be negative and can
			// collide with other keys.
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	/**
	 * A utility method to convert a byte to a hexadecimal string.
	 * 
	 * @param bytes
	 *            byte array to attempt to convert to string
	 * @return Hex string representation of byte array
	 */
	private static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			// Pads single-digit bytes, for example 0x0a becomes "0a" rather than "a". This keeps
			// every byte at two characters so keys do not run together.
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	private void initCache(CacheConfig config) {
		this.config = config;
		if(config.memoryCacheEnabled) {
			// When memoryCacheEnabled is false, memoryCache stays null and getFromMemory returns
			// null.
			memoryCache = new MemoryCache(this, config.maxMemorySize);
		}
		if(config.initOnCreate) {
			// If initOnCreate is false, initDiskCache must be called later. Until then,
			// getFromDisk waits for it.
			initDiskCache();
		}
	}

	public Bitmap getBitmap(String data) {
		// First try the memory cache
		Bitmap bitmap = getFromMemory(data);
		if (bitmap == null) {
			// Now try the disk cache
			bitmap = getFromDisk(data);
			if (bitmap != null) {
				// This call only computes the size and does not store the bitmap. It also assumes
				// memoryCache is non-null.
				memoryCache.entrySize(data, bitmap);
			}
		}
		return bitmap;
	}

	public void initDiskCache() {
		synchronized (lock) {
			// Opens the cache only when it is absent or closed, so repeated calls are harmless.
			if (diskCache == null || diskCache.isClosed()) {
				File diskCacheDir = config.cacheDir;
				if (config.diskCacheEnabled && diskCacheDir != null) {
					if (!diskCacheDir.exists()) {
						diskCacheDir.mkdirs();
					}
					// The disk cache is created only if the free space exceeds its maximum size.
					// Otherwise diskCache stays null and disk reads and writes are skipped.
					if (getUsableSpace(diskCacheDir) > config.maxDiskSize) {
						try {
							diskCache = DiskLruCache.open(diskCacheDir, 1, 1,
									config.maxDiskSize);
						} catch (IOException e) {
							// If opening fails, the directory is cleared, so later calls do not
							// try to open it again.
							config.cacheDir = null;
							Log.e(TAG, "initDiskCache - " + e);
						}
					}
				}
			}
			// Runs on every path, including failure, so threads waiting in getFromDisk always
			// wake.
			initializing = false;
			lock.notifyAll();
		}
	}
	
	public void put(String data, Bitmap bitmap) {
		// Null keys or bitmaps are ignored silently.
		if (data == null || bitmap == null) {
			return;
		}

		/**
		 * Add to memory cache
		 */
		if (memoryCache != null && memoryCache.getBitmap(data) == null) {
			memoryCache.putIfAbsent(data, bitmap);
		}

		/**
		 * Also add to disk cache
		 */
		synchronized (lock) {
			if (diskCache != null) {
				final String key = hashKeyForDisk(data);
				OutputStream out = null;
				try {
					DiskLruCache.Snapshot snapshot = diskCache.get(key);
					// Existing entries are never overwritten, so the first bitmap stored under a
					// key is kept.
					if (snapshot == null) {
						final DiskLruCache.Editor editor = diskCache.edit(key);
						// edit returns null when another edit on the key is in progress, and the
						// write is then skipped.
						if (editor != null) {
							out = editor.newOutputStream(0);
							bitmap.compress(
									config.compressFormat,
									config.compressQuality, out);
							editor.commit();
							out.close();
						}
					} else {
						// The snapshot's stream is closed so the existing entry is not left open.
						snapshot.getInputStream(0).close();
					}
				} catch (final IOException e) {
					Log.e(TAG, "addBitmapToCache - " + e);
				} catch (Exception e) {
					Log.e(TAG, "addBitmapToCache - " + e);
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}
	}
	

	public Bitmap getFromMemory(String data) {
		Bitmap memBitmap = null;

		// First try the memory cache
		if (memoryCache != null) {
			memBitmap = memoryCache.getBitmap(data);
		}

		return memBitmap;
	}

	public Bitmap getFromDisk(String data) {
		// The key is hashed the same way as in put, so both methods address the same entry.
		final String key = hashKeyForDisk(data);
		Bitmap bitmap = null;
		InputStream inputStream = null;
		synchronized (lock) {
			// Blocks until initDiskCache has run at least once. Interrupts are swallowed and the
			// wait continues.
			while (initializing) { // Wait
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
			if (diskCache != null) {
				try {
					final DiskLruCache.Snapshot snapshot = diskCache.get(key);
					if (snapshot != null) {
						inputStream = snapshot.getInputStream(0);
						if (inputStream != null) {
							bitmap = BitmapFactory.decodeStream(inputStream);
						}
					}
				} catch (final IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}
		return bitmap;
	}

}
