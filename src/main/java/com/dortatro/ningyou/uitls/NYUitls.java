package com.dortatro.ningyou.uitls;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NYUitls {

    /**
     * The application's meta-data value as text ("" when absent). aapt stores values such as "1"
     * or "false" as numbers or booleans, so the value is read as an object.
     */
    public static String getMetaDataValue(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            NYLogHelper.printE("getMetaDataValue " + name + ": " + e.getMessage());
            return "";
        }
    }

    public static String getAppVersionName() {
        Context context = NYAppConfig.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            NYLogHelper.printE("getAppVersionName: " + e.getMessage());
            return "";
        }
    }
}
