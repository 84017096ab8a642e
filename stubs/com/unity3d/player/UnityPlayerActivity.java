// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity, which the Unity engine brings at
// build time. Unity is not rebuilt here: this plain Activity only lets MainActivity compile and run.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
