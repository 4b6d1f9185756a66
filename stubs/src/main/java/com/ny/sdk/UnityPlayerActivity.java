// Stand-in for Unity's activity template (com.ny.sdk.UnityPlayerActivity), which MainActivity extends: a plain Activity.
package com.ny.sdk;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
