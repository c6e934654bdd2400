package com.syvavo.ads.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.prefs.UserInfo;

/**
 * Provides authentication tokens for the SDK.
 */
public class AuthManager
{
    private static final byte[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
            'f' };

    /**
     * 1000 * 60 * 30 = 1,800,000 ms.
     */
    public static long tokenValidityMs = 1000 * 60 * 30; // Valid for 30 min

    /**
     * Created from the first context passed in; later calls reuse it whatever context they pass.
     */
    private static SharedPreferences prefs;

    /**
     * Empty strings and a time of 0 mean the value has not been loaded from preferences yet.
     */
    private static String token = "";
    private static String cachedKey = "";
    private static String signature = "";
    private static long tokenTime = 0;

    /**
     * Returns a valid token to use for API calls.
     * 
     * @param context
     *            Activity context
     * @param forceUpdate
     *            Set to true to force an update of the token
     * @return A valid token to use for API calls.
     */
    public synchronized static String getToken(Context context, boolean forceUpdate)
    {
        // A forced update skips both the in-memory and the stored token.
        if (forceUpdate)
        {
            // Forced update, request new one
        }
        else
        {
            // Preferences are read only when memory holds no usable token or time.
            if (!AuthManager.isValidToken(token)) {
                token = AuthManager.getPrefs(context).getString("token", "");
            }
            if (tokenTime == 0) {
                tokenTime = AuthManager.getPrefs(context).getLong("lastTokenTime", 0);
            }
            // Check for expired or invalid token
            if (System.currentTimeMillis() - tokenTime >= tokenValidityMs || !isValidToken(token))
            {
                // Expired or invalid token, request new one
            }
            else
            {
                return token;
            }
        }
        // The result is stored with a fresh time even when invalid; the next call then sees it as
        // invalid and requests again.
        token = requestToken(context);
        tokenTime = System.currentTimeMillis();
        AuthManager.getPrefs(context).edit().putString("token", token).putLong("lastTokenTime", tokenTime)
            .commit();
        return token;
    }

    /**
     * Gets the latest signature hash.
     * 
     * @param context
     *            Activity context
     * @return The latest signature hash.
     */
    public synchronized static String getSignature(Context context)
    {
        // Load order: memory, then preferences, then a forced new token from which the signature
        // is derived.
        if (signature.equalsIgnoreCase(""))
        {
            signature = AuthManager.getPrefs(context).getString("signature", "");
        }

        if (signature.equalsIgnoreCase(""))
        {
            // This also replaces the cached token and its time.
            AuthManager.storeSignature(context, AuthManager.getToken(context, true));
        }

        return signature;
    }

    /**
     * Computes the signature from the given token and stores it in the shared preferences.
     * 
     * @param context
     *            Activity context
     * @param myToken
     *            The token to use as part of the signature.
     */
    public static void storeSignature(Context context, String myToken)
    {
        try
        {
            // The signature includes the token, and it stays as stored until storeSignature is
            // called again; getToken never recomputes it.
            String output = AdInitializer.getApiKey(context) + AdInitializer.getStaticToken(context)
                    + UserInfo.getUserKey(context) + myToken;
            // Lowercase already, since toHex only emits lowercase digits: 40 characters for SHA-1.
            signature = sha1Hex(output);
            AuthManager.getPrefs(context).edit().putString("signature", signature).commit();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Make a request to the server to fetch a new token.
     * 
     * @param context
     *            Activity context
     * @return The current API token.
     */
    private synchronized static String requestToken(Context context)
    {
        String returnedToken;
        String apiKey;
        String staticToken;
        String userKey;
        String signature;
        String postData;
        apiKey = AdInitializer.getApiKey(context);
        staticToken = AdInitializer.getStaticToken(context);
        userKey = UserInfo.getUserKey(context);

        // This hash covers the static token, which is never sent itself, but not the current
        // token.
        signature = hashSignature(apiKey, staticToken, userKey);

        postData = String.format("api_key=%s&userKey=%s&sign=%s", apiKey, userKey, signature);
        returnedToken = NetworkUtils.postRequest(ApiConfig.getMarketingUrl(context) + "request-token/", postData);

        /*
         * If the fetched token is not valid, request it once more.
         */
        if (!isValidToken(returnedToken))
        {
            signature = hashSignature(apiKey, staticToken, userKey);

            postData = String.format("api_key=%s&userKey=%s&sign=%s", apiKey, userKey, signature);
            returnedToken = NetworkUtils.postRequest(ApiConfig.getMarketingUrl(context) + "request-token/", postData);

        }
        return returnedToken;
    }

    /**
     * Hashes the signature data with SHA1.
     */
    private static String hashSignature(String apiKey, String staticToken, String userKey)
    {
        // Stays null if SHA-1 is unavailable, and String.format then writes "null" into the
        // request.
        String output = null;
        try
        {
            output = sha1Hex(apiKey + staticToken + userKey).toLowerCase(Locale.US);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Gets the SHA-1 digest of a string formatted as a hex string.
     */
    public static String sha1Hex(String input) throws NoSuchAlgorithmException
    {
        MessageDigest m = MessageDigest.getInstance("SHA-1");
        byte[] data = input.getBytes();
        m.update(data, 0, input.length());
        byte[] digest = m.digest();
        return toHex(digest);
    }

    /**
     * Gets the md5 digest of a string formatted as a hex string.
     */
    public static String md5Hex(String input) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        MessageDigest m = MessageDigest.getInstance("MD5");
        byte[] data = input.getBytes("iso-8859-1");
        m.update(data, 0, input.length());
        byte[] digest = m.digest();
        return toHex(digest);
    }

    /**
     * Converts a byte array to hex.
     */
    public static String toHex(byte[] bytes)
    {
        // Each byte becomes two characters, high nibble first, e.g. 0x0f gives "0f" and 0xa5 gives
        // "a5". The & 0xff keeps negative bytes in 0..255.
        int nb = bytes.length;
        char[] cb = new char[nb * 2];
        for (int i = 0, j = 0; i < nb; ++i)
        {
            int b = bytes[i] & 0xff;
            cb[j++] = (char) HEX_CHARS[(b >> 4) & 0xf];
            cb[j++] = (char) HEX_CHARS[b & 0xf];
        }
        return new String(cb);
    }

    /**
     * Returns the shared preferences with authentication data.
     * 
     * @param context
     *            Activity context
     * @return The shared preferences with authentication data.
     */
    private static SharedPreferences getPrefs(Context context)
    {
        if (prefs == null)
        {
            // Mode 0 is MODE_PRIVATE.
            prefs = context.getSharedPreferences("authentication", 0);
        }
        return prefs;
    }

    /**
     * Checks whether a given token is valid.
     * 
     * @param token
     *            The token to check.
     * @return True if the token is valid, otherwise false.
     */
    public static boolean isValidToken(String token)
    {
        // Null, empty and the listed server error strings are rejected, compared ignoring case.
        return token != null && !token.equalsIgnoreCase("") && !token.equalsIgnoreCase("NOK") && !token
            .equalsIgnoreCase("token_expired") && !token.equalsIgnoreCase("invalid_credentials") && !token
            .equalsIgnoreCase("invalid_token");
    }

}
