// Stand-in for the ad SDK, which no registry serves. It answers through the main looper: after a
// short round trip while the device has a network, after a timeout while it has none.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {
    private static final long ROUND_TRIP_MS = 300;
    private static final long TIMEOUT_MS = 5000;
    /** The application that init succeeded for: a new process has to init again. */
    private static Context initialized;

    public static void init(Context context, String appId, String appKey, String appToken, final IMimoSdkListener listener) {
        final Context application = context.getApplicationContext();
        answer(new Handler(Looper.getMainLooper()), context, () -> {
            initialized = application;
            listener.onSdkInitSuccess();
        }, listener::onSdkInitFailed);
    }

    public static boolean isInitialized(Context context) {
        return initialized == context.getApplicationContext();
    }

    public static void answer(Handler handler, Context context, Runnable done, Runnable failed) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            handler.postDelayed(done, ROUND_TRIP_MS);
        } else {
            handler.postDelayed(failed, TIMEOUT_MS);
        }
    }
}
