// Stand-in for the ad SDK, which no registry serves: the answer to MimoSdk.init.
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
