package com.mobile.sdk.token.internal;

import b.a.c.a.k;
import b.a.c.b.c_2;
import b.a.c.b.j;
import b.a.c.l;
import b.a.e.a.i;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RestClient {

    private static i createErrorHandler() {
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


    protected static b.a.c.c<?> createHttpRequest() {
        // Accept JSON, set the content coding and the User-Agent
        b.a.c.d httpRequest = new b.a.c.d();
        httpRequest.a(Collections.singletonList(new l("application", "json")));
        httpRequest.a(b.a.c.a_2.c_3);
        httpRequest.a(AppConstants.userAgent);
        return new b.a.c.c<>(httpRequest);
    }

    protected static b.a.e.a.l createRestTemplate() {
        k factory = new k();
        // 15s timeout
        factory.a(15 * 1000);
        b.a.e.a.l template = new b.a.e.a.l(factory);
        template.c().add(new j());
        template.c().add(new b.a.c.b.b.a_2());
        template.c().add(new c_2());
        template.a(createErrorHandler());
        return template;
    }

}
