/*
 * Posts one user tag to the marketing backend's insert-user-tag endpoint on a background thread,
 * signed with the API key, signature, token and user key. If the reply contains an invalid-token,
 * expired-token or invalid-credentials code, it forces a new token and posts once more; exceptions
 * are printed and swallowed.
 */
package com.syvavo.ads.prefs;

import android.content.Context;
import android.os.AsyncTask;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.auth.AuthManager;
import com.syvavo.ads.auth.NetworkUtils;

class InsertTagTask extends AsyncTask<Object, Void, Void>
{
    final TagRunnable runner;

    InsertTagTask(TagRunnable runner)
    {
        this.runner = runner;
    }

    @Override
    protected Void doInBackground(Object... params)
    {
        // params must hold a Context at index 0 and the tag String at index 1, as TagRunnable
        // passes them; these casts sit outside the try block, so bad arguments throw.
        Context context = (Context) params[0];
        String tag = (String) params[1];
        try
        {
            String apiKey = AdInitializer.getApiKey(context);
            // getSignature may itself force a network token request when no signature is cached in
            // memory or stored in preferences.
            String signature = AuthManager.getSignature(context);
            String token = AuthManager.getToken(context, false);
            String userKey = UserInfo.getUserKey(context);

            String postData = String.format("api_key=%s&sign=%s&token=%s&user_key=%s&label=%s", apiKey, signature, token,
                userKey, tag);
            String result = NetworkUtils.postRequest(ApiConfig.getMarketingUrl(context) + "insert-user-tag/", postData);

            /*
             * If the result is an error code, then we need to fetch a new token and post again.
             */
            if (result != null && !(!result.contains("invalid_token") && !result.contains("token_expired") && !result
                .contains("invalid_credentials")))
            {

                // Update token
                token = AuthManager.getToken(context, true);

                // Post data again
                postData = String.format("api_key=%s&sign=%s&token=%s&user_key=%s&label=%s", apiKey, signature, token,
                    userKey, tag);
                result = NetworkUtils.postRequest(ApiConfig.getMarketingUrl(context) + "insert-user-tag/", postData);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
