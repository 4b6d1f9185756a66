// Stand-in for the game build's start-up hook (com.example.testida.delaytoload): nothing to do here.
package com.example.testida;

public class delaytoload {
    public static void startup(boolean b) {
    }
}
