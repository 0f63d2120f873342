/*
 * Shows a splash ad at launch, then starts UnityPlayerActivity and finishes. onCreate initialises
 * MimoSdk. On success, CreateSplashAd builds a splash worker in the layout's container and calls
 * loadAndShow. SDK init failure, ad dismissal, ad failure and an exception during creation each
 * lead to toNextActivity. While the container is visible, the back key is consumed so it cannot
 * close the splash.
 */
package com.vallevia.mergeandrun.mi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class VerticalSplashAdActivity extends Activity {
    private static final String APP_ID = "YOUR_MI_APP_ID";
    private static final String APP_KEY = "YOUR_MI_APP_KEY";
    private static final String APP_TOKEN = "fake_app_token";
    private static final String POSITION_ID = "YOUR_SPLASH_POS_ID";
    private static final String TAG = "VerticalSplash";
    private ViewGroup mContainer;
    private IAdWorker mWorker;
    public boolean canJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashad);
        // The splashad layout must provide splash_ad_container, because CreateSplashAd hands this
        // view to the ad worker.
        this.mContainer = findViewById(R.id.splash_ad_container);
        // The splash moves on from the ad callbacks, or after a toast if init fails.
        MimoSdk.init(this, APP_ID, APP_KEY, APP_TOKEN, new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                VerticalSplashAdActivity.this.PrintText("广告SDK初始化成功");
                VerticalSplashAdActivity.this.CreateSplashAd();
            }

            @Override
            public void onSdkInitFailed() {
                VerticalSplashAdActivity.this.PrintText("广告SDK初始化失败");
                VerticalSplashAdActivity.this.toNextActivity();
            }
        });
    }

    public void CreateSplashAd() {
        try {
            // Runs from the init success callback, so mWorker stays null if init failed.
            this.mWorker = AdWorkerFactory.getAdWorker(this, this.mContainer, new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    Log.d(VerticalSplashAdActivity.TAG, "onAdPresent");
                }

                @Override
                public void onAdDismissed() {
                    VerticalSplashAdActivity.this.PrintText("onAdDismissed");
                    Log.d(VerticalSplashAdActivity.TAG, "onAdDismissed");
                    VerticalSplashAdActivity.this.toNextActivity();
                }

                @Override
                public void onAdFailed(String message) {
                    VerticalSplashAdActivity.this.PrintText("onAdFailed:" + message);
                    Log.e(VerticalSplashAdActivity.TAG, "ad fail message : " + message);
                    VerticalSplashAdActivity.this.toNextActivity();
                }

                @Override
                public void onAdClick() {
                    Log.d(VerticalSplashAdActivity.TAG, "onAdClick");
                }

                @Override
                public void onAdLoaded(int size) {
                }

                @Override
                public void onStimulateSuccess() {
                }
            }, AdType.AD_SPLASH);
            // One call both fetches and displays the ad; the activity then waits for onAdDismissed
            // or onAdFailed.
            this.mWorker.loadAndShow(POSITION_ID);
        } catch (Exception e) {
            // Hiding the container also re-enables the back key in dispatchKeyEvent.
            e.printStackTrace();
            this.mContainer.setVisibility(View.GONE);
            toNextActivity();
        }
    }

    public void PrintText(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private void next() {
        if (this.canJump) {
            toNextActivity();
        } else {
            this.canJump = true;
        }
    }

    private void toNextActivity() {
        Toast.makeText(this, "去往UnityPlayerActivity", Toast.LENGTH_SHORT).show();
        // finish() removes the splash from the back stack, so back from the game does not return
        // here.
        startActivity(new Intent(this, UnityPlayerActivity.class));
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is swallowed while the ad container is visible, so the splash cannot be
        // skipped that way.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.mContainer.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Runs after super.onDestroy. mWorker is assigned only in CreateSplashAd, and the
            // surrounding try catches whatever this call throws.
            this.mWorker.recycle();
        } catch (Exception e) {
        }
    }
}
