package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The context the engine and the app's static code read resources through. It must be set before
 * any class whose static initialisers look up strings is loaded.
 */
public class AppContext {
	private static Context context;

	public static void init(Context ctx) {
		setContext(ctx);
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static Context getContext() {
		return context;
	}

	public static Resources getResources() {
		return context.getResources();
	}

	public static String getString(int resId) {
		return context.getString(resId);
	}

	/** A string resource by name. */
	public static String getString(String name) {
		return context.getString(getResourceId(name, "string"));
	}

	/** A resource id by name and type, 0 when there is none. */
	public static int getResourceId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static InputStream openResource(int resId) {
		return context.getResources().openRawResource(resId);
	}

	/** A raw resource by name; throws when there is none, so callers can fall back to assets. */
	public static InputStream openStream(String name) throws IOException {
		int resId = getResourceId(name, "raw");
		if (resId == 0) {
			throw new FileNotFoundException("raw/" + name);
		}
		return openResource(resId);
	}

	public static InputStream openAsset(String path) throws IOException {
		return context.getAssets().open(path);
	}

	/** No data is preloaded into memory, so every file is read from its stream. */
	public static ByteBuffer getBuffer(String name) {
		return null;
	}
}
