/*
 * Drives the app as a launcher would: it starts from the package's launch intent, builds that
 * activity under Robolectric and runs its main looper in 100 ms steps for up to 10 s or until it
 * finishes. It then follows the next activity that one started, until an activity starts none.
 * Along the way it prints snapshots of each screen: toasts not yet printed, then the view tree
 * from the decor view. Log output goes to stdout, so engine and SDK messages interleave with the
 * snapshots.
 */
package com.vallevia.mergeandrun.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric plays Android and launches the app as its users do, then prints each
 * screen. Run it with {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Index of the first toast in the application's shown-toast list not yet printed; it is kept
     * across the whole chain of activities, so each toast is printed once.
     */
    private int toastsShown;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity exists, so an activity that checks these at start finds them
        // granted rather than asking.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getNextStartedActivity gives null once an activity started nothing, which ends the
        // chain.
        while (intent != null) {
            // asSubclass throws ClassCastException if the launched component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // At most 100 steps, so 10 s of looper time. An activity that starts finishing during
            // the 5300 to 5400 ms step is seen at the check with ms 5400, and the loop stops.
            for (int ms = 0; ms < 10000 && !activity.isFinishing(); ms += 100) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                // The check comes after the step with ms 1000 has run, so this snapshot shows the
                // screen 1.1 s in, taken once per activity.
                if (ms == 1000) {
                    print(activity);
                }
            }
            // An activity still running after 10 s gets only the 1.1 s snapshot. One that finished
            // before then gets only this one.
            if (activity.isFinishing()) {
                print(activity);
            }
            // Only the first intent the activity started is followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Prints only toasts added since the last snapshot, advancing toastsShown past them.
        for (; toastsShown < toasts.size(); toastsShown++) {
            // Reads the toast shadow's private field named "text" by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
        }
        // Starting at the decor view also shows views added to it directly, outside the content
        // view.
        print(activity.getWindow().getDecorView(), "");
    }

    private void print(View view, String indent) {
        // View.NO_ID is -1, so views without an id print no id part.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Gives lines such as `  TextView #title "Hello" 1080x200`, indented two spaces per level
        // of depth.
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
