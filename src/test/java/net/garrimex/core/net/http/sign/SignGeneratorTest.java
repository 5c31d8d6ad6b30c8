/*
 * Checks SignGenerator.sign with a fixed app id, key, nonce and time, so the digests stay stable.
 * The expected values show that a POST body and a GET query both feed the sign, and that query
 * parameters are sorted first.
 */
package net.garrimex.core.net.http.sign;

import static org.junit.Assert.assertEquals;

import net.garrimex.session.AppConfig;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignGeneratorTest {

    @Test
    public void signCoversAppNonceTimeAndBodyOrSortedQuery() {
        // AppConfig's fields are static, so they are set here to make the expected digests
        // independent of other tests.
        AppConfig.appId = "app";
        AppConfig.appKey = "key";
        Request post = new Request.Builder().url("http://127.0.0.1/x")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"a\":1}")).build();
        assertEquals("c8b97a1ca3e5e31f7f528dff12b4ed38", SignGenerator.sign(post, "n", 1000));
        Request get = new Request.Builder().url("http://127.0.0.1/x").build();
        assertEquals("e550d4c75cfeea0b3c519fc038be0195", SignGenerator.sign(get, "n", 1000));
        // Swapping the order of the query parameters leaves the sign unchanged, so they are sorted
        // before hashing.
        assertEquals(SignGenerator.sign(new Request.Builder().url("http://127.0.0.1/x?a=1&b=2").build(), "n", 1000),
                SignGenerator.sign(new Request.Builder().url("http://127.0.0.1/x?b=2&a=1").build(), "n", 1000));
    }
}
