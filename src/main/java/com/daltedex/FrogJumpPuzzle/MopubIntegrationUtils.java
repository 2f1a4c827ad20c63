/*
 * Builds one banner and one interstitial ad with the MoPub library, stored in static fields so
 * that every later lifecycle call and every recreated activity reuses them. onCreate reads two
 * 32-character ad unit ids from manifest metadata, creates and starts loading both ads, and puts
 * the banner in a full-screen RelativeLayout subclass whose position comes from two integer
 * metadata values. onStart attaches that layout to the activity, while onResume and onPause gate
 * interstitial display behind a 60-second countdown that pauses and resumes with the activity.
 * Failed interstitial loads are retried ten seconds later, and dismissed ones reload at once.
 * onCreate must run first, since the other methods use the static fields without null checks.
 */
package com.daltedex.FrogJumpPuzzle;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.Timer;
import java.util.TimerTask;

public class MopubIntegrationUtils {
    public static final String V_POSITION = "com.daltedex.FrogJumpPuzzle.vPosition";
    public static final String H_POSITION = "com.daltedex.FrogJumpPuzzle.hPosition";
    public static final String TAG = "_MOPUB_";
    public static final String MOPUB_BANNER_AD_UNIT_ID_METADATA_NAME = "com.daltedex.FrogJumpPuzzle.standartAdUnitId";
    public static final String MOPUB_INTERSTITIAL_AD_UNIT_METADATA_NAME = "com.daltedex.FrogJumpPuzzle.interstitialAdUnitId";
    /**
     * Ad unit ids must have exactly this many characters, or getRequiredStringMetaDataFromManifest
     * throws.
     */
    public static final int MOPUB_AD_UNIT_ID_LENGTH = 32;
    /**
     * The activity must be resumed this many milliseconds (60 s) before an interstitial may show;
     * after a show the countdown restarts only on the next onResume.
     */
    private static final int INTERSTITIAL_COOLDOWN = 60000;
    private static final int MOPUB_INTERSTITIAL_FAILLOAD_REFRESH_RATE = 10 * 1000;

    public static MoPubView mopubView;
    public static MoPubInterstitial mopubInterstitial;
    public static CustomLayout customLayout;
    private static boolean interstitialCanShow;
    /**
     * Updated on every tick, so a pause keeps the remaining time: paused with 42000 ms left, the
     * next onResume starts a 42-second countdown instead of a new 60-second one.
     */
    private static long interstitialCanShowTimerMillisUntilFinished = INTERSTITIAL_COOLDOWN;
    /**
     * Holds interstitialCanShow across a pause; it starts false, so the first onResume starts the
     * countdown.
     */
    private static boolean interstitialCanShowMemory;
    private static CountDownTimer interstitialCanShowTimer;

    public static void onCreate(Activity activity) {
        // The null checks create each ad once per process; a recreated activity reuses the
        // existing objects.
        if (mopubView == null) {
            String standartAdUnitId = getRequiredStringMetaDataFromManifest(activity, MOPUB_BANNER_AD_UNIT_ID_METADATA_NAME, MOPUB_AD_UNIT_ID_LENGTH);
            Log.i(TAG, "Mopub Banner AdUnitId: " + standartAdUnitId);
            mopubView = new MoPubView(activity);
            // The layout params must be RelativeLayout.LayoutParams because CustomLayout.addView
            // casts to that type; at density 2.0 this gives 640 by 100 pixels.
            mopubView.setLayoutParams(new RelativeLayout.LayoutParams(dipsToIntPixels(320, activity), dipsToIntPixels(50, activity)));
            mopubView.setAdUnitId(standartAdUnitId);
            mopubView.setBannerAdListener(bannerAdListener);
            loadMopubAd();
        }
        if (mopubInterstitial == null) {
            String interstitialAdUnitId = getRequiredStringMetaDataFromManifest(activity, MOPUB_INTERSTITIAL_AD_UNIT_METADATA_NAME, MOPUB_AD_UNIT_ID_LENGTH);
            Log.i(TAG, "Mopub Interstitial AdUnitId: " + interstitialAdUnitId);
            mopubInterstitial = new MoPubInterstitial(activity, interstitialAdUnitId);
            mopubInterstitial.setInterstitialAdListener(interstitialAdListener);
            loadMopubInterstitialAd();
        }
        // The banner must already exist here, because addView reads and edits its layout params.
        if (customLayout == null) {
            customLayout = new CustomLayout(activity);
            // With no metadata the defaults are 1 (BOTTOM) and 0 (CENTER), so the banner sits
            // bottom-centre.
            CustomLayout.VPosition vPosition = CustomLayout.VPosition.detectPosition(getIntMetaDataFromManifest(activity, V_POSITION, 1));
            CustomLayout.HPosition hPosition = CustomLayout.HPosition.detectPosition(getIntMetaDataFromManifest(activity, H_POSITION, 0));
            customLayout.addView(mopubView, hPosition, vPosition);
        }
    }

