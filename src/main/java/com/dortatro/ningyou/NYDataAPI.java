package com.dortatro.ningyou;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nr.datalog.api.NRDataApi;
import com.nr.datalog.global.NRConfig;
import com.dortatro.ningyou.ads.NYMintegralManager;
import com.dortatro.ningyou.ads.NYPangleManager;
import com.dortatro.ningyou.analytics.NYAnalyticsManager;
import com.dortatro.ningyou.appsflyer.NYAppsflyerManager;
import com.dortatro.ningyou.callback.NYADCallback;
import com.dortatro.ningyou.callback.NYBooleanResultCB;
import com.dortatro.ningyou.callback.NYLoginCallback;
import com.dortatro.ningyou.callback.NYPayCallback;
import com.dortatro.ningyou.callback.NYStringResultCB;
import com.dortatro.ningyou.firebase.NYFirebaseManager;
import com.dortatro.ningyou.manager.NYABTestManager;
import com.dortatro.ningyou.manager.NYAdManager;
import com.dortatro.ningyou.manager.NYFacebookManager;
import com.dortatro.ningyou.manager.NYNRDataManager;
import com.dortatro.ningyou.manager.NYPayManager;
import com.dortatro.ningyou.module.NYNativeUtils;
import com.dortatro.ningyou.notificator.NYLocalNotificatorManager;
import com.dortatro.ningyou.pay.NYIPayInfo;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYGlobalHandler;
import com.dortatro.ningyou.uitls.NYLogHelper;
import com.dortatro.ningyou.uitls.NYUitls;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

/**
 * NY sdk的统一转接口 <br>
 */

public class NYDataAPI {

    /**
     * Shared instance, created by the first getInstance() call. The instance methods keep no state
     * of their own and only forward to the managers.
     */
    public static NYDataAPI _instance;

    /** 是否测试服标志 */
    public static boolean isTestServer;
    /** 是否debug标志 */
    public static boolean isDebug;
    /**游戏类型，2：网游*/
    public static int gameType; //(网游/单机)

    /**
     * This is true only after initSDK(Application, ...) has read ny_gameType and found 2. Before
     * that gameType is 0, so this returns false.
     */
    public static boolean isOnlineGame() {return gameType == 2;}
    
    /**
     * 原生工具方法
     */
    public static class Native extends NYNativeUtils {
    }
    /**
     * 获取单例
     */
    public static NYDataAPI getInstance() {
        // Only the first call creates the object. Every later call returns that same instance.
        if (_instance == null)
            _instance = new NYDataAPI();

        return _instance;
    }

    /**
     * Activity.OnCreate中调用，初始化广告并检查归因
     * @param context Activity
     */
    public static void onActivityCreate(Context context) {
        // The context must be the Activity. NYBannerAds reads NYAppConfig.getContext() and casts
        // it to Activity to attach the banner, and NYAdRevenue uses it for its preferences.
        NYAppConfig.setContext(context);
        NYAdManager.getInstance().init(false);
        // A non-Activity context throws ClassCastException here. Attribution is checked against
        // the intent the Activity currently holds.
        Activity activity = (Activity) context;
        NRDataApi.getInstance().checkAttribution(activity, activity.getIntent());
    }

    /**
     * Activity.OnResume中调用，检查剪贴板
     * @param context Activity
     */
    public static void onActivityResume(Context context) {
        // Needs an Activity, for the same cast reason as onActivityCreate.
        NRDataApi.getInstance().checkClip((Activity) context);
    }

    /**
     * Activity.OnNewIntent中调用，检查归因
     * @param context Activity
     */
    public static void onActivityNewIntent(Context context) {
        // getIntent() returns the launch intent unless the Activity called setIntent(newIntent)
        // first. Without that call, the old intent is checked again.
        Activity activity = (Activity) context;
        NRDataApi.getInstance().checkAttribution(activity, activity.getIntent());
    }

    /**
     * [选填]
     * 自定义Product ID
     *
     * @param productId
     */
    public void setGameId(String productId) {
        NYAppConfig.setGameId(productId);
    }

