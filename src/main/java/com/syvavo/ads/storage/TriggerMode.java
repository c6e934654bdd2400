/*
 * Enumerates two trigger modes, AFTER and EVERY.
 */
package com.syvavo.ads.storage;

public enum TriggerMode {
	AFTER, EVERY
}
