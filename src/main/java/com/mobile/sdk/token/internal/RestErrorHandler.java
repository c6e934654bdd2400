/*
 * Decides which HTTP responses count as errors and parses their bodies as RestError. An error
 * whose code is 418 clears the cached token through TokenManager and is not thrown, so the call
 * returns normally. Every other error becomes an IOException, including one whose body parses to
 * nothing.
 */
package com.mobile.sdk.token.internal;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

import com.mobile.sdk.token.TokenManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;

final class RestErrorHandler implements ResponseErrorHandler {

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        // Integer division by 100: 204 gives 2 (no error), while 301 gives 3 and 418 gives 4 (both
        // errors).
        return response.getRawStatusCode() / 100 != 2;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        RestLog.log("RestTemplate HandleError -- status code : " + response.getRawStatusCode());

        Gson gson = new Gson();
        String value = RestLog.readStream(new InputStreamReader(response.getBody()));

        RestLog.log("Raw Response : " + value);

        RestError res = gson.fromJson(value, RestError.class);
        // Gson returns null for an empty body, which lands in this branch.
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
