package com.nr.datalog.global;

import java.util.Map;

/**
 * Hears the result of an account request: the user map on success, or a code and message.
 */
public interface LoginListener {
    void success(Map map);

    void fail(int errorCode, String errorDes);
}
