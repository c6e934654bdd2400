/*
 * Checked exception thrown when the client secret or the package name is missing.
 */
package com.mobile.sdk.token;

public class TokenException extends Exception {
    public TokenException(String detailMessage) {
        super(detailMessage);
    }
}
