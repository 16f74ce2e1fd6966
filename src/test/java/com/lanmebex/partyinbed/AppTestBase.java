package com.lanmebex.partyinbed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.lanmebex.partyinbed.activities.ChooseActionActivity;
import com.lanmebex.partyinbed.activities.CustomActionActivity;
import com.lanmebex.partyinbed.activities.MainActivity;
import com.lanmebex.partyinbed.servernotification.ServerAppInfoService;
import com.lanmebex.partyinbed.services.ActivitiesDao;
import com.lanmebex.partyinbed.services.DataService;
import com.lanmebex.partyinbed.services.NetworkService;
import com.lanmebex.partyinbed.utils.VolleyUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

import hotchemi.android.rate.AppRate;

/**
 * Shared set-up of the app's tests: every test starts as a fresh install, against the backend's
 * stand-in at its starting data. The app keeps caches and singletons in static fields, which
 * outlive one test in Robolectric's class loader, so they are cleared here as a new process would
 * have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final BackendStandIn SERVER = startServer();

    private static BackendStandIn startServer() {
        try {
            BackendStandIn server = new BackendStandIn();
            System.setProperty("partyinbed.host", server.getHost());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void freshProcess() throws Exception {
        SERVER.reset();
        // The host creates the manifest's providers; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanmebex.partyinbed.com.squareup.picasso");
        clearStatic(Picasso.class, "singleton");
        clearStatic(DataService.class, "dataMap");
        clearStatic(DataService.class, "customItemsDataMap");
        clearStatic(ServerAppInfoService.class, "instance");
        clearStatic(NetworkService.class, "instance");
        clearStatic(ActivitiesDao.class, "instance");
        clearStatic(AppRate.class, "singleton");
        clearStatic(VolleyUtils.class, "requestQueue");
        FirebaseMessaging.getInstance().getSubscribedTopics().clear();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.USER_PREFS, Context.MODE_PRIVATE);
    }

    /** The main menu as a user sees it after the first launch. */
    protected static MainActivity openMenu() {
        prefs().edit().putBoolean("first", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Starts a game from the main menu, answering No when it asks for players, once the server's
     * activities are in, so that the default items stay put.
     */
    protected static ChooseActionActivity startGame() throws InterruptedException {
        MainActivity main = openMenu();
        waitUntil(() -> prefs().contains(ActivitiesDao.FETCHED_ACTIVITIES));
        main.findViewById(R.id.startButton).performClick();
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
        }
        return follow(main, ChooseActionActivity.class);
    }

    protected static CustomActionActivity openCustomActivities() throws InterruptedException {
        ChooseActionActivity choose = startGame();
        choose.findViewById(R.id.customSection).performClick();
        return follow(choose, CustomActionActivity.class);
    }

    /** Adds a custom activity through the add dialog; type 0 is truth, 1 dare. */
    protected static void addCustomActivity(CustomActionActivity custom, int typePosition, String description) {
        custom.findViewById(R.id.customSection).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.activityTypeSpinner)).setSelection(typePosition);
        ((EditText) dialog.findViewById(R.id.descriptionText)).setText(description);
        dialog.findViewById(R.id.saveForecastButton).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** A device with no store app, whose browser opens the given page. */
    protected static void withoutStoreApp(String webPage) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), new ResolveInfo());
    }

    /** Lets the main looper deliver the server's answers until the condition holds, for 10 s at most. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
