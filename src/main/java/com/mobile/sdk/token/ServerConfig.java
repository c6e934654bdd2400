/*
 * Server configuration parsed by Gson and shared through a static instance that TokenService fills
 * on first use. The "diff" value is an offset in seconds that TokenService adds to the local
 * clock, and "circuitbreaker" nests a SearchConfig.
 */
package com.mobile.sdk.token;

import com.google.gson.annotations.SerializedName;

public class ServerConfig {

    /**
     * Null until TokenService stores a fetched configuration here.
     */
    private static ServerConfig instance = null;

    @SerializedName("diff")
    private Integer timeDiff = 0;

    @SerializedName("circuitbreaker")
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
