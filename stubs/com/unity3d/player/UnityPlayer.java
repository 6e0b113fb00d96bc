// Stand-in for Unity's host class, which no registry serves: it holds only what LocalNotification
// reads, the game's activity, set by the host (here by the example and the tests).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
