/*
 * Stand-in for the Unity engine's activity, which can't be had here: a plain Activity, so that
 * VocaActivity builds and starts without the engine. See README.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
