/*
 * Stand-in for the UniSDK framework's SDK manager (see SdkBase). It creates a channel adapter by
 * name, holds the main SDK that getInst() returns and the channels a driver registers, and routes
 * ntExtendFunc calls to the channel a request names.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class SdkMgr {
    private static GamerInterface inst;
    private static final List<SdkBase> channels = new ArrayList<>();

    private SdkMgr() {
    }

    public static GamerInterface getInst() {
        return inst;
    }

    /** Makes this SDK the main one and a channel that requests can be routed to. */
    public static void register(SdkBase sdk) {
        if (inst == null) inst = sdk;
        channels.add(sdk);
    }

    /**
     * Creates the channel adapter by name, as the framework does: class
     * com.netease.ntunisdk.Sdk&lt;channel&gt; with its (Context) constructor, and registers it.
     */
    public static SdkBase createChannel(Context ctx, String channel) throws ReflectiveOperationException {
        SdkBase sdk = (SdkBase) Class.forName("com.netease.ntunisdk.Sdk" + channel)
                .getConstructor(Context.class).newInstance(ctx);
        register(sdk);
        return sdk;
    }

    public static void reset() {
        inst = null;
        channels.clear();
    }

    static void route(String json) {
        String channel;
        try {
            channel = new JSONObject(json).optString("channel");
        } catch (Exception e) {
            return;
        }
        for (SdkBase sdk : new ArrayList<>(channels)) {
            if (sdk.getChannel().equalsIgnoreCase(channel)) sdk.extendFunc(json);
        }
    }
}
