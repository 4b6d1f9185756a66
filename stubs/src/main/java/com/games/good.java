// Stand-in for the game build's Application base class (com.games.good): a plain Application.
package com.games;

import android.app.Application;

public class good extends Application {
    public good(int i) {
    }
}
