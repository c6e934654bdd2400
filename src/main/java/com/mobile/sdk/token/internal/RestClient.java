/*
 * Shared HTTP helpers for the token and tracking requests: a URL builder, a request entity with
 * default headers, and a Spring RestTemplate wired to RestErrorHandler. The subclasses
 * TokenService and TrackingRequests call these static helpers for each request. A new template and
 * entity are built on every call, so requests share no connection state. The headers read
 * AppConstants.userAgent, so AppConstants.initUserAgent has to run first.
 */
package com.mobile.sdk.token.internal;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RestClient {

    private static ResponseErrorHandler createErrorHandler() {
        return new RestErrorHandler();
    }

    /**
     * Build an url from a base url, path parameters and query parameters
     *
     * @param url   base url
     * @param path  parameters appended as /key/value
     * @param param parameters appended as the query string
     * @return the complete url
     */
    protected static String buildUrl(String url, HashMap<String, String> path, HashMap<String, String> param) {
        String httpUrl = url;

        /* add path */
        if (path != null) {
            for (Map.Entry<String, String> entry : path.entrySet()) {
                httpUrl += "/" + entry.getKey() + "/" + entry.getValue();
            }
        }

        /* add args */
        if (param != null && param.size() > 0) {
            httpUrl += "?";
            for (Map.Entry<String, String> entry : param.entrySet()) {
                httpUrl += entry.getKey() + "=" + entry.getValue() + "&";
            }
        }

        return httpUrl;
    }


    protected static HttpEntity<?> createHttpRequest() {
        // Accept JSON, set the content coding and the User-Agent
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(new MediaType("application", "json")));
        // Asks the server for a gzip-compressed body.
        headers.setAcceptEncoding(ContentCodingType.GZIP);
        headers.setUserAgent(AppConstants.userAgent);
        return new HttpEntity<>(headers);
    }

    protected static RestTemplate createRestTemplate() {
        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
        // 15s timeout
        factory.setConnectTimeout(15 * 1000);
        RestTemplate template = new RestTemplate(factory);
        // These converters are appended after RestTemplate's defaults, and a converter from the
        // defaults that can read the type is used first.
        template.getMessageConverters().add(new StringHttpMessageConverter());
        template.getMessageConverters().add(new GsonHttpMessageConverter());
        template.getMessageConverters().add(new FormHttpMessageConverter());
        // Non-2xx responses go to RestErrorHandler, which either throws or, for error code 418,
        // returns so that the exchange goes on.
        template.setErrorHandler(createErrorHandler());
        return template;
    }

}
