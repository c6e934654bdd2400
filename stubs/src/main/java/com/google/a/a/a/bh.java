package com.google.a.a.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's tracker, which no package registry serves. It sends nothing:
 * each hit is written to the log and kept in {@link #hits}.
 */
public class bh {

	/** Every hit sent through any tracker, newest last, as "trackingId|kind|fields". */
	public static final List<String> hits = new ArrayList<String>();

	private final String trackingId;

	bh(String trackingId) {
		this.trackingId = trackingId;
	}

	/** A screen view. */
	public void a(String screen) {
		record("view", screen);
	}

	/** An event. */
	public void a(String category, String action, String label, Long value) {
		record("event", category + "|" + action + "|" + label + "|" + value);
	}

	/** A timing. */
	public void a(String category, long millis, String name, String label) {
		record("timing", category + "|" + millis + "|" + name + "|" + label);
	}

	private void record(String kind, String fields) {
		String hit = trackingId + "|" + kind + "|" + fields;
		synchronized (hits) {
			hits.add(hit);
		}
		Log.i("Analytics", hit);
	}
}
