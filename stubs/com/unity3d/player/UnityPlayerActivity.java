/* Stand-in for Unity's player activity: a plain Activity, as the game's engine is not here. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
