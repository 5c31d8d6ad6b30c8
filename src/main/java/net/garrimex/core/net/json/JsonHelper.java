package net.garrimex.core.net.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json helpers that never give null: bad or empty input gives an empty object or array.
 */
public class JsonHelper {

    public static JSONObject getJsonObject() {
        return new JSONObject();
    }

    /**
     * A null string, or text that is not a JSON object, gives a new empty object.
     */
    public static JSONObject getJsonObject(String json) {
        try {
            if (json != null) return new JSONObject(json);
        } catch (JSONException e) {
            // not an object
        }
        return new JSONObject();
    }

    /**
     * A null string, or text that is not a JSON array, gives a new empty array.
     */
    public static JSONArray getJsonArray(String json) {
        try {
            if (json != null) return new JSONArray(json);
        } catch (JSONException e) {
            // not an array
        }
        return new JSONArray();
    }

    /**
     * A JSONException from put, such as for a NaN or infinite number, is only printed and the
     * object is left as it was.
     */
    public static void put(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String optString(JSONObject jsonObject, String key) {
        // isNull is true both for a missing key and for JSON null, and both give "". A plain
        // optString would give "null" for a JSON null.
        return jsonObject.isNull(key) ? "" : jsonObject.optString(key, "");
    }
}
