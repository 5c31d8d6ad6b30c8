/*
 * Checks that ServerClock.syncTime derives its offset from a response's Date header and keeps the
 * previous offset when that header is absent or cannot be parsed.
 */
package net.garrimex.core.net.http.sign;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ServerClockTest {

    private static Response response(String date) {
        Response.Builder b = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK");
        if (date != null) b.header("Date", date);
        return b.build();
    }

    @Test
    public void offsetComesFromDateHeaderAndIsKeptWhenHeaderMissingOrBad() {
        // The RFC 1123 form HTTP Date headers use, fixed to the US locale and GMT so day and month
        // names parse.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        long hour = 3_600_000L;
        ServerClock.syncTime(response(f.format(new Date(System.currentTimeMillis() + hour))));
        long skew = ServerClock.currentTime() - System.currentTimeMillis();
        // The header has whole-second resolution and time passes between calls, hence the 2 s
        // tolerance around one hour.
        assertTrue("skew " + skew, Math.abs(skew - hour) < 2000);

        // Neither a missing nor a malformed header resets the offset: the one-hour skew is still
        // there afterwards.
        ServerClock.syncTime(response(null));
        ServerClock.syncTime(response("not a date"));
        skew = ServerClock.currentTime() - System.currentTimeMillis();
        assertTrue("kept " + skew, Math.abs(skew - hour) < 2000);
    }
}
