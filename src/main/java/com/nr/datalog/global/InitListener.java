package com.nr.datalog.global;

import java.util.Map;

/**
 * Hears how the data SDK's start went: the bootstrapped user map, a failed registration, or the
 * account being signed in on another device.
 */
public interface InitListener {
    void initSuccess(Map map);

    void registerFail();

    void forceOffline();
}
