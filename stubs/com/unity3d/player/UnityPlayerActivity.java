// Stand-in for Unity's player activity, which comes with the Unity engine and can't be had here.
// It is a plain Activity and nothing more, so LLActivity runs without the engine; the jar leaves it out.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
