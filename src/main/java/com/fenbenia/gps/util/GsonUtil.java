/*
 * Static helpers that serialize and parse JSON through one shared Gson instance, built with
 * default settings the first time getGson is called.
 */
package com.fenbenia.gps.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonUtil {

    public static Gson gson;

    public static GsonBuilder builder;

    public static String toJson(Object object) {
        return getGson().toJson(object);
    }

    public static String toJson(Object object, Class<?> clazz) {
        return getGson().toJson(object, clazz);
    }

    /**
     * Returns Object, so callers cast the result to the class they passed.
     */
    public static Object fromJson(String json, Class<?> clazz) {
        return getGson().fromJson(json, clazz);
    }

    public static Object fromJson(String json, Type typeOfT) {
        return getGson().fromJson(json, typeOfT);
    }

    public static Gson getGson() {
        // Built lazily on first use; later calls reuse the same instance.
        if (gson == null) {
            builder = new GsonBuilder();
            gson = builder.create();
        }
        return gson;
    }

}
