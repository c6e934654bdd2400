/*
 * An LruCache of bitmaps keyed by string that weighs each entry as row bytes times height, so the
 * constructor's limit is in bytes; putIfAbsent leaves an existing entry in place.
 */
package com.syvavo.ads.auth;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryCache extends LruCache<String, Bitmap> {

	final ImageCache owner;

	public MemoryCache(ImageCache owner, int maxMemory) {
		super(maxMemory);
		this.owner = owner;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return entrySize(key, value);
	}

	protected int entrySize(String key, Bitmap value) {
		return ImageCache.sizeOf(value);
	}

	public Bitmap getBitmap(String key) {
		return get(key);
	}

	public void putIfAbsent(String key, Bitmap bitmap) {
		if (getBitmap(key) == null)
			put(key, bitmap);
	}

}
