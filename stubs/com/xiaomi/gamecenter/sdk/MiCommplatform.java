// Stand-in for the game center SDK, which no registry serves. Init keeps the app; miAppExit asks
// in a plain dialog: its exit button answers EXIT, its other button CANCEL.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MiCommplatform {
    private static final int EXIT = 10001;
    private static final int CANCEL = 10002;
    private static MiCommplatform instance;
    private final MiAppInfo appInfo;

    private MiCommplatform(MiAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public static void Init(Context context, MiAppInfo appInfo) {
        instance = new MiCommplatform(appInfo);
        Log.i("MiCommplatform", "Init " + appInfo);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> listener.onExit(EXIT))
                .setNegativeButton("Cancel", (dialog, which) -> listener.onExit(CANCEL))
                .show();
    }
}
