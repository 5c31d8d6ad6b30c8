/*
 * Estimates server time from the HTTP Date header of responses: syncTime stores how far the local
 * clock is ahead of the server, and currentTime subtracts that offset. Before any successful sync
 * the offset is zero, so plain local time is returned.
 */
package net.garrimex.core.net.http.sign;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

public class ServerClock {

    private static long serverTimeOffset;
    
    public static void syncTime(Response response) {
        String date = response.header("Date", "");
        if (!TextUtils.isEmpty(date)) {
            SimpleDateFormat dF = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            dF.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                Date serverTime = dF.parse(date);
                if (serverTime != null) {
                    // The offset is local minus server time. With local 1000 ms and server 400 ms
                    // it is 600, so a later local reading of 1500 yields 900.
                    serverTimeOffset = System.currentTimeMillis() - serverTime.getTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static long currentTime() {
        return System.currentTimeMillis() - serverTimeOffset;
    }
}
