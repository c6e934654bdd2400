package com.mobile.sdk.token.internal;

import b.a.e.a.i;

import com.mobile.sdk.token.TokenManager;
import com.google.b.j;

import java.io.IOException;
import java.io.InputStreamReader;

final class RestErrorHandler implements i {

    @Override
    public boolean a(b.a.c.a.i response) throws IOException {
        return response.g() / 100 != 2;
    }

    @Override
    public void b(b.a.c.a.i response) throws IOException {
        RestLog.log("RestTemplate HandleError -- status code : " + response.g());

        j gson = new j();
        String value = RestLog.readStream(new InputStreamReader(response.a()));

        RestLog.log("Raw Response : " + value);

        RestError res = gson.a(value, RestError.class);
        if (res == null) {
            throw new IOException("REST ERROR :  UNKNOWN ERROR");
        } else if (res.code == 418) {
            RestLog.log("Invalid Token error");
            TokenManager.resetToken();
        } else {
            throw new IOException(res.toString());
        }
    }
}
