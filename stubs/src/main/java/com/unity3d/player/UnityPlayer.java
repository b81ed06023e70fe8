// Stand-in for the Unity runtime (a game brings the real one): the current activity, and the
// messages that go to the game's scripts, printed so that a run shows what the game received.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + "." + method + "(" + message + ")");
    }
}
