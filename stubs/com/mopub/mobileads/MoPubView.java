/*
 * Stand-in for the MoPub SDK's banner view: MoPub's ad service is not reached or rebuilt here.
 * Loading shows one solid amber banner at once.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

public class MoPubView extends View {
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    /**
     * The stand-in serves the same banner for every ad unit id.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public void loadAd() {
        setBackgroundColor(0xFFFFB300);
        // Throws with no listener set; the MoPub SDK skips a missing one.
        bannerAdListener.onBannerLoaded(this);
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
