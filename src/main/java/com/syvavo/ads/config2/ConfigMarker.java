/*
 * Empty interface declaring no methods, so implementing it adds no behaviour.
 */
package com.syvavo.ads.config2;

public interface ConfigMarker {
}
