// Stand-in for Mintegral (com.mbridge.msdk.out.reveue.MBridgeRevenueManager): logs each ad revenue it is given.
package com.mbridge.msdk.out.reveue;

import android.content.Context;
import android.util.Log;

public class MBridgeRevenueManager {
    public static void track(Context context, MBridgeRevenueParamsEntityForMax entity) {
        Log.i("Mintegral", "track " + entity);
    }
}
