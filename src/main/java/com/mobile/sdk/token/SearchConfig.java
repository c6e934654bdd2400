/*
 * Holds six nullable on/off flags that Gson maps from the "circuitbreaker" object of the server
 * configuration. Each JSON key matches its field name. A key missing from the JSON leaves its
 * field null. toString prints one line per flag, showing null for flags that were absent.
 */
package com.mobile.sdk.token;

import com.google.gson.annotations.SerializedName;

public class SearchConfig {

    @SerializedName("searchAutocomplete")
    private Boolean searchAutocomplete;

    @SerializedName("searchRelated")
    private Boolean searchRelated;

    @SerializedName("searchByArtist")
    private Boolean searchByArtist;

    @SerializedName("searchAll")
    private Boolean searchAll;

    @SerializedName("searchBasic")
    private Boolean searchBasic;

    @SerializedName("searchAdvanced")
    private Boolean searchAdvanced;

    @Override
    public String toString() {
        return "\n>> searchAutocomplete : " + searchAutocomplete + "\n" +
                ">> searchRelated      : " + searchRelated + "\n" +
                ">> searchByArtist     : " + searchByArtist + "\n" +
                ">> searchAll          : " + searchAll + "\n" +
                ">> searchBasic        : " + searchBasic + "\n" +
                ">> searchAdvanced     : " + searchAdvanced + "\n";
    }
}
