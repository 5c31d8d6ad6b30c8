/*
 * Adds fixed version headers, the app id and, when a session id is set, a bearer authentication
 * header to each outgoing request.
 */
package net.garrimex.core.net.http.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import net.garrimex.session.AppConfig;
import net.garrimex.session.UserSession;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // X-EV is added only while encryption is on, following the same global switch that
        // EncryptInterceptor reads.
        if (!AppConfig.encryptionDisabled)
            builder.addHeader("X-EV", "1.0");

        if (!TextUtils.isEmpty(UserSession.sessionId)) {
            builder.addHeader("authentication", String.format("Bearer %s", UserSession.sessionId));
            builder.addHeader("X-AV", "1.0");
        }

        // addHeader appends rather than replaces, so a header that is already on the request is
        // sent twice.
        builder
                .addHeader("sdkversion", "5.3.0")
                .addHeader("appId", AppConfig.appId);

        return chain.proceed(builder.build());
    }
}
