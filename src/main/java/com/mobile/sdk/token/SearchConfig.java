package com.mobile.sdk.token;

import com.google.b.a.b_2;

public class SearchConfig {

    @b_2(a = "searchAutocomplete")
    private Boolean searchAutocomplete;

    @b_2(a = "searchRelated")
    private Boolean searchRelated;

    @b_2(a = "searchByArtist")
    private Boolean searchByArtist;

    @b_2(a = "searchAll")
    private Boolean searchAll;

    @b_2(a = "searchBasic")
    private Boolean searchBasic;

    @b_2(a = "searchAdvanced")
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
