package com.cydelor.ad;

/**
 * Callbacks of a native ad or banner. They come on the main thread, never inside loadAd().
 */
public interface AdListener {
    void onError(AdError error);

    void onLoaded(Ad ad);

    void onShow(Ad ad);

    void onClicked(Ad ad);
}
