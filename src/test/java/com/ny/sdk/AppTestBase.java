/*
 * Shared base for the app's Robolectric tests. StandInServer.start runs before each test class,
 * and startApp builds MainActivity, calls its Init as Unity would, and turns the main looper until
 * UnityPlayer has recorded an InitCallBack. Tests then drive the app and read what it did through
 * unity(), which filters UnityPlayer.messages, and through logs() and logged(), which read
 * ShadowLog by tag. post() acts as a second client of the same server. newProcess runs after every
 * test, and tests may also call it mid-test before running MyApplication.onCreate again.
 */
package com.ny.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingStandIn;
import com.applovin.sdk.AppLovinStandIn;
import com.dortatro.ningyou.NYDataAPI;
import com.dortatro.ningyou.ads.NYAdRevenue;
import com.dortatro.ningyou.ads.NYMintegralManager;
import com.dortatro.ningyou.ads.NYPangleManager;
import com.dortatro.ningyou.ads.NYRewardAds;
import com.dortatro.ningyou.appsflyer.NYAppsflyerManager;
import com.dortatro.ningyou.firebase.NYFirebaseManager;
import com.dortatro.ningyou.manager.NYABTestManager;
import com.dortatro.ningyou.manager.NYAdManager;
import com.dortatro.ningyou.manager.NYController;
import com.dortatro.ningyou.manager.NYFacebookManager;
import com.dortatro.ningyou.manager.NYNRDataManager;
import com.dortatro.ningyou.manager.NYPayManager;
import com.dortatro.ningyou.manager.NYZCManager;
import com.dortatro.ningyou.notificator.MyFirebaseMessagingService;
import com.dortatro.ningyou.notificator.NYLocalNotificatorManager;
import com.dortatro.ningyou.uitls.NYStorageUtils;
import com.dortatro.ningyou.uitls.NYStrategyUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nr.datalog.api.NRDataApi;
import com.nr.pay.MainPay;
import com.ny.data.BillingManager;
import com.ny.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The hosts' part for every test: the stand-in servers run before Robolectric creates MyApplication from
 * the manifest; a test starts MainActivity and plays Unity. The app keeps its state in statics, which live
 * as long as the test JVM, so each test ends by putting them back as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;

    @BeforeClass
    public static void servers() {
        StandInServer.start();
    }

    /** Android starts MainActivity (from the launch intent, if given), Unity calls Init, and the test waits for the user JSON. */
    protected MainActivity startApp(Intent... launch) {
        // setup() takes the activity through create, start, resume and visible; with no intent
        // given, null is passed and Robolectric builds a default one.
        controller = Robolectric.buildActivity(MainActivity.class, launch.length > 0 ? launch[0] : null).setup();
        // Init is only called after setup, so MainActivity already exists when the Unity-side call
        // arrives; its answer comes later as an InitCallBack message.
        MainActivity.Init("Unity");
        waitFor(() -> !unity("InitCallBack").isEmpty());
        return controller.get();
    }

    /**
     * Checks done and, while it is false, idles the main looper so callbacks posted there run on
     * this thread; it gives up after 15 s of wall time, and the final check lets a success on the
     * last pass still count.
     */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives background threads time between polls; an interrupt is rethrown
                // unchecked so the test fails instead of looping on.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The params Unity received for that method, in order. */
    protected static List<String> unity(String method) {
        // The list is read under its own monitor, so a writer that holds the same lock cannot
        // change it mid-stream; each entry has the method at index 1 and the parameter at index 2.
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().filter(m -> m[1].equals(method)).map(m -> m[2]).collect(Collectors.toList());
        }
    }

    /** What a stand-in logged under its tag. */
    protected static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    protected static boolean logged(String tag, String start) {
        // Tests pass prefixes ending in a space, such as "track level_up ", so that a longer event
        // name with the same start does not match.
        return logs(tag).stream().anyMatch(m -> m.startsWith(start));
    }

    /** A request to the stand-in server made by someone other than the app (another device). */
    protected static JsonObject post(String path, String body, String token) throws Exception {
        // The token goes in a Bearer Authorization header, and the request is sent to loopback on
        // StandInServer.PORT.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole body as one token; an empty body makes
        // next() throw NoSuchElementException, and an error status makes getInputStream throw
        // IOException.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }

    /**
     * Nulling each listed class's static _instance makes the next getInstance build a new object;
     * a listed class without that field would make getDeclaredField throw NoSuchFieldException and
     * fail the teardown.
     */
    @After
    public void newProcess() throws Exception {
        for (Class<?> c : Arrays.asList(NYDataAPI.class, NYFirebaseManager.class, NYFacebookManager.class,
                NYAdManager.class, NYZCManager.class, NYController.class, NYABTestManager.class, NYPayManager.class,
                NYAppsflyerManager.class, MyFirebaseMessagingService.class, NYLocalNotificatorManager.class,
                NYStorageUtils.class, NYStrategyUtils.class, NYPangleManager.class, NYMintegralManager.class,
                MainPay.class, NRDataApi.class)) {
            set(c, "_instance", null);
        }
        set(MainActivity.class, "receiveObject", "");
        MainActivity.delayCallUnityInfo.clear();
        NYNRDataManager.isInit = false;
        NYFacebookManager.adValue = 0;
        NYFacebookManager.purchase_min = 199;
        NYFacebookManager.purchase_max = 0;
        // 24 * 3600 * 1000 = 86,400,000 ms, which is one day and fits in an int.
        NYFacebookManager.upTime = 24 * 3600 * 1000;
        NYStrategyUtils.rewardAdCountArray.clear();
        NYStrategyUtils.rewardAdCountArray.addAll(Arrays.asList(5, 10, 20, 40));
        NYAdRevenue.taichiPref = null;
        NYRewardAds.immediatelyRewardAdShow = false;
        BillingManager.billingClient = null;
        // Without this, a mid-test restart would see the old InitCallBack, and startApp would stop
        // waiting at once.
        UnityPlayer.messages.clear();
        // BillingClient reads BillingStandIn's static products, owned list and next state, and
        // those statics outlive the test; hence the reset calls.
        AppLovinStandIn.reset();
        BillingStandIn.reset();
    }

    /**
     * Works only on static fields, since f.set is given null as the target; setAccessible lets
     * private fields be written.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
