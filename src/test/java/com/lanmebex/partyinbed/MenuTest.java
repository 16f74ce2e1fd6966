/*
 * Robolectric tests of the extras on the main menu and the choose screen: sharing, the premium
 * purchase dialog, the hot-mode switch, the home button, the rate prompt and push topic
 * subscription. Each test builds real activities through the base class helpers and clicks their
 * views. It then reads the next started intent from the activity's shadow, or the newest dialog
 * from ShadowDialog. Store links are checked in two steps: first the market: address, then, after
 * withoutStoreApp is given the web address, the https page with the same package id.
 */
package com.lanmebex.partyinbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanmebex.partyinbed.activities.ChooseActionActivity;
import com.lanmebex.partyinbed.activities.MainActivity;
import com.lanmebex.partyinbed.services.LanguageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

public class MenuTest extends AppTestBase {

    @Test
    public void shareOpensChooserWithAppTextAndStoreLink() {
        MainActivity main = openMenu();
        main.findViewById(R.id.shareImage).performClick();

        // The share button is expected to wrap an ACTION_SEND intent in a chooser, so the send
        // intent is read from the chooser's EXTRA_INTENT rather than taken as the started intent
        // itself.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the short app description followed by the store link; only its start and end
        // are pinned, so whatever separates them may change.
        assertTrue(text.startsWith(main.getString(R.string.short_app_description)));
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=com.lanmebex.partyinbed"));
    }

    @Test
    public void buyDialogButtonOpensPremiumStorePage() {
        MainActivity main = openMenu();
        main.findViewById(R.id.buyButton).performClick();

        // The buy button shows a custom dialog rather than an AlertDialog, so it is fetched
        // through ShadowDialog and recognised by its dialogLabel text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.buy_app_title), ((TextView) dialog.findViewById(R.id.dialogLabel)).getText().toString());
        dialog.findViewById(R.id.yesButton).performClick();
        // The premium page uses a package id different from this app's own id, so the two links
        // must not be swapped.
        assertEquals("market://details?id=com.lanmebex.partyinhouse.premium",
                shadowOf(main).getNextStartedActivity().getDataString());

        // After withoutStoreApp is called with the web address, the same yes button is expected to
        // open the https page instead; the dialog is still on hand for this second click.
        withoutStoreApp("https://play.google.com/store/apps/details?id=com.lanmebex.partyinhouse.premium");
        dialog.findViewById(R.id.yesButton).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.lanmebex.partyinhouse.premium",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void hotModeSwitchOffersOtherAppAndIsAlwaysReset() throws InterruptedException {
        ChooseActionActivity choose = startGame();
        Switch hotMode = choose.findViewById(R.id.enableHotModeSwitcher);

        // Checking the switch does not turn on a mode; it opens the download dialog for another
        // app.
        hotMode.setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(choose.getString(R.string.download_hot_title), ((TextView) dialog.findViewById(R.id.dialogLabel)).getText().toString());
        dialog.findViewById(R.id.yesButton).performClick();
        // The switch is unchecked again once the dialog is answered, so it never stays on.
        assertFalse(hotMode.isChecked());
        assertEquals("market://details?id=com.lanmebex.partyinbed", shadowOf(choose).getNextStartedActivity().getDataString());

        withoutStoreApp("https://play.google.com/store/apps/details?id=com.lanmebex.partyinbed");
        hotMode.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.lanmebex.partyinbed", shadowOf(choose).getNextStartedActivity().getDataString());

        // The no button also resets the switch, so both answers of the dialog are covered.
        hotMode.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
        assertFalse(hotMode.isChecked());
    }

    @Test
    public void homeReturnsToFreshMainMenu() {
        // Built on its own, with no menu behind it, so only the intent made by the home button is
        // checked.
        ChooseActionActivity choose = Robolectric.buildActivity(ChooseActionActivity.class).setup().get();
        choose.findViewById(R.id.homeImage).performClick();

        Intent home = shadowOf(choose).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Both flags together clear the task so the menu starts fresh; the whole flag set is
        // compared, so any extra flag on the intent fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void ratePromptWaitsForTwoDaysAndThreeLaunches() {
        // Each openMenu counts as one launch for the rate prompt; two launches are too few.
        openMenu();
        openMenu();
        assertNull("not on the first launches", ShadowAlertDialog.getLatestAlertDialog());

        // The install date is kept in the rate prompt's own preference file; moving it back one
        // day leaves the day condition as the only thing holding back the third launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)).commit();
        openMenu();
        assertNull("launched three times, but installed a day ago", ShadowAlertDialog.getLatestAlertDialog());

        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)).commit();
        openMenu();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void subscribesToAppTopicAndTopicOfSavedLanguage() {
        openMenu();
        // The app topic is subscribed whatever the language; the language topic ends with the
        // saved code, en when none is saved.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(MainActivity.FCM_TOPIC_NAME));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("partyinhouse-free_en"));

        // Saving ru and opening the menu again adds the ru topic; whether the en topic is dropped
        // is not checked.
        prefs().edit().putString(LanguageService.SAVED_LANGUAGE, "ru").commit();
        openMenu();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("partyinhouse-free_ru"));
    }
}
