package com.mobile.sdk.token.internal;

import com.google.b.a.b_2;

public class RestError {

    @b_2(a = "message")
    public String message;

    @b_2(a = "code")
    public int code;

    @Override
    public String toString() {
        return "REST ERROR : " + message;
    }

}
