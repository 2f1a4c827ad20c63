/*
 * Stand-in for the Unity engine's player view: the engine is not rebuilt here. It only fills the
 * place where the game draws with one solid dark blue.
 */
package com.unity3d.player;

import android.app.Activity;
import android.view.View;

public class UnityPlayer extends View {
    public UnityPlayer(Activity activity) {
        super(activity);
        setBackgroundColor(0xFF1A237E);
    }
}
