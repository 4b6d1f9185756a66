// Stand-in for the game build's activity hook (com.unity.wg.v): nothing to do here.
package com.unity.wg;

import android.app.Activity;

public class v {
    public static void r(Activity activity) {
    }
}
