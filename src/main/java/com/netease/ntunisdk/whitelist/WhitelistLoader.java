/*
 * Fetches a JSON document from a URL through HttpUtil, reads its "whitelist" array as strings,
 * passes them as one array to a native method, then logs each entry. Request and parse failures
 * are only logged, so the caller gets no signal and the native method is not called.
 */
package com.netease.ntunisdk.whitelist;

import sdkutil.HttpUtil;
import sdkutil.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhitelistLoader {
    public static void loadWhitelist(String whitelistUrl, boolean isFilter) {
        try {
            String body = HttpUtil.request(whitelistUrl, isFilter);
            JSONObject json = new JSONObject(body);

            // getJSONArray throws JSONException if the key is missing or not an array; an empty
            // array still reaches the native call, with zero entries.
            JSONArray array = json.getJSONArray("whitelist");
            List<String> entries = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                entries.add(array.getString(i));
            }
            String[] whitelist = entries.toArray(new String[]{});

            // hand the parsed entries over to the native side
            IOI0II0OoIIO0O(whitelist);

            // Logging runs after the native call, so an exception from that call skips these logs.
            for (String value : whitelist) {
                LogUtil.info("get writeList :%s", value);
            }
        } catch (IOException e) {
            LogUtil.error("Request writeList error :%s", e.getMessage());
        } catch (JSONException e) {
            LogUtil.error("parse writeList error :%s", e.getMessage());
        }
    }

    private static native void IOI0II0OoIIO0O(String[] wl);
}
