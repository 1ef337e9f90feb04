package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in (stubs/) for Unity's player activity: the Unity engine is not a served package and its
 * player cannot run on a JVM. A plain Activity that the game activity extends; like Unity's, it makes
 * itself {@link UnityPlayer#currentActivity} when created.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unity's onCreate also builds the player view and sets it as the content; this one shows
        // nothing.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
