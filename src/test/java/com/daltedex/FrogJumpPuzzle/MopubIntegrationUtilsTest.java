/*
 * Runs MopubIntegrationUtils through real launches of the launcher activity under Robolectric. It
 * covers banner placement from manifest meta-data, rejection of bad ad unit ids, the interstitial
 * cooldown on the main looper's clock, retrying after failed loads, and dip-to-pixel rounding.
 * Meta-data is edited in place before a launch, and each launch() clears the helper's static ad
 * fields first.
 */
package com.daltedex.FrogJumpPuzzle;

import static com.daltedex.FrogJumpPuzzle.UnityPlayerActivityTest.assertPlaced;
import static com.daltedex.FrogJumpPuzzle.UnityPlayerActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.daltedex.FrogJumpPuzzle.MopubIntegrationUtils.CustomLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MopubIntegrationUtilsTest {

    /**
     * The application's meta-data as the package manager hands it to the app.
     */
    private static Bundle metaData() {
        // Returns the live bundle behind the package manager's package info, so any put or remove
        // made here is what the next launch reads.
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void bannerPositionComesFromTheManifest() {
        // Each row holds the vertical value, the horizontal value, the expected vertical rule and
        // the expected horizontal rule. For example, 7 in both slots gives bottom and centre, the
        // same result as leaving the keys out.
        int[][] cases = {
                {-1, -1, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT},
                {0, 1, RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT},
                {7, 7, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL},
        };
        for (int[] c : cases) {
            metaData().putInt(MopubIntegrationUtils.V_POSITION, c[0]);
            metaData().putInt(MopubIntegrationUtils.H_POSITION, c[1]);
            launch();
            assertPlaced(MopubIntegrationUtils.mopubView, c[2], c[3]);
        }
        metaData().remove(MopubIntegrationUtils.V_POSITION);
        metaData().remove(MopubIntegrationUtils.H_POSITION);
        Activity activity = launch().get();
        assertPlaced(MopubIntegrationUtils.mopubView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);

        // Names match only in lower case, so "Top" and "Left" fall through to BOTTOM and CENTER.
        assertEquals(CustomLayout.VPosition.TOP, CustomLayout.VPosition.detectPosition("top"));
        assertEquals(CustomLayout.VPosition.CENTER, CustomLayout.VPosition.detectPosition("center"));
        assertEquals(CustomLayout.VPosition.BOTTOM, CustomLayout.VPosition.detectPosition("Top"));
        assertEquals(CustomLayout.HPosition.LEFT, CustomLayout.HPosition.detectPosition("left"));
        assertEquals(CustomLayout.HPosition.RIGHT, CustomLayout.HPosition.detectPosition("right"));
        assertEquals(CustomLayout.HPosition.CENTER, CustomLayout.HPosition.detectPosition("Left"));

        // A CustomLayout built directly, while the keys are still removed, puts the bottom-centre
        // rules on a child added to it.
        View child = new View(activity);
        child.setLayoutParams(new RelativeLayout.LayoutParams(10, 10));
        new CustomLayout(activity).addView(child);
        assertPlaced(child, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
    }

    @Test
    public void aMissingOrMalformedAdUnitIdStopsTheStart() {
        // Each failure is thrown by launch() itself. A missing key gives a NullPointerException,
        // and an empty or malformed id gives an IllegalArgumentException.
        String key = MopubIntegrationUtils.MOPUB_BANNER_AD_UNIT_ID_METADATA_NAME;
        metaData().remove(key);
        assertThrows(NullPointerException.class, () -> launch());
        metaData().putString(key, "");
        assertThrows(IllegalArgumentException.class, () -> launch());
        metaData().putString(key, "bannerPlaceholderAdUnitId000000");
        assertThrows(IllegalArgumentException.class, () -> launch());
    }

    @Test
    public void theInterstitialWaitsOutItsCooldownAcrossPauses() {
        // The cooldown runs for 60 s from launch on the main looper's fake clock, so a show
        // request at 59 s opens no dialog.
        ActivityController<UnityPlayerActivity> controller = launch();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(59));
        MopubIntegrationUtils.showInterstitial();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // The pause keeps the one second left; the resume goes on from there.
        controller.pause();
        looper.idleFor(Duration.ofSeconds(30));
        controller.resume();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        looper.idleFor(Duration.ofSeconds(1));
        MopubIntegrationUtils.showInterstitial();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Showing clears the ready flag, and the flag comes back only after the dismissal leads to
        // a fresh load.
        assertFalse(MopubIntegrationUtils.mopubInterstitial.isReady());
        ad.dismiss();
        // Dialog runs its dismiss listener from a posted message, so the looper must idle before
        // the reload can be seen.
        looper.idle();
        assertTrue(MopubIntegrationUtils.mopubInterstitial.isReady());

        // After a show, no countdown runs until the next resume, and that one takes the full 60 s.
        looper.idleFor(Duration.ofSeconds(60));
        // This request comes 60 s after the show but opens nothing, because no countdown was
        // running. The pause and resume that follow start a full countdown.
        MopubIntegrationUtils.showInterstitial();
        controller.pause().resume();
        looper.idleFor(Duration.ofSeconds(59));
        MopubIntegrationUtils.showInterstitial();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        looper.idleFor(Duration.ofSeconds(1));
        MopubIntegrationUtils.showInterstitial();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Counts the helper's log lines that mark the start of an interstitial load; the test treats
     * each line as one load.
     */
    private static long interstitialLoads() {
        return ShadowLog.getLogsForTag(MopubIntegrationUtils.TAG).stream()
                .filter(log -> log.msg.equals("loadMopubInterstitialAd")).count();
    }

    @Test
    public void aFailedInterstitialLoadIsRetriedOnceTenSecondsLater() throws InterruptedException {
        launch();
        // Three failures in a row schedule only one retry. The count is 1 at 9 s (the launch's own
        // load) and 2 at 10.5 s.
        for (int i = 0; i < 3; i++) {
            MopubIntegrationUtils.interstitialAdListener.onInterstitialFailed(MopubIntegrationUtils.mopubInterstitial, null);
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The test waits in real time, then idles the looper so that whatever the retry has posted
        // to it can run.
        Thread.sleep(9000);
        looper.idle();
        assertEquals(1, interstitialLoads());
        Thread.sleep(1500);
        looper.idle();
        assertEquals(2, interstitialLoads());
    }

    @Test
    public void dipsToIntPixelsRoundsToTheNearestPixel() {
        Activity activity = launch().get();
        // At density 1.5, 1 dp is 1.5 px and rounds to 2, while 0.3 dp is 0.45 px and rounds to 0.
        activity.getResources().getDisplayMetrics().density = 1.5f;
        assertEquals(2, MopubIntegrationUtils.dipsToIntPixels(1, activity));
        assertEquals(0, MopubIntegrationUtils.dipsToIntPixels(0.3f, activity));
    }
}
