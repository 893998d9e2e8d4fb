// Stand-in for the Unity engine's UnityPlayer: the engine is not here, so a message sent to it is
// kept in order for a test or the start to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as {gameObject, method, message}. */
    public static final List<String[]> sent = new ArrayList<>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        sent.add(new String[]{gameObject, method, message});
    }
}
