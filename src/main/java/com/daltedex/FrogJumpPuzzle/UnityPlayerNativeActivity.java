/*
 * Sets the engine's player view as the whole content of the activity. It then passes the activity
 * to MopubIntegrationUtils at create, start, resume and pause, each time after the superclass
 * call.
 */
package com.daltedex.FrogJumpPuzzle;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the engine's player view and drives the ads from the activity's lifecycle.
 */
public class UnityPlayerNativeActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // The helper is called only after the player has become the content view, so it receives
        // an activity whose layout already exists.
        MopubIntegrationUtils.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MopubIntegrationUtils.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MopubIntegrationUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MopubIntegrationUtils.onPause(this);
    }
}
