/*
 * Debug logging for the token code, switched by AppConstants.debugEnabled, plus a helper that
 * reads a whole stream into one string.
 */
package com.mobile.sdk.token.internal;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RestLog {

    public static String readStream(InputStreamReader isr) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(isr);
        String read = br.readLine();

        // Lines are joined with no separator, so a body of "a\nb" comes back as "ab".
        while (read != null) {
            sb.append(read);
            read = br.readLine();
        }

        return sb.toString();
    }

    public static void log(String message) {
        // Checks for null first because unboxing a null Boolean would throw.
        if (AppConstants.debugEnabled != null && AppConstants.debugEnabled) {
            Log.d("SyvavoTokenLib", message);
        }
    }

}
