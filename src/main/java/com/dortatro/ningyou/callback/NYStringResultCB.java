/*
 * Receives one text result; NYHttpClient passes null when a request fails.
 */
package com.dortatro.ningyou.callback;

public interface NYStringResultCB {
    void OnResult(String result);
}
