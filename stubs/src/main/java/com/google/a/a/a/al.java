package com.google.a.a.a;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's entry point, which no package registry serves. Keeps the
 * callers' names: al.a(context).a(trackingId) gives the tracker.
 */
public class al {

	private static al instance;

	private al() {
	}

	public static synchronized al a(Context context) {
		if (instance == null) {
			instance = new al();
		}
		return instance;
	}

	public bh a(String trackingId) {
		return new bh(trackingId);
	}
}
