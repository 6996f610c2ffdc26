package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity: a plain Activity, since the engine that would render the game in
 * it is not here.
 */
public class UnityPlayerActivity extends Activity {
}
