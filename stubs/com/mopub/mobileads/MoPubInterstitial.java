/*
 * Stand-in for the MoPub SDK's interstitial: MoPub's ad service is not reached or rebuilt here.
 * Loading makes it ready at once; showing opens a full-screen solid green dialog over the
 * activity, closed by a tap or Back.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public class MoPubInterstitial {
    private final Activity activity;
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;

    /**
     * The stand-in serves the same interstitial for every ad unit id.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public void load() {
        ready = true;
        // With no listener set this throws; the MoPub SDK skips a missing listener.
        interstitialAdListener.onInterstitialLoaded(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View ad = new View(activity);
        ad.setBackgroundColor(0xFF2E7D32);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                interstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        dialog.show();
        interstitialAdListener.onInterstitialShown(this);
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
