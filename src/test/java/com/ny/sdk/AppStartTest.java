/*
 * Robolectric tests of app start and the session. They launch MainActivity with startApp or a
 * built intent, then read what Unity was sent through unity(name), the channel, uid and token
 * saved in LocalStore, and the log lines for each tag. They cover the InitCallBack user payload,
 * the holding of Unity messages sent before Init, naming the channel from deep links and the
 * clipboard, a session kept across a new process, the block notice and parseUserData's failure
 * codes.
 */
package com.ny.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dortatro.ningyou.NYDataAPI;
import com.dortatro.ningyou.callback.NYLoginCallback;
import com.dortatro.ningyou.manager.NYNRDataManager;
import com.dortatro.ningyou.notificator.MyFirebaseMessagingService;
import com.ny.data.LocalStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 2, 3, 11 (the force-offline notice) and 15, and the user-data rules they rest on. */
public class AppStartTest extends AppTestBase {

    @Test
    public void startEndsInUnityInitCallBackWithTheServersUser() throws Exception {
        startApp();
        // InitCallBack carries JSON whose user_json is itself a JSON string, with loginData nested
        // one level deeper.
        JSONObject init = new JSONObject(unity("InitCallBack").get(0));
        assertEquals(0, init.getInt("errCode"));
        JSONObject user = new JSONObject(init.getString("user_json"));
        // The uid saved locally must match both userId and the loginData's thirdUid.
        assertEquals(LocalStore.getUid(), user.getString("userId"));
        assertEquals(user.getString("userId"), new JSONObject(user.getString("loginData")).getString("thirdUid"));
        // Exactly one token message was sent, and it equals the token the messaging service holds.
        assertEquals(Arrays.asList(MyFirebaseMessagingService.firebaseMsgToken), unity("OnGetFirebaseMsgToken"));
        assertTrue(logged("AppsFlyer", "start"));
        assertTrue(logged("Mintegral", "init"));
    }

    @Test
    public void unityCallsBeforeInitAreReplayedInOrderAndLaterOnesSentAtOnce() {
        // Both calls come before Init, so they must be held, not sent, and then go out once Init
        // names the receiver.
        MainActivity.OnPayCallBack("first");
        MainActivity.OnReadCloudData("second");
        assertTrue(unity("OnPayCallBack").isEmpty());
        MainActivity.Init("Unity");
        assertEquals(Arrays.asList("first"), unity("OnPayCallBack"));
        assertEquals(Arrays.asList("second"), unity("OnReadCloudData"));
        // After Init a failure is sent at once, as errCode and errDes JSON.
        MainActivity.OnLoginFail(3, "no", "OnLogin");
        assertEquals("{\"errCode\":3,\"errDes\":\"no\"}", unity("OnLogin").get(0));
    }

    @Test
    public void deepLinkNamesTheChannelAndAPushLaunchIsReported() {
        // campaign_tiktok in the c parameter names the channel tiktok, and google.message_id marks
        // the launch as coming from a push.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nygame://open?c=campaign_tiktok"));
        link.putExtra("google.message_id", "m1");
        org.robolectric.Robolectric.buildActivity(MainActivity.class, link).setup();
        waitFor(() -> logged("SensorsData", "track onPushMessageClick"));
        assertEquals("tiktok", LocalStore.getChannel());
    }

    @Test
    public void aDeepLinkReachingTheRunningAppNamesTheChannel() {
        // Here the parameter is src, and controller.newIntent hands a second link to the running
        // activity, which must overwrite the channel.
        startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("nygame://open?src=campaign_tiktok")));
        assertEquals("tiktok", LocalStore.getChannel());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nygame://open?src=campaign_google")));
        assertEquals("google", LocalStore.getChannel());
    }

    @Test
    public void withNoCampaignTheChannelIsTheDefaultAndTheClipboardReplacesIt() {
        MainActivity activity = startApp();
        assertEquals("default", LocalStore.getChannel());
        android.content.ClipboardManager cm = (android.content.ClipboardManager)
                activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clipboard text nyclip_facebook, read on resume, replaces the default channel with
        // facebook.
        cm.setPrimaryClip(android.content.ClipData.newPlainText("c", "nyclip_facebook"));
        controller.pause().resume();
        assertEquals("facebook", LocalStore.getChannel());
    }

    @Test
    public void theSavedSessionIsRestoredOnTheNextStart() throws Exception {
        startApp();
        String uid = new JSONObject(new JSONObject(unity("InitCallBack").get(0)).getString("user_json")).getString("userId");
        // After newProcess and a second Application onCreate, the next start must report the same
        // userId as the first.
        newProcess();
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        startApp();
        String again = new JSONObject(new JSONObject(unity("InitCallBack").get(0)).getString("user_json")).getString("userId");
        assertEquals(uid, again);
    }

    @Test
    public void aSignInOnAnotherDeviceSendsUnityTheBlockNotice() throws Exception {
        startApp();
        // A second sign-in with the saved token should end this session, so the next logout fails
        // with 3 and Unity gets the block notice with an empty payload.
        post("hwycclient/app/login", "{\"type\":1}", LocalStore.getToken());
        Result result = new Result();
        NYDataAPI.getInstance().logout(result);
        waitFor(() -> result.code != null);
        assertEquals(Integer.valueOf(3), result.code);
        assertEquals(Arrays.asList(""), unity("ResObserveAccountLoginOtherDeviceBlock"));
    }

    @Test
    public void parseUserDataFailsWithoutUsableUserJson() {
        Result none = new Result();
        // A null map fails with -1.
        NYNRDataManager.parseUserData(null, none);
        assertEquals(Integer.valueOf(-1), none.code);

        Map<String, Object> noJson = new HashMap<>();
        noJson.put("user_id", "1");
        Result skipped = new Result();
        NYNRDataManager.parseUserData(noJson, skipped);
        // A map without user_json leaves the callback uncalled, so code stays null.
        assertEquals(null, skipped.code);

        noJson.put("user_json", "");
        Result empty = new Result();
        NYNRDataManager.parseUserData(noJson, empty);
        // An empty user_json fails with 4.
        assertEquals(Integer.valueOf(4), empty.code);
    }

    @Test
    public void nativeLanguageIsTheDevices() {
        Locale before = Locale.getDefault();
        // The default locale is swapped, then restored in finally, so later tests keep their own.
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals("fr", NYDataAPI.Native.getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * code stays null until success sets it to 0 or fail sets the given code, and the tests wait
     * on that change.
     */
    static class Result implements NYLoginCallback {
        Integer code;
        String uid;
        String json;

        @Override
        public void success(String uid, String userJson) {
            this.code = 0;
            this.uid = uid;
            this.json = userJson;
        }

        @Override
        public void fail(int code, String msg) {
            this.code = code;
        }
    }
}
