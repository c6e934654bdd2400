/*
 * Gson model of an error body; RestErrorHandler compares its code with 418.
 */
package com.mobile.sdk.token.internal;

import com.google.gson.annotations.SerializedName;

public class RestError {

    @SerializedName("message")
    public String message;

    @SerializedName("code")
    public int code;

    @Override
    public String toString() {
        return "REST ERROR : " + message;
    }

}