    /**
     * 设置userid
     *
     * @param userId
     */
    public void setUserId(String userId) {
        NYAppConfig.setUserId(userId);
    }

    /**
     * Application.OnCreate中初始化其他渠道的SDK
     * @param application
     */
    public void initApplication(Application application) {
        NYAppConfig.setContext(application);
        NYFacebookManager.getInstance().initSdk(application);
        // appsflyer 默认初始化
        String key = NYUitls.getMetaDataValue(application, "appsflyerKey");
        // Boolean.parseBoolean returns false for a missing value and for anything other than
        // "true" in any case. So without this meta-data, both flags stay off.
        boolean debug = Boolean.parseBoolean(NYUitls.getMetaDataValue(application, "appsflyerDebug"));
        // If this runs before initSDK(Application, ...), a true value here forces log output on
        // there, whatever ny_logEnable says.
        isTestServer = isDebug = debug;
        NYAppsflyerManager.getInstance().init(application, key, debug);
        NYMintegralManager.getInstance().init(application);
        // 默认初始化Pangle
        NYPangleManager.getInstance().init();
    }

    /**
     * [必选]
     * 初始化NySdk
     * @param context
     * @param config
     * @param loginCallback 监听账号
     * @param recallCB 监听回流产品id
     */
    public void initSDK(Context context, NRConfig config, NYLoginCallback loginCallback, NYBooleanResultCB recallCB) {
        NYLogHelper.printI(" 初始化DORTATRO Version: " + NYAppConfig.getVersion());
        NYFirebaseManager.getInstance().init(context);
        NYFacebookManager.getInstance().initSdk(context);
        NYLocalNotificatorManager.getInstance().init(context);
        // Runs last, after Firebase, Facebook and local notifications are initialised. It receives
        // the config and both callbacks.
        NYNRDataManager.init(context, config, loginCallback,recallCB);
    }

    /**
     * [推荐]
     * 初始化NySdk,放在Applition中。
     * 读取字符串资源中的配置直接配置NingYou的SDK参数。
     * @param application
     * @param loginCallback 监听账号
     * @param recallCB 监听回流产品id
     */
    public void initSDK(Application application, NYLoginCallback loginCallback, NYBooleanResultCB recallCB) {
        // Every resource below must exist in the app, or getString throws
        // Resources.NotFoundException.
        String product      = application.getString(R.string.ny_product);
        String scheme       = application.getString(R.string.ny_scheme);
        String campaign     = application.getString(R.string.ny_campaignPrefix);
        String clipPrefix   = application.getString(R.string.ny_clipPrefix);
        String defaultCh    = application.getString(R.string.ny_defaultCode);
        String logEnable    = application.getString(R.string.ny_logEnable);
        String fbAppId      = application.getString(R.string.facebook_app_id);
        String fbKeyHash    = application.getString(R.string.facebook_key_hex);

        // The resource must hold a plain integer, or Integer.parseInt throws
        // NumberFormatException. The value 2 marks an online game.
        gameType = Integer.parseInt(application.getString(R.string.ny_gameType));  //(网游/单机)
        // isTestServer is set only by initApplication. If it is false, only the exact text "1"
        // turns logging on; "true" or "yes" leave it off.
        if (isTestServer) {
            isDebug = true;
        }else {
            isDebug = logEnable.equals("1");
        }

        // The product value serves as both the game id and the NRConfig product.
        getInstance().setGameId(product);
        NRConfig config = new NRConfig();
        config.setScheme(scheme)
                .setCampaignPrefix(campaign)
                .setClipPrefix(clipPrefix)
                .setProduct(product)
                .setDefaultChannelCode(defaultCh)
                .setLogEnable(isDebug)
                .setFBAppId(fbAppId)
                .setFBKeyHex(fbKeyHash);
        // The Application is passed as the context, so the managers started by the other overload
        // get the application context, not an Activity.
        getInstance().initSDK(application, config, loginCallback, recallCB);

        NYLogHelper.printI("init sdk " + product);
    }

