/*
 * Fetches the server configuration and the access token. requestToken first makes sure a
 * ServerConfig is cached; it is fetched once and then reused for the life of the process. It then
 * shifts the local clock by the configured offset, truncates the result to the start of the hour,
 * signs that time through TokenManager.sign and requests the token URL. Both requests fill
 * AppConstants URL templates, so AppConstants has to be initialized first.
 */
package com.mobile.sdk.token.internal;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

import com.mobile.sdk.token.ServerConfig;
import com.mobile.sdk.token.TokenException;
import com.mobile.sdk.token.TokenManager;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

public class TokenService extends RestClient {

    /**
     * Fetch an application token, signed with the current hour
     * corrected by the server time difference
     *
     * @return the token returned by the server
     */
    public static String requestToken() throws TokenException, UnsupportedEncodingException, NoSuchAlgorithmException {
        ServerConfig conf = getConf();
        Calendar calendar = Calendar.getInstance();
        Date timestamp;
        if(conf != null){
            // The offset is in seconds, and a null value counts as 0.
            Integer timeDiff = (conf.getTimeDiff() != null) ? conf.getTimeDiff() : 0;
            Date now = new Date();
            // The 1000L keeps the product in long arithmetic; e.g. an offset of 30 moves 10:59:45
            // local time to 11:00:15.
            long time = now.getTime() + timeDiff * 1000L;
            timestamp = new Date(time);
            RestLog.log("SyvavoConf : " + conf.toString());
        } else {
            RestLog.log("Can't fetch Conf");
            timestamp = new Date();
        }
        calendar.setTime(timestamp);
        // Truncates to the hour: 10:42:17.500 becomes 10:00:00.000, so every request within the
        // same hour signs the same time.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The same seconds value goes into both the signature and the URL.
        Long time = calendar.getTimeInMillis() / 1000;
        String scrambledSign = TokenManager.sign(time);
        // The arguments follow the template's slot order; a null versionCode is written as "null".
        String url = String.format(AppConstants.tokenUrlTemplate, AppConstants.packageName, scrambledSign, time, AppConstants.locale, AppConstants.versionCode);
        RestLog.log("Fetching token :" + url);

        HttpEntity<?> httpRequest = createHttpRequest();
        RestTemplate rest = createRestTemplate();
        return rest.exchange(url, HttpMethod.GET, httpRequest, String.class).getBody();
    }

    public static ServerConfig fetchConf() {
        Date now = new Date();
        long nowInSec = now.getTime() / 1000;
        String url = String.format(AppConstants.confUrlTemplate,
                AppConstants.packageName, Long.toString(nowInSec),
                AppConstants.locale, AppConstants.versionCode);
        RestLog.log("Fetching conf : " + url);

        HttpEntity<?> httpRequest = createHttpRequest();
        RestTemplate rest = createRestTemplate();
        // Exceptions from this call pass through getConf into requestToken.
        return rest.exchange(url, HttpMethod.GET, httpRequest, ServerConfig.class).getBody();
    }

    public static ServerConfig getConf() {
        if (!hasConf()) {
            RestLog.log("No conf recorded.");
            // A null body leaves the instance null, so the next call fetches again.
            ServerConfig.setInstance(fetchConf());
        } else {
            RestLog.log("Conf recorded with time diff : " + ServerConfig.getInstance().getTimeDiff());
        }
        return ServerConfig.getInstance();
    }

    private static Boolean hasConf() {
        RestLog.log("Checking if conf exists");
        return ServerConfig.getInstance() != null;
    }
}
