/*
 * Holds the settings ImageCache reads as it builds its caches: a 5 MiB memory cap, a 10 MiB disk
 * cap, PNG output at quality 70, on/off flags and a cache directory resolved in the constructor.
 */
package com.syvavo.ads.auth;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class CacheConfig {

	/** Memory cache control **/
	public int maxMemorySize = 1024 * 1024 * 5;

	/** Disk cache control **/
	public int maxDiskSize = 1024 * 1024 * 10;
	public Bitmap.CompressFormat compressFormat = ImageCache.compressFormat;
	public int compressQuality = 70;

	public boolean memoryCacheEnabled = true;
	public boolean diskCacheEnabled = true;
	public boolean clearBeforeUse = false;
	public boolean initOnCreate = true;

	public File cacheDir = null;

	public CacheConfig(Context context, String dirName) {
		cacheDir = ImageCache.getDiskCacheDir(context, dirName);
	}

}