    //---- 广告 ≥≥
    /**
     * [必选]
     * 开始广告业务。 <br>
     *
     * @param applovin_sdk_key SDK KEY
     * @param API_LIST 广告参数
   */
    public void startAds(String applovin_sdk_key, String API_LIST) {
        // Debug mode defaults to off.
        startAds(applovin_sdk_key, API_LIST, false);
    }

    /**
     * [必选]
     * 开始广告业务。 <br>
     *
     * @param applovin_sdk_key SDK KEY
     * @param API_LIST 广告参数
     * @param IsDebug 是否DEBUG模式
    */
    public void startAds(final String applovin_sdk_key, final String API_LIST, final boolean IsDebug) {
        // Ad calls are run through NYGlobalHandler on the main thread, since the banner path adds
        // and changes views.
        NYGlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                NYAdManager.getInstance().startAds(applovin_sdk_key, API_LIST, IsDebug);
            }
        });
    }

    /**
     * [必选]
     * 激励视频是否准备好 可以播放 <br>
     * @return isReady
     */
    public boolean isRewardReady() {
        // Runs on the caller's thread, unlike the show and hide calls.
        return NYAdManager.getInstance().isRewardReady();
    }

    /**
     * [必选]
     * 显示激励广告
     *
     * @param fromWhere 播放位置
     * @param cb 广告关闭之后返回广告播放的成功与否。
     */
    public void showReward(String fromWhere, NYADCallback cb) {
        NYGlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                // fromWhere and cb are captured by the runnable and used when it runs on the main
                // thread.
                NYAdManager.getInstance().showReward(fromWhere, cb);
            }
        });
    }


    /**
     * [选填]
     * 显示Banner广告
     *
     * @param fromWhere 播放位置
     * @param bannerPos bottom/top
     */
    public void showBanner(String fromWhere, String bannerPos) {
        NYGlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                NYAdManager.getInstance().showBanner(fromWhere, bannerPos);
            }
        });
    }

    /**
     * [选填]
     * 隐藏Banner广告
     */
    public void hideBanner() {
        NYGlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                NYAdManager.getInstance().hideBanner();
            }
        });
    }

    /**
     * [选填]
     * 插页广告是否准备好 可以播放
     *
     * @return isReady
     */
    public boolean isInsertReady() {
        return NYAdManager.getInstance().isInsertReady();
    }
    /**
     * [选填]
     * 显示插页广告
     *
     * @param fromWhere 播放位置
     * @param cb 广告关闭之后返回广告播放的成功与否。
     */
    public void showInsert(String fromWhere, NYADCallback cb) {
        NYGlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                NYAdManager.getInstance().showInsert(fromWhere, cb);
            }
        });
    }

    /**
     * [选填]
     * 原生广告是否准备好 可以播放
     *
     * @return isReady
     */
    public boolean isNativeAdReady() {
        return NYAdManager.getInstance().isNativeAdReady();
    }
    /**
     * [选填]
     * 显示原生广告
     *
     * @param from 播放位置
     * @param adInfo 播放参数
     * @param cb 广告播放回调。
     */
    public void showNativeAd(String from, String adInfo, NYADCallback cb) {
        NYGlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                NYAdManager.getInstance().showNativeAd(from, adInfo, cb);
            }
        });
    }

    /**
     * [选填]
     * 隐藏原生广告
     */
    public void hideNativeAd() {
        NYGlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                NYAdManager.getInstance().hideNativeAd();
            }
        });
    }
    //---- 广告 ≤≤

    //---- 数据上报 ≥≥
    /**
     * [选填]
     * 日志事件上报
     *
     * @param eventName string
     * @param eventJson json string
     * @param reportType 上报类型
     */
    public void sendEvent(final String eventName, final String eventJson, final int reportType) {
        NYGlobalHandler.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                // eventJson is expected to be a JSON string. reportType is passed through unchanged.
                NYAnalyticsManager.sendEvent_new(eventName, eventJson, reportType);
            }
        });
    }

    /**
     * [选填]
     * 上报UI页面切换
     *
     * @param activity 必须在activity 环境
     */
    public void sendUIChangeEvent(Activity activity, String screen) {
        // Both the Sensors screen view and the NRDataApi page view are logged together on the main
        // thread.
        NYGlobalHandler.getInstance().executeOnMainThread(() -> {
            SensorsDataAPI.sharedInstance().trackViewScreen(activity);
            NRDataApi.getInstance().logPV(screen, null);
        });
    }

    /**
     * [N选1]
     * 事件上报 充值类型
     *
     * @param czlbJson string (jsonObj)
     *        ex. {"czAction":"充值动作类型",
     *             "result":"充值结果",
     *             "amount":"充值金额",
     *             "realRecharge":"实际收入",
     *             "productId":"充值档次",
     *             "currencyCode":"CNY/USD",
     *             "orderId":"充值订单号",
     *             "errorCode":"错误码",
     *             "errorDesc":"错误描述"}
     */
    public void sendCZLB(String czlbJson) {
        // All nine keys must be present, including errorCode and errorDesc on success (empty
        // strings are fine). A missing key, bad JSON, or an exception thrown inside doSendCZLB is
        // caught and only logged, and nothing is reported.
        try {
            JSONObject json = new JSONObject(czlbJson);
            doSendCZLB(
                json.getString("czAction"),
                json.getInt("result"),
                json.getDouble("amount"),
                json.getString("productId"),
                json.getString("orderId"),
                json.getString("currencyCode"),
                json.getString("errorCode"),
                json.getString("errorDesc"),
                json.getDouble("realRecharge")
            );
        } catch (Exception e) {
            NYLogHelper.printE("czlb fail:" + e.getMessage());
        }
    }

    /**
     * [N选1]
     * 事件上报 充值类型
     * @param czAction    充值动作类型
     * @param result      充值结果
     * @param amount      充值金额
     * @param productId   充值档次
     * @param orderId     充值订单号
     * @param currencyCode      CNY/USD
     * @param errorCode   错误码
     * @param errorDesc   错误描述
     * @param realRecharge 实际收入
     */
     public void doSendCZLB(
        final String czAction,
        final int    result,
        final double amount,
        final String productId,
        final String orderId,
        final String currencyCode,
        final String errorCode,
        final String errorDesc,
        final double realRecharge
        ) {
            // Called directly on the caller's thread, with no main-thread dispatch.
            NRDataApi.getInstance()
            .czlb(
                czAction,
                result,
                amount,
                productId,
                orderId,
                currencyCode,
                errorCode,
                errorDesc,
                realRecharge
            );
            
        }
    //---- 数据上报 ≤≤
    
    //---- 支付相关≥≥
    /**
     * [必选]
     * 初始化支付产品
     * @param jsonData shopData 
     */
    public void initShops(final JSONObject jsonData) {
        // The shop JSON is converted by NYIPayInfo.Parse before it reaches the pay manager.
        NYPayManager.getInstance().initShops(NYIPayInfo.Parse(jsonData));
    }
    /**
     * [必选]
     * 进行支付 结果上报
     * @param productId productId 
     */
    public void pay(String productId, String customPayload,NYPayCallback payCB) {
        NYPayManager.getInstance().pay(productId, customPayload, payCB);
    }

    /**
     * [必选]
     * 检测所有丢单
     * @param resultCB 返回待验证的订单数据
     */
    public void checkAllPay(NYPayCallback resultCB) {
        NYPayManager.getInstance().checkAllPay(resultCB);
    }

    /**
     * [必选]
     * 获取支付感知标记
     * @param callback 支付感知标记
     */
    public void getPayInfo(NYStringResultCB callback) {
        NYPayManager.getInstance().getPayInfo(callback);
    }

    //---- 支付相关≤≤

    //---- AB测试 ≥≥

    /**
     * [N选1]
     * 获取AB测试(按不同刷新周期获取字符串) 相关的配置内容
     * @param refresh   刷新周期
     * @param callback  回调函数，返回String
     */
    public void getABTestConfig(int refresh, NYStringResultCB callback) {
        NYABTestManager.getInstance().getABTestConfig(refresh, callback);
    }

    /**
     * [N选1]
     * 获取AB测试(按不同刷新周期获取字符串) 相关的配置内容
     * data=商品策略
     * @param refresh   刷新周期
     * @param callback  回调函数，返回String
     */
    public void getShopItemPolicy(int refresh, NYStringResultCB callback) {
        NYABTestManager.getInstance().getShopItemPolicy(refresh, callback);
    }

    /**
     * [N选1]
     * 登录
     * @param activity 上下文
     * @param type 登录类型
     * @param callback 回调函数
     */
    public void login(Activity activity,int type, NYLoginCallback callback) {
        NYNRDataManager.login(activity, type, callback);
    }
    /**
     * [N选1]
     * 登出
     * @param callback 回调函数
     */
    public void logout(NYLoginCallback callback) {
        NYNRDataManager.logout(callback);
    }
    /**
     * [N选1]
     * 注销账号
     * @param callback 回调函数
     */
    public void unregister(NYLoginCallback callback) {
        NYNRDataManager.unregister(callback);
    }

    /**
     * [N选1]
     * 绑定用户
     * @param param1  邮箱/手机号
     * @param token   验证码(可空)
     * @param callback  回调函数，返回String
     */
    public void reqBindUserInfo(String param1, String token, NYStringResultCB callback) {
        NYABTestManager.getInstance().bindUserInfo(param1, token, callback);
    }

    /**
     * [N选1]
     * 上传随机事件
     * @param gacha_name  事件名称
     * @param energy   送审能量值
     * @param callback  回调函数，返回String
     */
    public void reqUploadingRandInfo(String gacha_name, int energy, String test_group, NYStringResultCB callback) {
        NYABTestManager.getInstance().uploadingRandInfo(gacha_name, energy, test_group, callback);
    }

    /**
     * [N选1]
     * 排行榜
     * @param rankType      排行榜类型(top_score/top_level...)
     * @param page          要求页码, 默认为第一页
     * @param callback      回调函数，返回String
     */
    public void reqRankList(String rankType, int page, int numOfPage, NYStringResultCB callback) {
        // A page of 0 or below becomes 1, so -3 requests page 1. numOfPage is passed through
        // unchecked.
        page = (page <= 0)?1:page;
        NYABTestManager.getInstance().getRankList(rankType, page, numOfPage, callback);
    }

    /**
     * [N选1]
     * 排行榜数据数组(批量拉)
     * @param rankType      排行榜类型(top_score/top_level...)
     * @param rankList      要求返回前多少名
     * @param callback      回调函数，返回String
     */
    public void reqBatchRankList(String rankType, int rankList, NYStringResultCB callback) {
        NYABTestManager.getInstance().getBatchRankList(rankType,rankList, callback);
    }

    /**
     * [N选1]
     * 排行榜
     * @param rankType      排行榜类型(top_score/top_level...)
     * @param pidList       玩家id数组
     * @param callback      回调函数，返回String
     */
    public void reqRankArrayList(String rankType, String pidList, NYStringResultCB callback) {
        NYABTestManager.getInstance().getRankArrayList(rankType, pidList, callback);
    }

    /**
     * [N选1]
     * 排行榜
     * @param rankType      排行榜类型(top_score/top_level...)
     * @param callback      回调函数，返回String
     */
    public void reqLastDayRank(String rankType, NYStringResultCB callback) {
        NYABTestManager.getInstance().getLastDayRank(rankType, callback);
    }

    /**
     * [N选1]
     * 获取邮箱 
     * @param callback      回调函数，返回String
     */
    public void reqGetNewMail(NYStringResultCB callback) {
        NYABTestManager.getInstance().reqGetNewMail(callback);
    }

    /**
     * [选填]
     * 切换账号
     * @param callback 回调函数，返回String
     */
    public void tryToChangeAccountWithSuccess(NYStringResultCB callback) {
        NYNRDataManager.tryToChangeAccountWithSuccess(callback);
    }

    /**
     * [选填]
     * 获得服务器时间
     * @param callback 回调函数，返回String
     */
    public void reqServerTime(NYStringResultCB callback) {
        NYABTestManager.getInstance().reqServerTime(callback);
    }
    //---- AB测试 ≤≤
}
