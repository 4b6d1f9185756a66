package com.ny.data;

import com.google.gson.Gson;

/**
 * Gson parsing of the account server's answers.
 */
public final class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * Null when the text is empty or does not parse into the class.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            Logger.log("JsonUtils:: parse fail, msg = " + e.getMessage());
            return null;
        }
    }
}
