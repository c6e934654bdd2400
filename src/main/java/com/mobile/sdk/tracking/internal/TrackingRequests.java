/*
 * Builds and sends the referrer tracking request. buildBaseParams gathers the token, fetching one
 * if needed, together with app details. sendTrackingRequest adds the device identifier and the
 * URL-encoded referrer, and every entry becomes a /key/value path segment on the referrer
 * endpoint. The server's body is returned as a string for ServerTracking to compare.
 */
package com.mobile.sdk.tracking.internal;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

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
        HashMap<String, String> params = buildBaseParams();
        // A null identifier is written into the path as "null".
        params.put("userKey", userKey);
        // buildUrl does no encoding, so the referrer is encoded here; a null referrer throws, and
        // sendRequest turns that into false.
        params.put("referrer", URLEncoder.encode(referrer, "UTF-8"));

        // The parameters go into the path, not the query string, in HashMap iteration order.
        String url = buildUrl(referrerUrl, params, null);
        TrackingLog.log("Send request to : " + url);
        HttpEntity<?> httpRequest = createHttpRequest();

        RestTemplate rest = createRestTemplate();
        return rest.exchange(url, HttpMethod.GET, httpRequest, String.class).getBody();
    }

    public static HashMap<String, String> buildBaseParams() throws TokenException, UnsupportedEncodingException, NoSuchAlgorithmException {
        // Checked before the token is requested, because signing the token request also needs the
        // package name.
        if (AppConstants.packageName == null) {
            throw new TokenException("APP_PACKAGE is Null, did you call SyvavoServerTracking.initLib(); ?");
        }

        // May trigger a network fetch of the configuration and then of a token before returning.
        String token = TokenManager.getToken();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("packageName", AppConstants.packageName);
        params.put("appVersion", AppConstants.versionCode.toString());
        params.put("locale", AppConstants.locale);
        params.put("vt", AppConstants.vtVersion.toString());
        params.put("vst", Integer.toString(TrackingConfig.libVersion));
        return params;
    }
}
