package com.syvavo.ads.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.auth.AuthManager;
import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.auth.OfflineStore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's user: a key made on the first start, its source channel and GCM id. The profile
 * sent with them (device, locale, location) is kept by UserProfile.
 */
public class UserInfo
{
    private static final List<UserCreatedListener> listeners = new ArrayList<UserCreatedListener>();

    public static String getUserKey(Context context)
    {
        return getPrefs(context).getString("user_key", "");
    }

    /**
     * Makes the user key if there is none, reads the device profile and calls back the listeners
     * that waited for the user.
     */
    public static void createUser(Context context)
    {
        if (getUserKey(context).equalsIgnoreCase(""))
        {
            getPrefs(context).edit().putString("user_key", UUID.randomUUID().toString()).commit();
        }
        UserProfile.init(context);

        List<UserCreatedListener> waiting = new ArrayList<UserCreatedListener>(listeners);
        listeners.clear();
        for (UserCreatedListener listener : waiting)
        {
            listener.onUserCreated(context);
        }
    }

    /**
     * Calls back at once when the user exists, otherwise once createUser has run.
     */
    public static void addListener(Context context, UserCreatedListener listener)
    {
        if (listener == null)
        {
            return;
        }
        if (!getUserKey(context).equalsIgnoreCase(""))
        {
            listener.onUserCreated(context);
        }
        else
        {
            listeners.add(listener);
        }
    }

    /**
     * Sends the user's key, GCM id and device profile when sendNow is set. Without a network the
     * send is kept in the OfflineStore until the next flush.
     */
    public static void sendUserInfo(final Context context, boolean sendNow)
    {
        if (!sendNow)
        {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context))
        {
            OfflineStore.saveSendUserInfo(context, true);
            return;
        }
        OfflineStore.saveSendUserInfo(context, false);
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                String postData = String.format("api_key=%s&sign=%s&token=%s&user_key=%s&gcm_id=%s&source=%s&info=%s",
                    AdInitializer.getApiKey(context), AuthManager.getSignature(context), AuthManager.getToken(context, false),
                    getUserKey(context), getGcmId(context), getSource(context),
                    URLEncoder.encode(UserProfile.toJsonString(context)));
                NetworkUtils.postRequest(ApiConfig.getMarketingUrl(context) + "insert-user-info/", postData);
                return null;
            }
        }.execute();
    }

    public static String getSource(Context context)
    {
        return getPrefs(context).getString("source", "");
    }

    public static void setSource(Context context, String source)
    {
        getPrefs(context).edit().putString("source", source).commit();
    }

    public static String getGcmId(Context context)
    {
        return getPrefs(context).getString("gcm_id", "");
    }

    public static void setGcmId(Context context, String gcmId)
    {
        getPrefs(context).edit().putString("gcm_id", gcmId).commit();
    }

    private static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }
}
