/*
 * Static settings for the identification code; a null debugEnabled turns logging off.
 */
package com.mobile.sdk.identification.internal;

public class IdentifierConfig {

    /**
     * Version of this library
     */
    public static final Integer libVersion = 2;
    public static Boolean debugEnabled = null;

}
