/*
 * Parsing helpers that never throw: a failed parse gives an empty JSON value, and arrays convert
 * to string lists.
 */
package com.fenbenia.gps.util;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONFactory {
    /**
     * Any exception while parsing, such as from malformed text, is swallowed and an empty
     * JSONObject is returned, so callers can't tell bad input from "{}".
     */
    public static JSONObject safeParseJSONObject(String jsonstring) {
        JSONObject result = new JSONObject();
        try {
            result = new JSONObject(jsonstring);
        } catch (Exception e) {
        }
        return result;
    }

    public static JSONArray safeParseJSONArray(String jsonstring) {
        JSONArray result = new JSONArray();
        try {
            result = new JSONArray(jsonstring);
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isJSONArrayString(String jsonstring) {
        if (TextUtils.isEmpty(jsonstring)) return false;
        // Only the first character is checked, so text with leading whitespace gives false.
        return jsonstring.startsWith("[");
    }

    public static ArrayList<String> jsonArrayToList(JSONArray jsonArray) {
        ArrayList<String> result = new ArrayList<>();
        int n = jsonArray.length();
        for (int i = 0; i < n; i++) {
            // optString turns each element into text, e.g. [1,"a"] gives ["1","a"].
            result.add(jsonArray.optString(i));
        }
        return result;
    }
}
