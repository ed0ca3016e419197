// Stand-in for the Google Mobile Ads SDK's InterstitialAd. There is no ad server: loadAd makes an
// ad ready at once; show() takes it and, as a person closing it at once, calls onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdRequest adRequest;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is ignored here, whereas the real SDK's loadAd throws IllegalStateException when no
     * id was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
        loaded = true;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        if (adListener != null)
            adListener.onAdClosed();
    }
}
