/*
 * Tests the splash activity's four paths to the game: a splash shown and dismissed, ad SDK init
 * failing, the ad failing to load, and ad creation failing. Each path must start
 * UnityPlayerActivity and finish the splash. The idle() and networkOff() helpers are shared with
 * UnityPlayerActivityTest.
 */
package com.vallevia.mergeandrun.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VerticalSplashAdActivityTest {
    /**
     * Runs main-looper tasks due within the next ms of virtual time, where the ad SDK posts its
     * answers.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static void networkOff() {
        // With no active network, MimoSdk.answer posts the failure after its 5 s timeout instead
        // of success after 300 ms.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static void back(VerticalSplashAdActivity splash) {
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String nextActivity(VerticalSplashAdActivity splash) {
        // Throws NullPointerException if the splash started no activity.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsSplashAdThenGoesToGame() {
        VerticalSplashAdActivity splash = Robolectric.buildActivity(VerticalSplashAdActivity.class).setup().get();
        idle(1000);
        assertTrue(ShadowToast.showedToast("广告SDK初始化成功"));
        ViewGroup container = splash.findViewById(R.id.splash_ad_container);
        assertEquals(1, container.getChildCount());
        // A full back press during the splash must not finish it.
        back(splash);
        assertFalse(splash.isFinishing());
        // 5000 ms more passes the splash's 5 s self-dismiss, which empties the container and
        // reports onAdDismissed.
        idle(5000);
        assertEquals(0, container.getChildCount());
        assertTrue(ShadowToast.showedToast("onAdDismissed"));
        assertEquals(UnityPlayerActivity.class.getName(), nextActivity(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void initFailureGoesToGame() {
        networkOff();
        VerticalSplashAdActivity splash = Robolectric.buildActivity(VerticalSplashAdActivity.class).setup().get();
        // 20 s covers the 5 s init timeout several times over.
        idle(20000);
        assertTrue(ShadowToast.showedToast("广告SDK初始化失败"));
        assertEquals(UnityPlayerActivity.class.getName(), nextActivity(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adThatFailsToLoadGoesToGame() {
        VerticalSplashAdActivity splash = Robolectric.buildActivity(VerticalSplashAdActivity.class).setup().get();
        // The network is still on when init is called, so init succeeds at 300 ms. The ad load
        // after it meets no network and fails at about 5300 ms, inside the 6000 ms idled.
        networkOff();
        idle(6000);
        assertTrue(ShadowToast.showedToast("onAdFailed:no ad for YOUR_SPLASH_POS_ID: timed out"));
        assertEquals(UnityPlayerActivity.class.getName(), nextActivity(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adCreationFailureGoesToGame() {
        networkOff();
        VerticalSplashAdActivity splash = Robolectric.buildActivity(VerticalSplashAdActivity.class).setup().get();
        // Called before init has succeeded, so the AdWorker constructor throws
        // IllegalStateException. The activity is expected to hide the container and go on to the
        // game.
        splash.CreateSplashAd();
        assertEquals(View.GONE, splash.findViewById(R.id.splash_ad_container).getVisibility());
        assertEquals(UnityPlayerActivity.class.getName(), nextActivity(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void destroyRecyclesAd() {
        ActivityController<VerticalSplashAdActivity> splash = Robolectric.buildActivity(VerticalSplashAdActivity.class).setup();
        idle(1000);
        ViewGroup container = splash.get().findViewById(R.id.splash_ad_container);
        splash.pause().stop().destroy();
        // Destroy must recycle the splash ad, taking its view out of the container.
        assertEquals(0, container.getChildCount());
    }
}
