/*
 * Robolectric tests of the launch path: the splash animation that hands over to the menu, the
 * three-slide intro opened by the first menu launch, and the rules button that reopens that intro.
 * The intro's views are found by their visible text through findViewsWithText on the decor view,
 * so the helpers look up buttons by label.
 */
package com.lanmebex.partyinbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.lanmebex.partyinbed.activities.IntroActivity;
import com.lanmebex.partyinbed.activities.MainActivity;
import com.lanmebex.partyinbed.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class StartAndIntroTest extends AppTestBase {

    @Test
    public void splashAnimationOpensMainMenuOnceAndFinishes() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        View logo = splash.findViewById(R.id.logoSplash);
        // The logo starts at zero scale and grows to full size during the animation.
        assertEquals(0f, logo.getScaleX(), 0f);
        idle(2000);
        // The animation starts only when the window gains focus, so two seconds without focus
        // start nothing.
        assertNull("waits for the window focus", shadowOf(splash).getNextStartedActivity());

        controller.windowFocusChanged(true);
        idle(2000);
        assertEquals(1f, logo.getScaleX(), 0f);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Losing and regaining focus must not replay the animation or start a second menu.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        idle(2000);
        assertNull("the animation plays once", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstLaunchShowsThreeSlideIntroAndDoneOpensMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first menu launch sets first and finishes itself so that the intro can open.
        assertTrue(prefs().getBoolean("first", false));
        assertTrue(main.isFinishing());

        IntroActivity intro = follow(main, IntroActivity.class);
        // The Skip button is hidden, so only NEXT and DONE appear.
        assertTrue("no Skip button", views(intro, "SKIP").isEmpty());
        for (int title : new int[]{R.string.splash1_title, R.string.splash2_title, R.string.splash3_title}) {
            assertEquals(1, views(intro, intro.getString(title)).size());
            // NEXT moves through slides one and two; the last slide shows DONE instead.
            button(intro, intro.getString(title).equals(intro.getString(R.string.splash3_title)) ? "DONE" : "NEXT").performClick();
        }
        follow(intro, MainActivity.class);
        assertTrue(intro.isFinishing());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // first is already set, so the second menu stays open.
        assertTrue("the intro opens by itself only once", !second.isFinishing());
    }

    @Test
    public void rulesButtonOpensIntroWhoseDoneReturnsToMenu() {
        MainActivity main = openMenu();
        main.findViewById(R.id.rulesButton).performClick();
        IntroActivity intro = follow(main, IntroActivity.class);
        button(intro, "NEXT").performClick();
        button(intro, "NEXT").performClick();
        button(intro, "DONE").performClick();

        assertTrue(intro.isFinishing());
        // Opened from the rules button, DONE only finishes the intro and starts no new menu, which
        // returns to the menu behind it.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    private static ArrayList<View> views(IntroActivity intro, String text) {
        ArrayList<View> found = new ArrayList<>();
        intro.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static TextView button(IntroActivity intro, String text) {
        // Takes the first match; if no view has the text, get(0) throws.
        return (TextView) views(intro, text).get(0);
    }
}
