package com.mobile.sdk.tracking.internal;

import b.a.c.g;

import com.mobile.sdk.token.TokenException;
import com.mobile.sdk.token.TokenManager;
import com.mobile.sdk.token.internal.AppConstants;
import com.mobile.sdk.token.internal.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class TrackingRequests extends RestClient {

    private static final String trackingUrl = AppConstants.apiHost + "/Services/Rest/server/service/Servertracking/" +
            "method/performtracking";

    private static final String referrerUrl = AppConstants.apiHost + "/Services/Rest/server/service/Servertracking/" +
            "method/performtrackingfromreferrer";

    public static String sendTrackingRequest(String referrer, String userKey) throws TokenException, UnsupportedEncodingException, NoSuchAlgorithmException {
        HashMap<String, String> headers = buildBaseParams();
        headers.put("userKey", userKey);
        headers.put("referrer", URLEncoder.encode(referrer, "UTF-8"));

        String url = buildUrl(referrerUrl, headers, null);
        TrackingLog.log("Send request to : " + url);
        b.a.c.c<?> httpRequest = createHttpRequest();

        b.a.e.a.l rest = createRestTemplate();
        return (String) rest.a(url, g.GET, httpRequest, String.class).b();
    }

    public static HashMap<String, String> buildBaseParams() throws TokenException, UnsupportedEncodingException, NoSuchAlgorithmException {
        if (AppConstants.packageName == null) {
            throw new TokenException("APP_PACKAGE is Null, did you call SyvavoServerTracking.initLib(); ?");
        }

        String token = TokenManager.getToken();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("token", token);
        headers.put("packageName", AppConstants.packageName);
        headers.put("appVersion", AppConstants.versionCode.toString());
        headers.put("locale", AppConstants.locale);
        headers.put("vt", AppConstants.vtVersion.toString());
        headers.put("vst", Integer.toString(TrackingConfig.libVersion));
        return headers;
    }
}
