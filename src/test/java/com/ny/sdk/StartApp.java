package com.ny.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ny.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its hosts would (`mvn test -Dtest=StartApp`): the stand-in servers, then Android
 * (Robolectric) creates MyApplication from the manifest and starts MainActivity, then Unity calls Init.
 * Every UnitySendMessage is printed as it is sent. Not part of the test run (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @BeforeClass
    public static void servers() {
        StandInServer.start();
    }

    @Test
    public void start() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.Init("NYSdkReceiver");
        long end = System.currentTimeMillis() + 20000;
        while (!sent("InitCallBack") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("Unity got no InitCallBack", sent("InitCallBack"));
    }

    private static boolean sent(String method) {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().anyMatch(m -> m[1].equals(method));
        }
    }
}
