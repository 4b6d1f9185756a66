/*
 * Tests of game-server requests made after startApp. Each request answers through a String
 * callback that stores its value in got. answer() waits for that value and clears it, so each
 * request starts from null.
 */
package com.ny.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dortatro.ningyou.NYDataAPI;
import com.dortatro.ningyou.manager.NYController;
import com.dortatro.ningyou.manager.NYFacebookManager;
import com.dortatro.ningyou.manager.NYNRDataManager;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYHttpClient;
import com.dortatro.ningyou.uitls.NYStorageUtils;
import com.dortatro.ningyou.uitls.NYStrategyUtils;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 12, 13 and 14: game-server requests, the cloud save and the strategy reporting. */
public class GameServerTest extends AppTestBase {
    private final AtomicReference<String> got = new AtomicReference<>();

    /**
     * A callback that passes null never counts as answered, so waiting on it times out.
     */
    private String answer() {
        waitFor(() -> got.get() != null);
        return got.getAndSet(null);
    }

    @Test
    public void aRecordedRankIsListed() throws Exception {
        startApp();
        NYDataAPI api = NYDataAPI.getInstance();
        // This uploads 120 with ext info for "stars"; the first page (offset 0, size 10) must then
        // list this user first with both values.
        api.reqUploadingRandInfo("stars", 120, "ext1", got::set);
        assertEquals(200, new JSONObject(answer()).getInt("code"));
        api.reqRankList("stars", 0, 10, got::set);
        JSONObject page = new JSONObject(answer());
        assertEquals(1, page.getInt("myRank"));
        JSONObject first = page.getJSONArray("list").getJSONObject(0);
        assertEquals(NYAppConfig.getUserId(), first.getString("gameUid"));
        assertEquals(120, first.getInt("value"));
        assertEquals("ext1", first.getString("extInfo"));
    }

    @Test
    public void badRankRequestsAnswerEmpty() {
        startApp();
        // A batch request with 5 is answered with an empty string.
        NYDataAPI.getInstance().reqBatchRankList("stars", 5, got::set);
        assertEquals("", answer());
        NYAppConfig.setGameId("not-a-number");
        NYDataAPI.getInstance().getABTestConfig(0, got::set);
        // This is checked at once without waiting, so with a non-numeric game id getABTestConfig
        // must not have answered synchronously.
        assertNull(got.getAndSet(null));
    }

    @Test
    public void configRequestsGiveTheServersData() throws Exception {
        startApp();
        NYDataAPI.getInstance().getShopItemPolicy(2, got::set);
        // The data field holds JSON as a string, hence the second parse.
        JSONObject policy = new JSONObject(new JSONObject(answer()).getString("data"));
        assertEquals("starter_pack", policy.getJSONArray("items").getJSONObject(0).getString("id"));
        NYNRDataManager.reqGameConfig(got::set);
        assertEquals(30, new JSONObject(new JSONObject(answer()).getString("data")).getInt("maxEnergy"));
        NYDataAPI.getInstance().reqGetNewMail(got::set);
        assertEquals("welcome", new JSONObject(answer()).getJSONArray("mails").getJSONObject(0).getString("id"));
    }

    @Test
    public void theCloudSaveIsReadBackAfterTheNextLogin() throws Exception {
        startApp();
        NYStorageUtils.getInstance().setData("coins", 42);
        // The save runs after a delay: idling one second runs it, and then isSaveDelay turns
        // false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !NYStorageUtils.getInstance().isSaveDelay);
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the .nyInfo preferences removes what was saved locally, so the 42 read after
        // the restart is expected to come from the server copy.
        app.getSharedPreferences(app.getPackageName() + ".nyInfo", Context.MODE_PRIVATE).edit().clear().commit();
        newProcess();
        ((MyApplication) app).onCreate();
        startApp();
        waitFor(() -> NYStorageUtils.getInstance().getData("coins", 0).equals(42));

        // After the clear, coins falls back to the default 0, and the server's cloud data answers
        // with an empty string.
        NYStorageUtils.getInstance().clearCloudData();
        waitFor(() -> NYStorageUtils.getInstance().getData("coins", 0).equals(0));
        NYHttpClient.DoRequestCloudData(got::set);
        assertEquals("", answer());
    }

    @Test
    public void anOnlineGameSavesThroughTheRoleDataRequests() throws Exception {
        startApp();
        // gameType is set before NYController.init, which then answers with an empty string; the
        // save below is read back from the server's cloud data.
        NYDataAPI.gameType = 2;
        NYController.getInstance().init(got::set);
        assertEquals("", answer());
        NYStorageUtils.getInstance().setData("online", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !NYStorageUtils.getInstance().isSaveDelay);
        NYHttpClient.DoRequestCloudData(got::set);
        // parseCloudData picks the SDK_SAVE_KEY part out of the raw answer.
        String sdkData = NYStorageUtils.getInstance().parseCloudData(answer(), NYStorageUtils.SDK_SAVE_KEY);
        assertEquals(1, new JSONObject(sdkData).getInt("online"));
    }

    @Test
    public void strategyEventsAreSentOnceAndOnlyWithin24Hours() throws Exception {
        startApp();
        // Strategy thresholds come from the server, so nothing is recorded until they have
        // arrived.
        waitFor(() -> NYStrategyUtils.getInstance().isGetStrategySuccess);
        NYStrategyUtils.getInstance().recordAdRevenue(1.5f);
        // 1.5 triggers ny_ad_value1 exactly once; adding 0.1 neither repeats it nor triggers
        // ny_ad_value2.
        NYStrategyUtils.getInstance().recordAdRevenue(0.1f);
        assertEquals(1, logs("SensorsData").stream().filter(m -> m.startsWith("track ny_ad_value1 ")).count());
        assertFalse(logged("SensorsData", "track ny_ad_value2 "));
        NYStrategyUtils.getInstance().recordIAPRevenue(199);
        assertTrue(logged("SensorsData", "track total_revenue1 "));
        assertFalse(logged("SensorsData", "track total_revenue2 "));

        // 25 * 3600 * 1000L = 90,000,000 ms, which moves the creation time 25 hours back, outside
        // the 24-hour window, so even 5 more triggers nothing.
        NYAppConfig.setCreateTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        NYStrategyUtils.getInstance().recordAdRevenue(5f);
        assertFalse(logged("SensorsData", "track ny_ad_value2 "));
    }

    @Test
    public void facebookPurchasesAreReportedOnlyInsideTheServersBounds() {
        startApp();
        // newProcess sets purchase_min to 199, so seeing 99 shows the server bounds have arrived;
        // 50 is then below the bound, and the prefix "logPurchase 4.9" matches both 4.9 and 4.99.
        waitFor(() -> NYFacebookManager.purchase_min == 99);
        NYFacebookManager.getInstance().onPurchase(50);
        assertFalse(logged("Facebook", "logPurchase"));
        NYFacebookManager.getInstance().onPurchase(499);
        assertTrue(logged("Facebook", "logPurchase 4.9"));
    }
}
