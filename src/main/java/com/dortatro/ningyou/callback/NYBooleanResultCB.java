/*
 * Receives a single true-or-false result from an asynchronous call.
 */
package com.dortatro.ningyou.callback;

public interface NYBooleanResultCB {
    void OnResult(boolean result);
}
