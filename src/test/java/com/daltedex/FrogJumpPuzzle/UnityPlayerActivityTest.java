/*
 * Checks how the launcher activity lays out the engine view and the ads, and that the ads outlive
 * an activity. A second activity gets the same banner, interstitial and layout.
 * MopubIntegrationUtilsTest also uses launch() and assertPlaced. Because the ad objects live in
 * static fields, launch() resets them before each start to behave like a fresh process.
 */
package com.daltedex.FrogJumpPuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * Starts the app as in a new process: the ads' static fields are cleared, and the manifest's
     * launcher activity is created, started and resumed.
     */
    static ActivityController<UnityPlayerActivity> launch() {
        // Without this reset the helper would reuse the previous test's ads, just as the reuse
        // test shows it does for a second activity.
        MopubIntegrationUtils.mopubView = null;
        MopubIntegrationUtils.mopubInterstitial = null;
        MopubIntegrationUtils.customLayout = null;
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Guards that the manifest's launcher is UnityPlayerActivity, so the tests run the
        // activity the app starts with.
        assertEquals(UnityPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
    }

    /**
     * Asserts that the view's RelativeLayout rules are exactly the two given ones.
     */
    static void assertPlaced(View view, int vRule, int hRule) {
        int[] rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
        // The expected rules are all zero except the two indexes set to TRUE, so any extra rule on
        // the view also fails the check.
        int[] expected = new int[rules.length];
        expected[vRule] = RelativeLayout.TRUE;
        expected[hRule] = RelativeLayout.TRUE;
        assertArrayEquals(expected, rules);
    }

    @Test
    public void startShowsThePlayerWithTheBannerBottomCentreOverIt() {
        ViewGroup content = launch().get().findViewById(android.R.id.content);
        // There are exactly two children, the player first and the ad layout second, so the layout
        // is drawn over the player.
        assertEquals(2, content.getChildCount());
        View player = content.getChildAt(0);
        assertTrue(player instanceof UnityPlayer);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        assertSame(MopubIntegrationUtils.customLayout, content.getChildAt(1));
        MoPubView banner = MopubIntegrationUtils.mopubView;
        assertSame(banner, MopubIntegrationUtils.customLayout.getChildAt(0));
        assertEquals(320, banner.getLayoutParams().width);
        assertEquals(50, banner.getLayoutParams().height);
        assertPlaced(banner, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
    }

    @Test
    public void aSecondActivityReusesTheAdsAndTakesTheLayout() {
        ActivityController<UnityPlayerActivity> first = launch();
        MoPubView banner = MopubIntegrationUtils.mopubView;
        MoPubInterstitial interstitial = MopubIntegrationUtils.mopubInterstitial;
        MopubIntegrationUtils.CustomLayout layout = MopubIntegrationUtils.customLayout;
        // The first activity is paused, not destroyed, before the second is set up, as when a new
        // activity opens on top.
        first.pause();
        UnityPlayerActivity second = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertSame(banner, MopubIntegrationUtils.mopubView);
        assertSame(interstitial, MopubIntegrationUtils.mopubInterstitial);
        assertSame(layout, MopubIntegrationUtils.customLayout);
        // The shared layout has moved into the second activity's content, leaving only the player
        // in the first activity's content.
        assertSame(second.findViewById(android.R.id.content), layout.getParent());
        assertEquals(1, ((ViewGroup) first.get().findViewById(android.R.id.content)).getChildCount());
    }
}
