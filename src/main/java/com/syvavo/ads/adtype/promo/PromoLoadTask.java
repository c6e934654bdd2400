package com.syvavo.ads.adtype.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.ads.auth.ImageCache;
import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.config.InvalidConfigException;
import com.syvavo.ads.data.Ad;
import com.syvavo.ads.data.AdSource;

import java.util.List;

// Defining the AsyncTask thread, get bitmap stuff
class PromoLoadTask extends AsyncTask {
    Context context;
    String medium, campaign;

    Ad ad;
    String cacheKey;
    Bundle bundle;
    private ImageCache imageCache;

    final PromoAdHandler handler;

    PromoLoadTask(PromoAdHandler handler) {
        this.handler = handler;
    }

    /**
     * Runs on a background thread. Ads are rotated per zone: each call shows the next ad in the
     * list and wraps to index 0. For example, with 3 ads the saved index goes 0,1,2,0. It fills
     * the ad, cacheKey and bundle fields, which are read later in onPostExecute.
     */
    protected Bitmap loadBitmap(Object... params) {
        context = (Context) params[0];
        campaign = (String) params[1];
        int zoneId = (Integer) params[2];
        AdSource adSource = (AdSource) params[3];
        medium = (String) params[4];

        SharedPreferences prefs = context.getSharedPreferences("promoPage_prefs", Context.MODE_PRIVATE);
        int lastLoadedAd = 0; // load first ad the first time
        // Keep track of which ad was last loaded using a saved value
        // Increment the value, and update the SharedPrefs
        if (prefs.contains(PromoAdHandler.lastLoadedAdKey + "_" + zoneId)) {
            // The saved value is the index that was shown last time, so adding 1 moves on to the
            // next ad.
            lastLoadedAd = 1 + prefs.getInt(PromoAdHandler.lastLoadedAdKey + "_" + zoneId, 0);
        }

        imageCache = ImageCache.getInstance(context);
        Bitmap bitmap = null;
        try {
            List<Ad> small_ads;
            small_ads = adSource.getAds(context, campaign, zoneId, medium);
            if (small_ads != null && small_ads.size() > 0) {
                // This is so that we don't go out of bounds if the campaign has changed and has less ads.
                if (lastLoadedAd >= small_ads.size()) {
                    lastLoadedAd = 0;
                }
                ad = small_ads.get(lastLoadedAd);
                if (ad != null) {
                    // Now we can confirm to have actually loaded the ad, so we must save the value to the prefs.
                    prefs.edit().putInt(PromoAdHandler.lastLoadedAdKey + "_" + zoneId, lastLoadedAd).commit();

                    // Cached Image
                    cacheKey = ad.getImage().getUrl() + "_" + lastLoadedAd + "_" + zoneId;
                    bitmap = ImageCache.getInstance(context).getBitmap(cacheKey);
                    if (bitmap == null) {
                        bitmap = NetworkUtils.downloadBitmap(ad.getImage().getUrl());
                        imageCache.put(cacheKey, bitmap);
                    }
                    // For better campaign detail
                    ad.getUtm().setCampaign(campaign);
                    ad.getUtm().setMedium(medium);
                    bundle = Ad.toBundle(ad);
                }
            }
        } catch (InvalidConfigException e) {
            Log.v("Invalid configuration", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("Unknown Error", "Something went wrong, please try again later.");
        }

        return bitmap;
    }

    /**
     * Runs on the main thread. Nothing is started unless the ad is valid and an image was
     * obtained, so a failed download shows nothing.
     */
    protected void startPromoActivity(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // If ad is valid, start intent.
        if (ad != null && ad.isValid() && bitmap != null) {
            // Send cachedImageKey to retrieve cached image
            handler.promoIntent.putExtra("cachedImageKey", cacheKey);
            handler.promoIntent.putExtra("adBundle", bundle);
            context.startActivity(handler.promoIntent);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Object bitmap) {
        startPromoActivity((Bitmap) bitmap);
    }
}
