/*
 * Caches the access token in static fields and signs token requests. getToken asks TokenService
 * for a new token when none is held or the held one is more than 59 minutes old. That request
 * calls back into sign, which needs setClientSecret and init (for the package name) to have run
 * first. The secret is kept XOR-scrambled in memory and is unscrambled only while a signature is
 * built.
 */
package com.mobile.sdk.token;

import android.content.Context;

import com.mobile.sdk.token.internal.AppConstants;
import com.mobile.sdk.token.internal.HashUtils;
import com.mobile.sdk.token.internal.RestLog;
import com.mobile.sdk.token.internal.TokenService;
import com.mobile.sdk.token.internal.XorCipher;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * A token is a temporary access key.
 * Use it to prove that you're the legitimate client and start
 * requesting the service.
 */

public class TokenManager {

    private static String token = null;
    /**
     * Holds the scrambled secret; running xor a second time with the same key gives back the plain
     * text.
     */
    private static String clientSecret = null;
    private static Date tokenTimestamp = null;


    /**
     * Synchronized, so a second caller waits for a fetch already under way and then finds the new
     * token valid.
     */
    public static synchronized String getToken() throws TokenException, UnsupportedEncodingException, NoSuchAlgorithmException {
        if (!hasToken() || isTokenExpired()) {
            RestLog.log("No valid token found.");
            fetchToken();
        } else {
            RestLog.log("Found a valid token");
        }
        return token;
    }

    public static String sign(Long time) throws TokenException, UnsupportedEncodingException, NoSuchAlgorithmException {
        if (clientSecret == null) {
            throw new TokenException("Something is Wrong with CLIENT_SECRET. Did you set it ?");
        }

        if (AppConstants.packageName == null) {
            throw new TokenException("APP_PACKAGE not define. Did you call initLib() ?");
        }

        // xor undoes the scrambling done in setClientSecret, so the hash covers package name +
        // plain secret + the decimal seconds, e.g. a time of 3600 is appended as "3600".
        String rawSign = AppConstants.packageName + XorCipher.xor(clientSecret) + time.toString();
        return HashUtils.hash(rawSign);
    }

    public static void init(Context context) {
        AppConstants.initDebug(context);
        AppConstants.initPackageInfo(context);
        AppConstants.initUserAgent(context);
        AppConstants.initLocale(context);

        RestLog.log("SyvavoTokenLib initialization.");
    }

    public static void setClientSecret(String clientSecret) {
        TokenManager.clientSecret = XorCipher.xor(clientSecret);
    }

    public static String fetchToken() throws TokenException, UnsupportedEncodingException, NoSuchAlgorithmException {
        token = TokenService.requestToken();
        tokenTimestamp = new Date();
        RestLog.log("Token fetched");
        return token;
    }

    public static void resetToken(){
        RestLog.log("Reseting token");
        // tokenTimestamp is left as it is, because hasToken alone already forces a new fetch.
        token = null;
    }

    private static Boolean hasToken() {
        RestLog.log("Checking if the token exists");
        return token != null;
    }

    private static boolean isTokenExpired() {
        RestLog.log("Checking if the token expired");
        boolean expired = true;
        if (tokenTimestamp != null) {
            // check if now isn't after the token timestamp + 59min
            Date now = new Date();
            // 59 min is 3,540,000 ms: a token fetched at T is still valid at exactly T + 3,540,000
            // and expired one millisecond later.
            if (!(tokenTimestamp.getTime() + 59 * 60 * 1000 < now.getTime())) {
                expired = false;
            }
        }
        return expired;
    }
}
