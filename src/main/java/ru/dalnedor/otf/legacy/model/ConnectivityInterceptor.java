/*
 * OkHttp interceptor that checks the device connection before every request and only passes the
 * request down the chain when App.hasConnection reports one.
 */
package ru.dalnedor.otf.legacy.model;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import ru.dalnedor.otf.core.App;

/**
 * Fails the call at once when the device has no network connection.
 */
public class ConnectivityInterceptor implements Interceptor {
    private final Context context;

    public ConnectivityInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!App.hasConnection(context)) {
            // Thrown as an IOException, so the call fails exactly as a network error would and
            // reaches the caller's usual failure path.
            throw new IOException("Нет подключения к сети");
        }
        return chain.proceed(chain.request());
    }
}
