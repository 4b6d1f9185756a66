/*
 * Receives an ad operation's result code and its data map.
 */
package com.dortatro.ningyou.callback;

import java.util.HashMap;

public interface NYADCallback {
    void OnResult(String code, HashMap data);
}
