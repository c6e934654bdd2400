/*
 * Enumerates two delay modes, RELATIVE and ABSOLUTE.
 */
package com.syvavo.ads.storage;

public enum DelayMode {
	RELATIVE, ABSOLUTE
}
