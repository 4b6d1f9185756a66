// Stand-in for Unity's engine host (com.unity3d.player.UnityPlayer): keeps and prints the messages sent to the game.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, as {object, method, param}, in order. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String object, String method, String param) {
        messages.add(new String[]{object, method, param});
        String line = "UnitySendMessage " + object + "." + method + " " + param;
        System.out.println(line);
        Log.i("Unity", line);
    }
}
