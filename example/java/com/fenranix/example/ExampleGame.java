package com.fenranix.example;

import android.app.Activity;
import android.os.Bundle;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * An example game (not part of the SDK): through the UniSDK framework stand-in it creates the
 * channel adapter "ican" by name with its props, calls init, then login, and prints what comes back;
 * after the login it reports its own server login (gameLoginSuccess).
 */
public class ExampleGame extends Activity {

    public SdkBase sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            sdk = SdkMgr.createChannel(this, "ican");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no channel adapter ican", e);
        }
        sdk.setPropStr("APPID", StartExample.APPID);
        sdk.setPropStr("APP_KEY", StartExample.APP_KEY);
        sdk.setPropStr("SCR_ORIENTATION", "1");
        // The listener is set before init and login, so it is in place before either call can
        // report.
        sdk.reportListener = (call, value) -> {
            if ("loginDone".equals(call)) {
                System.out.println("[example] login result: loginDone(" + value + ") LOGIN_TYPE=" + sdk.getPropStr("LOGIN_TYPE")
                        + " UIN=" + sdk.getPropStr("UIN") + " SESSION=" + sdk.getPropStr("SESSION"));
                // the game's own server login succeeds on server s1, and the game says so
                sdk.setPropStr("USERINFO_HOSTID", "s1");
                // USERINFO_HOSTID is set first, so the server id is already in the props when the
                // game login is reported.
                sdk.ntGameLoginSuccess();
            }
        };
        sdk.init(code -> System.out.println("[example] init result: finishInit(" + code + ")"));
        sdk.login();
    }
}
