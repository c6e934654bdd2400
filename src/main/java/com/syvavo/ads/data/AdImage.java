/*
 * Holds an ad image's address and size string. isValid requires a non-empty size and a non-empty
 * URL that URLUtil.isValidUrl accepts; Ad.isValid does not call it.
 */
package com.syvavo.ads.data;

import android.webkit.URLUtil;

public class AdImage {
    private String url;
    private String size;

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isValid() {
        boolean urlValid = true;
        boolean sizeValid = true;
        if (url == null || url.equalsIgnoreCase("") || !URLUtil.isValidUrl(url)) {
            urlValid = false;
        }
        if (size == null || size.equalsIgnoreCase("")) {
            sizeValid = false;
        }
        return urlValid && sizeValid;
    }

    public String getUrl() {
        return url;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }
}
