package com.dortatro.ningyou.manager;

import com.dortatro.ningyou.uitls.NYLogHelper;

/**
 * Custom strategy, started after each login: asks the game server for the game's control policy.
 */
public class NYZCManager {
    public static NYZCManager _instance;

    public static NYZCManager getInstance() {
        if (_instance == null) {
            _instance = new NYZCManager();
        }
        return _instance;
    }

    public void init() {
        NYABTestManager.getInstance().reqGameControl(result -> NYLogHelper.printI("game control: " + result));
    }
}
