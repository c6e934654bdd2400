package com.mobile.sdk.token;

import com.google.b.a.b_2;

public class ServerConfig {

    private static ServerConfig instance = null;

    @b_2(a = "diff")
    private Integer timeDiff = 0;

    @b_2(a = "circuitbreaker")
    private SearchConfig circuitBreaker;

    public static ServerConfig getInstance() {
        return instance;
    }

    public static void setInstance(ServerConfig instance) {
        ServerConfig.instance = instance;
    }

    public Integer getTimeDiff() {
        return timeDiff;
    }

    @Override
    public String toString() {
        return "\n> time diff : " + timeDiff + "\n" +
                "> circuitbreaker : " + (circuitBreaker != null ? circuitBreaker.toString() : "null");
    }

}
