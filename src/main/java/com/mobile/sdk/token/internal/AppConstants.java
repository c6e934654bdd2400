/*
 * Process-wide settings shared by the token and tracking code: fixed backend hosts and URL
 * templates, plus the package name, version code, User-Agent and locale read once from a Context.
 * Each init method fills its field only while that field is still null, so repeated calls keep the
 * first values. The templates take their %s parts by position in String.format. The argument order
 * at each call must therefore match the order of the path segments.
 */
package com.mobile.sdk.token.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AppConstants {

    public final static Integer vtVersion = 8;
    // the "sdk.apiHost" system property points the SDK at another backend
    public final static String apiHost = System.getProperty("sdk.apiHost",
            "prod".equals("prod") ? "https://backend.example" :
                            ("ppr".equals("prod") ? "https://preproduction-backend.example" :
                                    "https://test-backend.example"));
    /**
     * The two compared literals are equal, so this always resolves to the first host; unlike
     * apiHost, it does not read any system property.
     */
    public final static String staticHost =
            ("prod".equals("prod") ? "https://assets-backend.example" :
                    "ppr".equals("prod") ? "https://preproduction-backend.example" :
                            "https://test-backend.example");
    /**
     * Five slots, in the order packageName, appSign, timestamp, locale, appVersion; apiHost and
     * vtVersion are fixed when the class loads.
     */
    public final static String tokenUrlTemplate = apiHost + "/Services/Rest/server/service/Oauth/" +
            "method/getToken/" +
            "vt/" + vtVersion + "/" +
            "packageName/%s/" +
            "appSign/%s/" +
            "timestamp/%s/" +
            "locale/%s/" +
            "appVersion/%s";

    /**
     * Four slots, in the order packageName, timestamp, locale, appVersion; this request carries no
     * signature.
     */
    public final static String confUrlTemplate = AppConstants.apiHost + "/Services/Rest/server/service/Synchro/" +
            "method/getconf/" +
            "vt/" + AppConstants.vtVersion + "/" +
            "packageName/%s/" +
            "timestamp/%s/" +
            "locale/%s/" +
            "appVersion/%s";

    /**
     * Null means "not read yet", and RestLog stays silent in that state.
     */
    public static Boolean debugEnabled = null;
    public static String packageName = null;
    public static Integer versionCode = null;
    public static String userAgent = null;
    public static String locale = null;


    /**
     * Reads a boolean from the application's manifest meta-data under the given key; a missing
     * key, no meta-data at all or any exception gives false. TrackingConfig uses the same method
     * with its own key.
     */
    public static Boolean readDebugFlag(Context context, String libName) {
        try {
            ApplicationInfo info =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            return bundle != null ? bundle.getBoolean(libName, false) : false;
        } catch (Exception nnfe) {
            nnfe.printStackTrace();
        }

        return false;
    }

    /**
     * Try to find the debug state of the application
     */
    public static void initDebug(Context context) {
        if(AppConstants.debugEnabled == null) {
            // Set only once; afterwards it is non-null even when false, so later init calls skip
            // the lookup.
            AppConstants.debugEnabled = AppConstants.readDebugFlag(context, "SyvavoTokenLib:debug");
            RestLog.log("Debug started - LibVersion : " + AppConstants.vtVersion);
        }
    }

    /**
     * Collect the package id and the application version code
     */
    public static void initPackageInfo(Context context) {
        if (AppConstants.packageName == null) {
            AppConstants.packageName = context.getPackageName();
        }

        if (AppConstants.versionCode == null) {
            try {
                // If the lookup fails, versionCode stays null, and String.format writes it as
                // "null" in the URLs.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(AppConstants.packageName, 0);
                AppConstants.versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    /**
     * Get the application User-Agent
     */

    @SuppressLint("DefaultLocale")
    public static void initUserAgent(Context context) {
        if (AppConstants.userAgent == null) {
            // This constructs a WebView, so init has to run on a thread where the platform allows
            // that, normally the main thread.
            WebSettings ws = new WebView(context).getSettings();
            if (ws != null) {
                AppConstants.userAgent = ws.getUserAgentString();
            } else {
                AppConstants.userAgent = "Undefined User-Agent";
            }
            RestLog.log("User-Agent : " + AppConstants.userAgent);

            // emulator User-Agents are replaced by a device one
            if (AppConstants.userAgent.toLowerCase().contains("sdk")) {
                AppConstants.userAgent = "Mozilla/5.0 (Linux; U; Android 2.3.7; en-gb; LT26i Build/6.0.A.3.73) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
                RestLog.log("Replacing emulator User Agent by : " + AppConstants.userAgent);
            }
        }
    }

    /**
     * Get the application locale
     */
    public static void initLocale(Context context) {
        if (AppConstants.locale == null) {
            // Locale.toString gives forms like "en_GB", which go as-is into the URL path.
            AppConstants.locale = context.getResources().getConfiguration().locale.toString();
        }
    }

}
