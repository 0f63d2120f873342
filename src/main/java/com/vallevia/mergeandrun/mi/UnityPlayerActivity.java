/*
 * Hosts the Unity player as the window's only content view and forwards lifecycle, key, touch,
 * memory and configuration events to it, while wiring in MiCommplatform, TalkingDataGA analytics
 * and MiMo ads. Ad requests arrive as string types through ShowAd and are mapped in ShowAdsByType.
 * Banner and interstitial creation is posted through a Handler so the views are built on the main
 * thread. The reward video worker is created only once MimoSdk init succeeds, and on API 23 and up
 * that init waits for the runtime permission result. Both ad dismissals report the same "0" to
 * Unity's AdsMgr.HandleShowResult, and each of the three ad worker fields is recycled before it is
 * replaced and again in onDestroy.
 */
package com.vallevia.mergeandrun.mi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;

import java.util.Map;

public class UnityPlayerActivity extends Activity {
    private static final String APP_ID = "YOUR_MI_APP_ID";
    private static final String APP_KEY = "YOUR_MI_APP_KEY";
    private static final String APP_TOKEN = "fake_app_token";
    private static final String BANNER_POS_ID = "YOUR_BANNER_POS_ID";
    private static final String INTERSTITIAL_POSITION_ID = "YOUR_INTERSTITIAL_POS_ID";
    public static final String INTERSTITIAL_TAG = "VerticalInterstitial";
    /**
     * Message.what codes that handleMessage dispatches on: 1 builds a banner and 0 builds an
     * interstitial.
     */
    private static final int SHOWBANNER = 1;
    private static final int SHOWINTERSTITIAL = 0;
    private static final String VIDEO_PORTRAIT_POS_ID = "YOUR_REWARD_VIDEO_POS_ID";
    private IAdWorker mBannerAd;
    private IAdWorker mIntersitialAdWorker;
    private IRewardVideoAdWorker mPortraitVideoAdWorker;
    protected UnityPlayer mUnityPlayer;
    private String[] mChannelID = {"360Assistant", "360Guard", "TapTap", "MasterLu", "Vivo", "Mi", "Oppo"};
    private String mTalkingDara_appID = "YOUR_TALKINGDATA_APP_ID";
    /**
     * Index 5 picks "Mi" as the channel passed to TalkingDataGA.init. This works because field
     * initializers run in declaration order, so mChannelID is already set here.
     */
    private String mTalkingDara_channelID = this.mChannelID[5];
    /**
     * Only ShowAdsByType case "0" reads or changes this counter, and its parity picks the ad. On
     * overflow it wraps from Integer.MAX_VALUE, which is odd, to Integer.MIN_VALUE, which is even,
     * so the alternation still holds.
     */
    private int intersitialAndVideoCount = 0;
    /**
     * Created while the activity is constructed on the main thread, so this Handler runs its
     * messages there. Ad calls that arrive from the Unity side are routed through it to create
     * views on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with any other what value is ignored.
            if (msg.what == SHOWINTERSTITIAL) {
                UnityPlayerActivity.this.CreateInterstitialAd();
            } else if (msg.what == SHOWBANNER) {
                UnityPlayerActivity.this.CreateBannerAd();
            }
        }
    };

    /**
     * The no-title window feature must be requested before super.onCreate and setContentView,
     * or the platform throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The Unity view fills the window; CreateBannerAd later layers the banner over it with
        // addContentView.
        this.mUnityPlayer = new UnityPlayer(this);
        setContentView(this.mUnityPlayer);
        this.mUnityPlayer.requestFocus();
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(APP_ID);
        appInfo.setAppKey(APP_KEY);
        appInfo.setAppType(MiAppType.offline);
        // Init runs here, before onKeyDown can call MiCommplatform.getInstance().miAppExit.
        MiCommplatform.Init(this, appInfo);
        TalkingDataGA.init(this, this.mTalkingDara_appID, this.mTalkingDara_channelID);
        // The analytics account id is TalkingData's own device id, marked anonymous, so no user
        // login is needed.
        TDGAAccount account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(this));
        account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");
            int storagePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            int internetPermission = ContextCompat.checkSelfPermission(this, "android.permission.INTERNET");
            // If any of the three is missing, ad SDK init is deferred to
            // onRequestPermissionsResult under request code 0.
            if (result != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED || internetPermission != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 must match case 0 in onRequestPermissionsResult, or the ad SDK
                // would never be initialised.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.INTERNET"}, 0);
                return;
            } else {
                InitMimoSdk();
                return;
            }
        }
        // Below API 23, permissions are granted at install, so init runs at once.
        InitMimoSdk();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is not read; the current state is queried again through
        // hasNecessaryPMSGranted.
        switch (requestCode) {
            case 0:
                if (hasNecessaryPMSGranted()) {
                    InitMimoSdk();
                    return;
                }
                // If permission is refused, the user sees a toast, the system app-details settings
                // screen opens, and this activity finishes, so the check runs again only on the
                // next launch.
                Toast.makeText(this, "请开启应用必须的【获取手机信息】、【读写手机存储】两个权限！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * Only READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE decide the result, and both must be
     * granted. INTERNET is an install-time permission, so it is not checked here.
     */
    private boolean hasNecessaryPMSGranted() {
        return ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    public void InitMimoSdk() {
        // The reward video worker is built only from onSdkInitSuccess. Until then
        // mPortraitVideoAdWorker is null, and PlayRewardVideo falls back to an interstitial.
        MimoSdk.init(this, APP_ID, APP_KEY, APP_TOKEN, new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                UnityPlayerActivity.this.CreateRewardVideoAd();
            }

            @Override
            public void onSdkInitFailed() {
                // A failed init starts another init with the same arguments, so this repeats until
                // a success callback arrives.
                UnityPlayerActivity.this.InitMimoSdk();
            }
        });
    }

    public void PrintText(String msg) {
    }

    /**
     * value must be non-null. An empty map uses the key-only overload, so
     * GameCustomEvents("level", emptyMap) sends the same as onEvent("level").
     */
    public void GameCustomEvents(String key, Map<String, Object> value) {
        if (value.size() != 0) {
            TalkingDataGA.onEvent(key, value);
        } else {
            TalkingDataGA.onEvent(key);
        }
    }

    public void ShowAd(String type) {
        ShowAdsByType(type);
    }

    /**
     * type must be non-null. Any other string does nothing.
     */
    public void ShowAdsByType(String type) {
        // Trace of case "0": count 0 plays the reward video, count 1 shows an interstitial, and
        // count 2 plays the video again. The count moves on even when PlayRewardVideo itself falls
        // back to an interstitial. Cases "1" and "2" both show a banner.
        switch (type) {
            case "0":
                // alternate between reward video and interstitial
                if (this.intersitialAndVideoCount % 2 == 0) {
                    PlayRewardVideo();
                } else {
                    ShowInterstitialAd();
                }
                this.intersitialAndVideoCount++;
                return;
            case "1":
                ShowBannerAd();
                return;
            case "2":
                ShowBannerAd();
                return;
            default:
                return;
        }
    }

    public void ShowInterstitialAd() {
        // Posting rather than calling directly lets callers on other threads reach
        // CreateInterstitialAd, which then runs on the main thread.
        Message msg = new Message();
        msg.what = SHOWINTERSTITIAL;
        this.handler.sendMessage(msg);
    }

    /**
     * A new worker is built on every call, after the one before is recycled, attached to the decor
     * view so it overlays the whole window. Showing happens from onAdLoaded, not here.
     */
    public void CreateInterstitialAd() {
        try {
            ViewGroup container = (ViewGroup) getWindow().getDecorView();
            if (this.mIntersitialAdWorker != null) {
                this.mIntersitialAdWorker.recycle();
            }
            this.mIntersitialAdWorker = AdWorkerFactory.getAdWorker(this, container, new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    Log.e(UnityPlayerActivity.INTERSTITIAL_TAG, "onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.e(UnityPlayerActivity.INTERSTITIAL_TAG, "onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.e(UnityPlayerActivity.INTERSTITIAL_TAG, "onAdDismissed!");
                    // Unity gets the same "0" result that reward video dismissal sends, so AdsMgr
                    // cannot tell the two ads apart.
                    UnityPlayer.UnitySendMessage("AdsMgr", "HandleShowResult", "0");
                    try {
                        UnityPlayerActivity.this.mIntersitialAdWorker.recycle();
                    } catch (Exception e) {
                        Log.e(UnityPlayerActivity.INTERSTITIAL_TAG, "onClick e : ", e);
                    }
                }

                @Override
                public void onAdFailed(String message) {
                    Log.e(UnityPlayerActivity.INTERSTITIAL_TAG, "onAdFailed");
                }

                @Override
                public void onAdLoaded(int size) {
                    Log.e(UnityPlayerActivity.INTERSTITIAL_TAG, "onAdLoaded");
                    // This is where the interstitial gets shown. PlayInterstitialAd shows it if it
                    // is ready, or loads again so that another onAdLoaded follows.
                    UnityPlayerActivity.this.PlayInterstitialAd();
                }

                @Override
                public void onStimulateSuccess() {
                }
            }, AdType.AD_INTERSTITIAL);
            this.mIntersitialAdWorker.load(INTERSTITIAL_POSITION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void PlayInterstitialAd() {
        try {
            // Called only from the interstitial listener's onAdLoaded, so the worker field has
            // been assigned by then.
            if (!this.mIntersitialAdWorker.isReady()) {
                this.mIntersitialAdWorker.load(INTERSTITIAL_POSITION_ID);
            } else {
                this.mIntersitialAdWorker.show();
            }
        } catch (Exception e) {
        }
    }

    public void CreateRewardVideoAd() {
        try {
            // Built with the application context, unlike the interstitial and banner workers,
            // which take this activity and a view container.
            this.mPortraitVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(getApplicationContext(), VIDEO_PORTRAIT_POS_ID, AdType.AD_REWARDED_VIDEO);
            this.mPortraitVideoAdWorker.setListener(new MimoRewardVideoListener() {
                @Override
                public void onAdPresent() {
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdDismissed() {
                    // After reporting to Unity, the next video is preloaded so a later
                    // PlayRewardVideo can find it ready.
                    UnityPlayer.UnitySendMessage("AdsMgr", "HandleShowResult", "0");
                    Log.e("RewardVideo_AD", "播放视频成功回调: ");
                    UnityPlayerActivity.this.LoadRewardVideo();
                }

                @Override
                public void onStimulateSuccess() {
                }

                @Override
                public void onAdFailed(String message) {
                    Log.e("RewardVideo_AD", "onAdFailed : " + message);
                    // A failed load or show triggers an immediate reload with no delay.
                    UnityPlayerActivity.this.LoadRewardVideo();
                }

                @Override
                public void onAdLoaded(int size) {
                    Log.i("RewardVideo_AD", "onAdLoaded : " + size);
                }

                @Override
                public void onVideoStart() {
                }

                @Override
                public void onVideoPause() {
                }

                @Override
                public void onVideoComplete() {
                }
            });
            // First preload, so a video may be ready by the first ShowAd("0").
            LoadRewardVideo();
        } catch (Exception e) {
            Log.e("RewardVideo_AD", "Video Ad Worker e : ", e);
        }
    }

    public void LoadRewardVideo() {
        try {
            // load is skipped when a video is already loaded, which keeps that video for the next
            // show.
            if (!this.mPortraitVideoAdWorker.isReady()) {
                this.mPortraitVideoAdWorker.load();
            }
        } catch (Exception e) {
            Log.e("RewardVideo_AD", "onClick e : ", e);
        }
    }

    public void PlayRewardVideo() {
        try {
            // The worker is null before MimoSdk init succeeds. In that case, or when no video has
            // loaded yet, an interstitial is shown instead.
            if (this.mPortraitVideoAdWorker == null || !this.mPortraitVideoAdWorker.isReady()) {
                ShowInterstitialAd();
            } else {
                this.mPortraitVideoAdWorker.show();
            }
        } catch (Exception e) {
            Log.e("RewardVideo_AD", "onClick e : ", e);
        }
    }

    public void CreateBannerAd() {
        // The banner takes the full width, at the bottom. addContentView overlays
        // the banner on the Unity view, and the container is looked up only after it has been
        // added. A banner shown before is taken out first, and its worker recycled below.
        View oldBanner = findViewById(R.id.container);
        if (oldBanner != null) {
            ((ViewGroup) oldBanner.getParent()).removeView(oldBanner);
        }
        // Inflated with no parent; the FrameLayout params built next decide its size and position.
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout__banner, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;
        params.gravity = Gravity.BOTTOM;
        addContentView(rootView, params);
        // This finds the container inside the banner just added. The next call's lookup of the old
        // banner finds this same id.
        ViewGroup container = findViewById(R.id.container);
        try {
            if (this.mBannerAd != null) {
                this.mBannerAd.recycle();
            }
            this.mBannerAd = AdWorkerFactory.getAdWorker(this, container, new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    Log.e("Banner_AD", "onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.e("Banner_AD", "onAdClick");
                }

                @Override
                public void onAdDismissed() {
                }

                @Override
                public void onAdFailed(String message) {
                }

                @Override
                public void onAdLoaded(int size) {
                }

                @Override
                public void onStimulateSuccess() {
                }
            }, AdType.AD_BANNER);
            // Load and show happen in one call here, whereas the interstitial loads first and
            // shows from onAdLoaded.
            this.mBannerAd.loadAndShow(BANNER_POS_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowBannerAd() {
        Message msg = new Message();
        msg.what = SHOWBANNER;
        this.handler.sendMessage(msg);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps getIntent returning the newest intent while this activity is reused.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        try {
            // Unity is shut down before the platform teardown, then each ad worker that was
            // created is recycled.
            this.mUnityPlayer.quit();
            super.onDestroy();
            if (this.mIntersitialAdWorker != null) {
                this.mIntersitialAdWorker.recycle();
            }
            if (this.mPortraitVideoAdWorker != null) {
                this.mPortraitVideoAdWorker.recycle();
            }
            if (this.mBannerAd != null) {
                this.mBannerAd.recycle();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mUnityPlayer.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.mUnityPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.mUnityPlayer.stop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Lower trim levels are not forwarded to Unity.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            this.mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to Unity, since they never reach onKeyDown or
        // onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return this.mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up goes to Unity, with no filter by key code.
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the game-center exit dialog. The process is killed only for
        // result 10001. The key is still passed on to Unity either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MiCommplatform.getInstance().miAppExit(this, new OnExitListner() {
                @Override
                public void onExit(int code) {
                    if (code == 10001) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        }
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on areas not covered by an ad view go to Unity.
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }
}
