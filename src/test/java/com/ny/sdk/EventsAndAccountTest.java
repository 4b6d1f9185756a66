/*
 * Event and account tests that call NYDataAPI.getInstance() after startApp. Events are checked
 * through the SensorsData, FirebaseAnalytics and AppsFlyer log tags, and account calls through
 * AppStartTest.Result, whose code stays null until the call answers.
 */
package com.ny.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dortatro.ningyou.NYDataAPI;
import com.ny.data.LocalStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9 and 11: event reporting and the account calls. */
public class EventsAndAccountTest extends AppTestBase {

    @Test
    public void anEventWithBits2And4ReachesTheDataLogFirebaseAndAppsFlyer() {
        startApp();
        // The mask is 2 | 4 = 6; with it the params are expected as "\"level\":3" in the
        // SensorsData JSON and as level=3 in the other two tags.
        NYDataAPI.getInstance().sendEvent("level_up", "{\"level\":3}", 2 | 4);
        // Only the SensorsData entry is waited for, so the two checks below assume Firebase and
        // AppsFlyer have logged by then.
        waitFor(() -> logged("SensorsData", "track level_up "));
        assertTrue(logs("SensorsData").stream().anyMatch(m -> m.startsWith("track level_up ") && m.contains("\"level\":3")));
        assertTrue(logs("FirebaseAnalytics").stream().anyMatch(m -> m.startsWith("logEvent level_up ") && m.contains("level=3")));
        assertTrue(logs("AppsFlyer").stream().anyMatch(m -> m.startsWith("logEvent level_up ") && m.contains("level=3")));

        // Mask 1 with null params still gives a SensorsData track but neither of the other two
        // tags.
        NYDataAPI.getInstance().sendEvent("tutorial_done", null, 1);
        waitFor(() -> logged("SensorsData", "track tutorial_done "));
        assertFalse(logged("FirebaseAnalytics", "logEvent tutorial_done"));
        assertFalse(logged("AppsFlyer", "logEvent tutorial_done"));
    }

    @Test
    public void pageViewsAndRechargeRecordsAreTracked() {
        MainActivity activity = startApp();
        NYDataAPI.getInstance().sendUIChangeEvent(activity, "shop");
        waitFor(() -> logged("SensorsData", "track page_view "));
        assertTrue(logs("SensorsData").stream().anyMatch(m -> m.startsWith("track page_view ") && m.contains("\"screen\":\"shop\"")));
        assertTrue(logged("SensorsData", "trackViewScreen"));

        NYDataAPI.getInstance().sendCZLB("{\"czAction\":\"buy\",\"result\":1,\"amount\":4.99,\"productId\":\"gems\","
                + "\"orderId\":\"o1\",\"currencyCode\":\"USD\",\"errorCode\":\"\",\"errorDesc\":\"\",\"realRecharge\":3.5}");
        // This is checked without waitFor, so sendCZLB must log before it returns.
        assertTrue(logs("SensorsData").stream().anyMatch(m -> m.startsWith("track recharge ")
                && m.contains("\"orderId\":\"o1\"") && m.contains("\"realRecharge\":3.5")));

        // The same action without orderId and the other fields must produce no data-log entry
        // carrying productId p2.
        NYDataAPI.getInstance().sendCZLB("{\"czAction\":\"buy\",\"result\":1,\"amount\":1,\"productId\":\"p2\"}");
        assertFalse(logs("SensorsData").stream().anyMatch(m -> m.contains("\"productId\":\"p2\"")));
    }

    @Test
    public void loginThenLogoutAndUnregisterAnswerWithTheServersUsers() throws Exception {
        MainActivity activity = startApp();
        String guest = LocalStore.getUid();
        AppStartTest.Result login = new AppStartTest.Result();
        // Logging in as the current guest must answer with that same uid, both in the uid field
        // and in the JSON's userId.
        NYDataAPI.getInstance().login(activity, 1, login);
        waitFor(() -> login.code != null);
        assertEquals(guest, login.uid);
        assertEquals(guest, new JSONObject(login.json).getString("userId"));

        AppStartTest.Result logout = new AppStartTest.Result();
        // Logout answers code 0 with a new uid, and LocalStore must hold that uid too; unregister
        // below must give yet another one.
        NYDataAPI.getInstance().logout(logout);
        waitFor(() -> logout.code != null);
        assertEquals(Integer.valueOf(0), logout.code);
        assertNotEquals(guest, logout.uid);
        assertEquals(logout.uid, LocalStore.getUid());

        AppStartTest.Result unregister = new AppStartTest.Result();
        NYDataAPI.getInstance().unregister(unregister);
        waitFor(() -> unregister.code != null);
        assertNotEquals(logout.uid, unregister.uid);
    }

    @Test
    public void changingAccountStartsANewUserOnTheNextStart() throws Exception {
        startApp();
        String before = LocalStore.getUid();
        // The change only shows on the next start, so the statics are reset and onCreate is run by
        // hand; Robolectric creates the application only once per test.
        NYDataAPI.getInstance().tryToChangeAccountWithSuccess(null);
        newProcess();
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        startApp();
        assertNotEquals(before, LocalStore.getUid());
    }
}
