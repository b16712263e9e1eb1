/*
 * Stand-in for the Unity engine's UnityPlayerActivity (no engine is served): it makes itself
 * UnityPlayer.currentActivity and shows a plain view where the engine would draw the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        View engineView = new View(this);
        engineView.setBackgroundColor(Color.DKGRAY);
        setContentView(engineView);
    }
}
