/*
 * Launches the app the way the launcher would and walks forward screen by screen, printing each
 * screen's visible texts. When a screen starts another activity, that activity is built and
 * started next. Otherwise the last clickable text on the screen is tapped, the looper is idled for
 * a second, and the screen is printed again. The loop ends when a MainActivity is up and not
 * finishing.
 */
package com.lanmebex.partyinbed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmebex.partyinbed.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test: the README's start command. Robolectric launches the manifest's launcher activity
 * as on a fresh install, against the backend's stand-in, lets its animation run, taps through what opens (the intro's slides)
 * until the main menu is up, and prints each screen's texts.
 */
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        System.out.println("Backend stand-in at " + SERVER.getHost());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Asks the package manager for the activity that handles this app's MAIN/LAUNCHER intent
        // and aims the intent at it.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        Activity activity = start(launcher);
        // A MainActivity that is already finishing is passed over, so the loop waits for one that
        // will stay on screen.
        while (!(activity instanceof MainActivity) || activity.isFinishing()) {
            // Screens started by the previous tap or by a timer are taken before anything else is
            // tapped.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
            } else {
                // The texts gathered here are discarded; the call is only used to find the button
                // to tap.
                TextView button = (TextView) visibleTexts(activity.getWindow().getDecorView(), new StringBuilder());
                System.out.println("  tap " + button.getText());
                button.performClick();
                // One second lets the click's posted work and any screen transition run.
                idle(1000);
                show(activity);
            }
        }
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Gives the window focus the way a shown window would, for code that waits for focus.
        controller.windowFocusChanged(true);
        // Three seconds of looper time let the background animation and delayed posts run.
        idle(3000);
        show(controller.get());
        return controller.get();
    }

    /** Prints the texts shown on screen; returns the last clickable one, the intro's Next or Done. */
    private static View show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        View button = visibleTexts(activity.getWindow().getDecorView(), texts);
        System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing):" : ":") + texts);
        return button;
    }

    /**
     * Walks the tree depth first, appending the text of each visible, non-empty TextView. An
     * invisible view hides its whole subtree.
     */
    private static View visibleTexts(View view, StringBuilder texts) {
        View lastButton = null;
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
            lastButton = view.isClickable() ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visibleTexts(((ViewGroup) view).getChildAt(i), texts);
                // A later find replaces an earlier one, so the result is the last clickable text
                // in drawing order, for example Done rather than Skip when both are shown.
                lastButton = found != null ? found : lastButton;
            }
        }
        return lastButton;
    }
}
