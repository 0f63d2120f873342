/*
 * Tests UnityPlayerActivity only through what can be observed: messages under the Unity,
 * TalkingData and MiCommplatform log tags, toasts, started intents, the view tree and whether the
 * process was killed. Each test starts the activity through start() with chosen permissions and
 * moves time with idle(). MimoSdk.answer posts its results to the main looper 300 ms later with a
 * network, or 5 s later without one. So tests idle about 1000 ms before ShowAd to let init and the
 * video load complete. Ad results are counted from the AdsMgr messages the activity sends to the
 * engine.
 */
package com.vallevia.mergeandrun.mi;

import static com.vallevia.mergeandrun.mi.VerticalSplashAdActivityTest.idle;
import static com.vallevia.mergeandrun.mi.VerticalSplashAdActivityTest.networkOff;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String INTERNET = "android.permission.INTERNET";

    /**
     * Grants accumulate on the application shadow within a test. With none granted, the activity
     * is expected to request them.
     */
    private static ActivityController<UnityPlayerActivity> start(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /**
     * Messages are given oldest first, for every Log call with this tag in the current test.
     */
    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** What the engine's AdsMgr got back: one "0" for each ad that was watched to its end. */
    private static long adResults() {
        // Counts exact matches, so a result other than 0 is not counted.
        return log("Unity").stream().filter("AdsMgr.HandleShowResult(0)"::equals).count();
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches a case-insensitive substring of a TextView's text. The ad views
     * carry their AdType name as text. Searching from the decor view also finds an interstitial
     * added to it directly.
     */
    private static List<View> shown(Activity activity, String ad) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, ad, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    @Test
    public void startFillsWindowWithPlayerAndPreloadsVideo() {
        // TalkingDataGA.getDeviceId reads ANDROID_ID, so the account below is expected to be
        // "device-7".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        UnityPlayerActivity game = start(PHONE, STORAGE, INTERNET).get();
        View player = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(player instanceof UnityPlayer);
        // Equal heights mean the player fills the window vertically.
        assertEquals(game.getWindow().getDecorView().getHeight(), player.getHeight());
        assertEquals(List.of("init YOUR_TALKINGDATA_APP_ID channel Mi", "account device-7",
                "account device-7 type ANONYMOUS"), log("TalkingData"));
        assertEquals(List.of("Init YOUR_MI_APP_ID/YOUR_MI_APP_KEY (offline)"), log("MiCommplatform"));
        // 1000 ms covers the 300 ms init answer plus a 300 ms video load started after it.
        idle(1000);
        game.ShowAd("0");
        idle(100);
        // The reward video fires all its callbacks in one posted task, so 100 ms is enough.
        assertEquals(1, adResults());
    }

    @Test
    public void permissionAnswer() {
        UnityPlayerActivity refused = start().get();
        // The expected request order is STORAGE, PHONE, INTERNET, matching the arrays passed back
        // below.
        assertArrayEquals(new String[]{STORAGE, PHONE, INTERNET}, shadowOf(refused).getLastRequestedPermission().requestedPermissions);
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so only PHONE is refused here.
        refused.onRequestPermissionsResult(0, new String[]{STORAGE, PHONE, INTERNET}, new int[]{0, -1, 0});
        assertTrue(ShadowToast.showedToast("请开启应用必须的【获取手机信息】、【读写手机存储】两个权限！"));
        Intent settings = shadowOf(refused).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.vallevia.mergeandrun.mi", settings.getDataString());
        assertTrue(refused.isFinishing());

        UnityPlayerActivity granted = start().get();
        // Also granted on the shadow, so permission checks made after the callback agree with the
        // results passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE, STORAGE);
        // Only INTERNET is refused here. The game must still go on, since a video plays after
        // init.
        granted.onRequestPermissionsResult(0, new String[]{STORAGE, PHONE, INTERNET}, new int[]{0, 0, -1});
        idle(1000);
        granted.ShowAd("0");
        idle(100);
        assertEquals(1, adResults());
    }

    @Test
    public void adSdkInitFailureTriesAgain() {
        // Kept so the network can be restored after networkOff sets the active network to null.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        networkOff();
        UnityPlayerActivity game = start(PHONE, STORAGE, INTERNET).get();
        // 6000 ms passes the 5 s failure timeout, so init fails while the network is off.
        idle(6000);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, 5000 ms gives a second init attempt and the video load time to
        // finish.
        idle(5000);
        game.ShowAd("0");
        idle(100);
        assertEquals(1, adResults());
    }

    @Test
    public void showAdZeroAlternatesVideoAndInterstitial() {
        UnityPlayerActivity game = start(PHONE, STORAGE, INTERNET).get();
        idle(1000);
        game.ShowAd("0");
        idle(1000);
        assertEquals(1, adResults());
        game.ShowAd("0");
        idle(1000);
        // The second ShowAd("0") is expected to show an interstitial, since the first one played
        // the video.
        View interstitial = shown(game, "AD_INTERSTITIAL").get(0);
        // The interstitial sits directly on the decor view, not inside the content view.
        assertSame(game.getWindow().getDecorView(), interstitial.getParent());
        // The click listener calls onAdClick and then dismiss, which removes the view and reports
        // onAdDismissed at once. So the second result counts without idling.
        interstitial.performClick();
        assertEquals(2, adResults());
        assertTrue(shown(game, "AD_INTERSTITIAL").isEmpty());
        game.ShowAd("0");
        idle(100);
        // A third result after only 100 ms shows that a video was already loaded again, and that
        // the alternation went back to video.
        assertEquals(3, adResults());
    }

    @Test
    public void videoNotReadyShowsInterstitial() {
        UnityPlayerActivity game = start(PHONE, STORAGE, INTERNET).get();
        // idle(300) runs the init answer due at 300 ms, but the video load it starts answers only
        // at 600 ms. So the video is not ready yet.
        idle(300);
        game.ShowAd("0");
        idle(1000);
        assertEquals(1, shown(game, "AD_INTERSTITIAL").size());
        // An interstitial shown in place of the video is expected to send no result by itself.
        assertEquals(0, adResults());
    }

    @Test
    public void showAdOneAndTwoLayBannersAtTheBottom() {
        UnityPlayerActivity game = start(PHONE, STORAGE, INTERNET).get();
        idle(1000);
        game.ShowAd("1");
        // "3" and "banner" are expected to show nothing, and "1" and "2" together to leave one
        // banner.
        game.ShowAd("2");
        game.ShowAd("3");
        game.ShowAd("banner");
        idle(1000);
        ViewGroup content = game.findViewById(android.R.id.content);
        // Two children: the player and the banner container.
        assertEquals(2, content.getChildCount());
        assertEquals(R.id.container, content.getChildAt(1).getId());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) content.getChildAt(1).getLayoutParams()).gravity);
        assertEquals(1, shown(game, "AD_BANNER").size());
        assertTrue(shown(game, "AD_INTERSTITIAL").isEmpty());
    }

    @Test
    public void gameCustomEventsReachAnalytics() {
        UnityPlayerActivity game = start(PHONE, STORAGE, INTERNET).get();
        Map<String, Object> level = new HashMap<>();
        level.put("level", 3);
        game.GameCustomEvents("level_up", level);
        game.GameCustomEvents("quit", new HashMap<>());
        List<String> events = log("TalkingData");
        // A map's parameters appear in HashMap's toString form.
        assertEquals("event level_up {level=3} app YOUR_TALKINGDATA_APP_ID channel Mi", events.get(events.size() - 2));
        // The log shows null only through the one-argument onEvent or a null map. So an empty map
        // is expected to reach analytics as no parameters.
        assertEquals("event quit null app YOUR_TALKINGDATA_APP_ID channel Mi", events.get(events.size() - 1));
    }

    @Test
    public void backOpensExitDialogAndOnlyExitKills() {
        UnityPlayerActivity game = start(PHONE, STORAGE, INTERNET).get();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // getLatestAlertDialog gives the most recently shown dialog, the second one after the
        // second back press.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        // The negative button answers CANCEL, which must leave the process alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Each of the two back presses is also handed to the player, and the button clicks are
        // not.
        assertEquals(2, log("Unity").stream().filter(msg -> msg.startsWith("injectEvent")).count());
    }

    @Test
    public void lifecycleAndInputGoToPlayer() {
        ActivityController<UnityPlayerActivity> controller = start(PHONE, STORAGE, INTERNET);
        UnityPlayerActivity game = controller.get();
        // Drops messages from setup, so only the calls below are compared.
        ShadowLog.clear();
        controller.pause().stop().start().resume();
        game.onLowMemory();
        // TRIM_MEMORY_RUNNING_CRITICAL gives lowMemory like onLowMemory, while RUNNING_LOW below
        // gives none. That is why two lowMemory entries are expected.
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        game.onConfigurationChanged(new Configuration());
        controller.windowFocusChanged(true);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // A multi-character key event; with key down, key up, the touch and the hover, it makes
        // five injectEvent entries.
        game.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        game.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        // Only the first word of each message is compared, so arguments such as the focus flag or
        // the event's text are ignored.
        assertEquals(List.of("pause", "stop", "start", "resume", "lowMemory", "lowMemory", "configurationChanged",
                "windowFocusChanged", "injectEvent", "injectEvent", "injectEvent", "injectEvent", "injectEvent"),
                log("Unity").stream().map(msg -> msg.split(" ")[0]).collect(Collectors.toList()));
    }

    @Test
    public void leavingQuitsPlayerAndRecyclesAds() {
        ActivityController<UnityPlayerActivity> controller = start(PHONE, STORAGE, INTERNET);
        UnityPlayerActivity game = controller.get();
        idle(1000);
        game.ShowAd("1");
        idle(1000);
        Intent next = new Intent("again");
        controller.newIntent(next);
        // The activity must replace its intent on newIntent.
        assertSame(next, game.getIntent());
        controller.pause().stop().destroy();
        // Destroying the activity must quit the player and recycle the banner, taking its view off
        // the screen.
        assertTrue(log("Unity").contains("quit"));
        assertTrue(shown(game, "AD_BANNER").isEmpty());
    }
}
