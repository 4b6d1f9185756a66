package com.dortatro.ningyou.module;

import java.util.Locale;

/**
 * Native helpers, reached by the game as NYDataAPI.Native.
 */
public class NYNativeUtils {
    /** The device's language, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
