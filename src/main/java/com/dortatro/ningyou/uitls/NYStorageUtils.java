/*
 * Keeps one JSON object of SDK key-value data in memory, mirrors it to a private SharedPreferences
 * entry, and uploads it with a separate Unity data string as an encrypted cloud save. init loads
 * the local copy once. setData schedules a debounced save that writes locally and then uploads.
 * readCloudData replaces the in-memory object with the SDK section that parseCloudData extracts,
 * and clearCloudData wipes both copies once the server confirms. The cloud text is CRLF-separated
 * lines of encrypted "key: value" pairs.
 */
package com.dortatro.ningyou.uitls;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortatro.ningyou.callback.NYStringResultCB;
import com.dortatro.ningyou.manager.NYABTestManager;

import org.json.JSONObject;

public class NYStorageUtils {
    /**
     * Created lazily on the first getInstance call with no locking, so every caller shares the
     * same storageObj.
     */
    public static NYStorageUtils _instance;

    public static NYStorageUtils getInstance()
    {
        if (_instance == null) {
            _instance = new NYStorageUtils();
        }
        return _instance;
    }

    public static String SDK_SAVE_KEY = "NSHYSDK";//SDK数据的存档点
    public static String UNITY_SAVE_KEY = "UnityData";//UNITY的数据存档点

    public static class StorageName {
        public static String AD_REVENUE = "ad_revenue";
        public static String IAP_REVENUE = "iap_revenue";
        public static String REWARD_COUNT = "reward_count";
    }

    public JSONObject storageObj = null;
    public String unitySaveData;
    public boolean isInit = false;
    public SharedPreferences sharedPreferences;

    public void init() {
        // The guard stops later calls from reloading prefs and overwriting changes made in memory
        // since the first load.
        if (isInit) return;
        isInit = true;
        initLocalData();
    }

    public void readCloudData(NYStringResultCB callback) {
        NYHttpClient.DoRequestCloudData((String json)->{
            NYLogHelper.printI("sdk readCloudData form cdn1: "+json);
            // An absent SDK section gives an empty string, which JSONObject rejects, so storageObj
            // keeps its previous contents.
            String userCloudData = NYStorageUtils.getInstance().parseCloudData(json, SDK_SAVE_KEY);
            NYLogHelper.printI("sdk readCloudData form cdn2: "+userCloudData);
            try {
                storageObj = new JSONObject(userCloudData);
            }catch (Exception e) {
                NYLogHelper.printE("sdk DoRequestCloudData"+e.getMessage());
            }
            // The callback runs whether or not parsing succeeded and carries no data, so callers
            // read the result through getData.
            if(null != callback)
                callback.OnResult("");
        });
    }

    public final void initLocalData() {
        // The Unity string is not read from prefs, so it starts null after each load.
        unitySaveData = null;
        Context context = NYAppConfig.getContext();
        sharedPreferences = NYAppConfig.getContext().getSharedPreferences(context.getPackageName() + ".nyInfo", Context.MODE_PRIVATE);
        String sdkData = sharedPreferences.getString("sdkData",null);
        // A missing stored entry and an unreadable one both start from an empty object, so getData
        // then falls back to its defaults.
        if(null == sdkData)
            storageObj = new JSONObject();
        else {
            try{
                storageObj = new JSONObject(sdkData);
            } catch(Exception e) {
                storageObj = new JSONObject();
                NYLogHelper.printI(e.getMessage());
            }
        }
    }

    public void setData(String key, Object value) {
        try {
            if(null != storageObj) {
                // put replaces any earlier value for the key, and bursts of changes within the
                // one-second wait share a single scheduled save.
                storageObj.put(key, value);
                saveCloudDataDelay(false);
            }
        } catch (Exception e) { }
    }

    public Object getData(String key, Object def_v) {
        try {
            if(null != storageObj) {
                // org.json get throws for a missing key, and the catch turns that into def_v; a
                // stored value keeps its own type rather than def_v's.
                return storageObj.get(key);
            }
        } catch (Exception e) { }
        return def_v;
    }

    public boolean isSaveDelay = false;
    /**
     * isSaveDelay stays true from scheduling until the upload callback clears it, so non-manual
     * calls in that span are dropped; a manual call schedules an immediate save regardless.
     */
    public void saveCloudDataDelay(boolean manual) {
        if(isSaveDelay && !manual) return;
        isSaveDelay = true;
        float waitTime = manual ? 0 : 1.0f;
        NYGlobalHandler.getInstance().waitForSeconds(waitTime, (Void) -> {
            try {
                // Builds three CRLF-separated lines: an encrypted version tag, then the SDK and
                // Unity sections as encrypted "key: value" pairs. storageObj is serialized when
                // the wait ends, so changes made during the wait are included.
                String sdk_str = String.format("%s\r\n%s", String.format("%s\r\n%s", NYEncrypt.encrypt("v1.0.0"), String.format("%s: %s", NYEncrypt.encrypt(SDK_SAVE_KEY), NYEncrypt.encrypt(storageObj.toString()))), String.format("%s: %s", NYEncrypt.encrypt(UNITY_SAVE_KEY), NYEncrypt.encrypt(unitySaveData)));
                // commit writes synchronously, so the local copy is stored before the upload
                // starts.
                sharedPreferences.edit().putString("sdkData", storageObj.toString()).commit();
                NYLogHelper.printI("上传云存档" + sdk_str);
                NYABTestManager.getInstance().saveCloudData(sdk_str, (String resultString) -> {
                    isSaveDelay = false;
                    NYLogHelper.printI("上传云存档完成:"+resultString);
                });

            } catch (Exception e) {
                NYLogHelper.printE("上传云存档失败:"+e.getMessage());
            }
        });
    }

    public String parseCloudData(String cloudData , String key) {
        try {
            // Empty input returns an empty string; null input throws here, and the catch also
            // yields an empty string.
            if(cloudData.equals("")) return "";
            String[] strArray = cloudData.split("\r\n");
            for(int i=0 ;i<strArray.length;i++){
                String[] subArray = strArray[i].split(": ");
                // Lines that do not split into exactly two parts are skipped, and the first line
                // whose decrypted key matches wins.
                if(subArray.length == 2){
                    String sub_key = NYEncrypt.decrypt(subArray[0]);
                    String sub_value = NYEncrypt.decrypt(subArray[1]);
                    if(sub_key.equals(key)){
                        return sub_value;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void clearCloudData() {
        NYABTestManager.getInstance().clearCloudData((String result)->{
            try {
                JSONObject respJsonObj = result != null ? new JSONObject(result) : null;
                // Data is reset only when the reply parses and reports code 200; otherwise both
                // copies stay as they were.
                if(null != respJsonObj && respJsonObj.getInt("code") == 200) {
                    storageObj = new JSONObject();
                    unitySaveData = null;
                    sharedPreferences.edit().remove("sdkData").commit();
                    NYLogHelper.printI("清除远程数据成功!!!");
                }
            } catch (Exception e) {
                NYLogHelper.printE(e.getMessage());
            }
        });
    }
}