    /**
     * Only logs events; a failed banner load schedules no retry here.
     */
    public static MoPubView.BannerAdListener bannerAdListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView banner) {
            Log.d(TAG, "onBannerLoaded");
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            Log.w(TAG, "onBannerFailed");
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            Log.d(TAG, "onBannerClicked");
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
            Log.d(TAG, "onBannerExpanded");
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
            Log.d(TAG, "onBannerCollapsed");
        }
    };

    public static MoPubInterstitial.InterstitialAdListener interstitialAdListener = new MoPubInterstitial.InterstitialAdListener() {
        // Non-null while a retry is pending, so repeated failures within ten seconds don't stack
        // extra loads.
        private Timer interstitialReloadTimer;

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Log.d(TAG, "onInterstitialLoaded");
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Log.w(TAG, "onInterstitialFailed");
            if (interstitialReloadTimer == null) {
                interstitialReloadTimer = new Timer("interstitialReloadTimer");
                final TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // запуск выполнится в UI потоке
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                loadMopubInterstitialAd();
                            }
                        });
                        // Cancelling ends the timer's thread; clearing the field lets the next
                        // failure schedule a new retry ten seconds later.
                        interstitialReloadTimer.cancel();
                        interstitialReloadTimer = null;
                    }
                };
                // Runs once after 10000 ms; the task itself cancels and clears the timer.
                interstitialReloadTimer.schedule(timerTask, MOPUB_INTERSTITIAL_FAILLOAD_REFRESH_RATE);
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            Log.d(TAG, "onInterstitialShown");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            Log.d(TAG, "onInterstitialClicked");
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Log.d(TAG, "onInterstitialDismissed");
            // Loading right after dismissal keeps an ad ready for the next showInterstitial.
            loadMopubInterstitialAd();
        }
    };

    public static void onStart(Activity activity) {
        // addContentView throws if the view already has a parent, so the layout is detached from
        // any earlier activity first.
        removeFromParent(customLayout);
        activity.addContentView(customLayout, customLayout.generateDefaultLayoutParams());
    }

    public static void onResume(Activity activity) {
        // Restores the state saved by onPause; if the cooldown was unfinished, the countdown
        // resumes from the stored remainder.
        interstitialCanShow = interstitialCanShowMemory;
        if (!interstitialCanShow) {
            startInterstitialCanShowTimer(interstitialCanShowTimerMillisUntilFinished);
        }
        // Shows at once only if the cooldown had finished before the last pause and an ad is
        // loaded.
        showInterstitial();
    }

    public static void onPause(Activity activity) {
        // The remaining time survives in interstitialCanShowTimerMillisUntilFinished, so stopping
        // here loses at most one tick.
        stopInterstitialCanShowTimer();
        interstitialCanShowMemory = interstitialCanShow;
        // Clearing the flag makes any showInterstitial call while paused do nothing.
        interstitialCanShow = false;
    }

    public static void loadMopubAd() {
        Log.d(TAG, "loadMopubAd");
        mopubView.loadAd();
    }

    public static void loadMopubInterstitialAd() {
        Log.d(TAG, "loadMopubInterstitialAd");
        mopubInterstitial.load();
    }

    public static void showInterstitial() {
        Log.d(TAG, "Attempt to show interstitial");
        // Needs both the finished cooldown and a loaded ad; if the ad isn't ready the flag stays
        // true, so a later call can still show it.
        if (interstitialCanShow) {
            if (!mopubInterstitial.isReady()) {
                Log.d(TAG, "Interstitial isn't ready");
            } else {
                // Cleared before showing, so one cooldown allows only one interstitial.
                interstitialCanShow = false;
                Log.d(TAG, "Show interstitial");
                mopubInterstitial.show();
            }
        } else {
            // Integer division rounds down: 42500 ms is logged as 42 seconds.
            Log.d(TAG, "Can't show interstitial, try after " + interstitialCanShowTimerMillisUntilFinished / 1000 + " seconds");
        }
    }


    private static void startInterstitialCanShowTimer(long timeMillisUntilFinished) {
        Log.d(TAG, "Interstitial can show after " + timeMillisUntilFinished / 1000 + " seconds");
        // Cancelling any running countdown first keeps two timers from writing the shared fields.
        stopInterstitialCanShowTimer();
        interstitialCanShowTimer = new CountDownTimer(timeMillisUntilFinished, 1000) {
            public void onTick(long millisUntilFinished) {
                // Ticks come each second, so the stored remainder can be up to a second higher
                // than the true one.
                interstitialCanShowTimerMillisUntilFinished = millisUntilFinished;
            }

            public void onFinish() {
                Log.i(TAG, "Interstitial can show");
                interstitialCanShow = true;
                // Resets to the full 60 s so the next countdown, started after a show, starts
                // fresh.
                interstitialCanShowTimerMillisUntilFinished = INTERSTITIAL_COOLDOWN;
                interstitialCanShowTimer = null;
            }

        };
        interstitialCanShowTimer.start();
    }

    private static void stopInterstitialCanShowTimer() {
        if (interstitialCanShowTimer != null) {
            interstitialCanShowTimer.cancel();
        }
    }

    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float dipsToFloatPixels(float dips, Context context) {
        return dips * getDensity(context);
    }

    public static int dipsToIntPixels(float dips, Context context) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 50 dp at density 0.75 is 37.5
        // + 0.5 = 38.
        return (int) (dipsToFloatPixels(dips, context) + 0.5f);
    }

    /**
     * Returns defaultValue when the package manager is null, the lookup fails, there is no
     * metadata bundle, or the key is absent.
     */
    public static int getIntMetaDataFromManifest(Context context, String key, int defaultValue) {
        int value = defaultValue;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (Exception e) {
                ai = null;
            }
            if (ai != null) {
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    value = bundle.getInt(key, defaultValue);
                }
            }
        }
        return value;
    }

    /**
     * Throws instead of returning null: NullPointerException for a missing key,
     * IllegalArgumentException for an empty or wrong-length value, IllegalStateException when the
     * package lookup fails.
     */
    public static String getRequiredStringMetaDataFromManifest(Context context, String key, int valueLength) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String metadata = bundle.getString(key);
            if (metadata == null) {
                Log.e(TAG, "Metadata = null!!! Check your manifest for contains metadata with name = " + key);
                throw new NullPointerException("Metadata = null!!! Check your manifest for contains metadata with name = " + key);
            }
            // An empty value would also fail the length test; checking it first only gives a
            // clearer message.
            if (metadata.equals("")) {
                Log.e(TAG, "metadata value with name " + key + " is empty, check your android manifest");
                throw new IllegalArgumentException("metadata value with name " + key + " is empty, check your android manifest");
            } else if (metadata.length() != valueLength) {
                Log.e(TAG, "metadata value with name " + key + " has incorrect length, check your android manifest");
                throw new IllegalArgumentException("metadata value with name " + key + " has incorrect length, check your android manifest");
            } else {
                return metadata;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Metadata doesn't exist. Check your manifest for contains metadata with name = " + key);
            throw new IllegalStateException("Check your manifest for contains metadata with name = " + key);
        }
    }

    /**
     * Does nothing for a null view, a view with no parent, or a parent that is not a ViewGroup.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * A RelativeLayout laid over the activity content; children are placed with alignment rules
     * added to their own layout params.
     */
    public static class CustomLayout extends RelativeLayout {

        public CustomLayout(Activity unityActivity) {
            super(unityActivity);
        }

        public void addView(View child, HPosition hPosition, VPosition vPosition) {
            // The rules go into the child's existing params object, so adding the same child again
            // keeps the earlier rules too.
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            switch (hPosition) {
                case LEFT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case CENTER:
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case RIGHT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
            }

            switch (vPosition) {
                case TOP:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case CENTER:
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case BOTTOM:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
            }
            super.addView(child, layoutParams);
        }

        @Override
        public void addView(View child) {
            // A plain addView puts the child at bottom-centre.
            addView(child, HPosition.CENTER, VPosition.BOTTOM);
        }

        @Override
        public ViewGroup.LayoutParams generateDefaultLayoutParams() {
            // Filling the parent both ways lets the alignment rules place the child against the
            // screen edges.
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public enum VPosition {
            TOP("top"),
            CENTER("center"),
            BOTTOM("bottom");
            private String value;

            VPosition(String s) {
                this.value = s;
            }

            @Override
            public String toString() {
                return value;
            }

            /**
             * Any value other than "top" or "center" gives BOTTOM.
             */
            public static VPosition detectPosition(String vPositionValue) {
                switch (vPositionValue) {
                    case "top":
                        return VPosition.TOP;
                    case "center":
                        return VPosition.CENTER;
                    case "bottom":
                    default:
                        return VPosition.BOTTOM;
                }
            }

            /**
             * Maps -1 to TOP and 0 to CENTER; 1 and any other number give BOTTOM.
             */
            public static VPosition detectPosition(int vPositionMetaDataValue) {
                switch (vPositionMetaDataValue) {
                    case -1:
                        return VPosition.TOP;
                    case 0:
                        return VPosition.CENTER;
                    case 1:
                    default:
                        return VPosition.BOTTOM;
                }
            }
        }

        public enum HPosition {
            LEFT("left"),
            CENTER("center"),
            RIGHT("right");
            private String value;

            HPosition(String s) {
                this.value = s;
            }

            @Override
            public String toString() {
                return value;
            }

            /**
             * Any value other than "left" or "right" gives CENTER.
             */
            public static HPosition detectPosition(String hPositionValue) {
                switch (hPositionValue) {
                    case "left":
                        return HPosition.LEFT;
                    case "right":
                        return HPosition.RIGHT;
                    case "center":
                    default:
                        return HPosition.CENTER;
                }
            }

            /**
             * Maps -1 to LEFT and 1 to RIGHT; 0 and any other number give CENTER.
             */
            public static HPosition detectPosition(int hPositionMetaDataValue) {
                switch (hPositionMetaDataValue) {
                    case -1:
                        return HPosition.LEFT;
                    case 1:
                        return HPosition.RIGHT;
                    case 0:
                    default:
                        return HPosition.CENTER;
                }
            }
        }
    }

}
