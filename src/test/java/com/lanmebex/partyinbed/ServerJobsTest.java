/*
 * Robolectric tests of the work done against the test server: fetching activities, sending saved
 * custom activities, the list of other apps, system notices for an update or a pause, and the
 * in-house ads. Tests read SERVER.requests to see which paths were asked for, and they edit
 * SERVER.data, the JSON the server answers with, before opening screens to steer the app. The
 * network work runs in the background, so checks poll with waitUntil until a preference, an
 * adapter or a view reaches the expected state. Private helpers start a game and read its truths,
 * open a menu that hands over to a notice, and check the bundled offline app list.
 */
package com.lanmebex.partyinbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanmebex.partyinbed.activities.ChooseActionActivity;
import com.lanmebex.partyinbed.activities.CustomActionActivity;
import com.lanmebex.partyinbed.activities.MainActivity;
import com.lanmebex.partyinbed.activities.OurAppsActivity;
import com.lanmebex.partyinbed.servernotification.SystemNotificationActivity;
import com.lanmebex.partyinbed.services.ActivitiesDao;
import com.lanmebex.partyinbed.services.GsonUtils;
import com.lanmebex.partyinbed.services.LanguageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedList;

public class ServerJobsTest extends AppTestBase {
    /**
     * One server activity carries both texts; a game must pick only the text for the saved
     * language.
     */
    private static final String SERVER_TRUTH_EN = "What song do you sing in the shower?";
    private static final String SERVER_TRUTH_RU = "Какую песню ты поёшь в душе?";

    @Test
    public void firstStartFetchesActivitiesAndGameGetsThemInEnglish() throws Exception {
        LinkedList<String> truths = defaultTruthsOfNewGame();
        // The first start downloads three activities and caches them under FETCHED_ACTIVITIES.
        assertEquals(3, GsonUtils.getMultilingualActivitiesListFromJson(prefs().getString(ActivitiesDao.FETCHED_ACTIVITIES, "")).size());
        assertTrue(truths.contains(SERVER_TRUTH_EN));
        assertFalse(truths.contains(SERVER_TRUTH_RU));
    }

    @Test
    public void russianGameGetsRussianDownloadedItems() throws Exception {
        prefs().edit().putString(LanguageService.SAVED_LANGUAGE, "ru").commit();
        LinkedList<String> truths = defaultTruthsOfNewGame();
        assertTrue(truths.contains(SERVER_TRUTH_RU));
        assertFalse(truths.contains(SERVER_TRUTH_EN));
    }

    @Test
    public void cachedActivitiesAreFetchedAgainOnlyWhenServerHoldsMore() throws Exception {
        // A cache of one item makes the app send activitiesCount=1; the server holds three, so the
        // app fetches all of them.
        prefs().edit().putString(ActivitiesDao.FETCHED_ACTIVITIES, "[{\"type\":\"Dare\",\"enDescription\":\"Jump.\"}]").commit();
        openMenu();
        waitUntil(() -> GsonUtils.getMultilingualActivitiesListFromJson(prefs().getString(ActivitiesDao.FETCHED_ACTIVITIES, "")).size() == 3);
        assertTrue(SERVER.requests.contains("partyInHouseServlet.php?activitiesCount=1"));

        SERVER.requests.clear();
        openMenu();
        // With three cached, the count request goes out again, but the server holds no more, so no
        // full fetch follows.
        waitUntil(() -> SERVER.requests.contains("partyInHouseServlet.php?activitiesCount=3"));
        // The short sleep and idle give a fetch sent by mistake time to show up before its absence
        // is asserted.
        Thread.sleep(300);
        idle(0);
        assertFalse(SERVER.requests.contains("partyInHouseServlet.php?function=fetchActivities"));
    }

    @Test
    public void savedCustomActivityReachesServerAndQueueIsCleared() throws Exception {
        CustomActionActivity custom = openCustomActivities();
        // The menu's own send of an empty queue has answered, so only this activity's is in flight.
        waitUntil(() -> !prefs().getBoolean(ActivitiesDao.IS_SAVING_IS_REQUIRED, true));
        // Adding an activity marks saving as required; the flag is cleared again once the server
        // has taken the queue.
        addCustomActivity(custom, 0, "Hum a lullaby.");
        assertTrue(prefs().getBoolean(ActivitiesDao.IS_SAVING_IS_REQUIRED, false));

        waitUntil(() -> !prefs().getBoolean(ActivitiesDao.IS_SAVING_IS_REQUIRED, true));
        // The queue is emptied to an empty string rather than removed, so a null default would
        // fail here.
        assertEquals("", prefs().getString(ActivitiesDao.ACTIVITIES_TO_SAVE, null));
        // The server keeps sent activities under activities, with the English text in
        // enDescription.
        assertTrue(SERVER.data.getAsJsonArray("activities").toString().contains("\"enDescription\":\"Hum a lullaby.\""));
    }

    @Test
    public void ourAppsListsServerAppsAndTapOpensStorePage() throws Exception {
        MainActivity main = openMenu();
        main.findViewById(R.id.ourAppsButton).performClick();
        OurAppsActivity apps = follow(main, OurAppsActivity.class);
        ListView list = apps.findViewById(R.id.listViewApps);
        // The adapter is set only once the answer has arrived.
        waitUntil(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Party quiz", ((TextView) row.findViewById(R.id.appTitle)).getText().toString());
        // Icons load separately, so the row is clicked only after its image is set.
        waitUntil(() -> ((ImageView) row.findViewById(R.id.appIcon)).getDrawable() != null);
        row.performClick();
        assertEquals("market://details?id=com.lanmebex.partyquiz", shadowOf(apps).getNextStartedActivity().getDataString());

        withoutStoreApp("https://play.google.com/store/apps/details?id=com.lanmebex.partyquiz");
        row.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.lanmebex.partyquiz", shadowOf(apps).getNextStartedActivity().getDataString());
    }

    @Test
    public void ourAppsShowsBundledAppsOfflineOnFailureAndOnEmptyAnswer() throws Exception {
        // Offline, the screen shows the bundled list without sending any request to the server.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertBundledApps(Robolectric.buildActivity(OurAppsActivity.class).setup().get());
        assertTrue(SERVER.requests.stream().noneMatch(r -> r.startsWith("getAppsInfo.php")));
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // A missing apps field and an empty array both lead to the bundled list, and each attempt
        // still sends one request.
        SERVER.data.remove("apps");
        assertBundledApps(Robolectric.buildActivity(OurAppsActivity.class).setup().get());
        SERVER.data.add("apps", new JsonArray());
        assertBundledApps(Robolectric.buildActivity(OurAppsActivity.class).setup().get());
        // Two requests in all: one for each online attempt, none for the offline one.
        assertEquals(2, SERVER.requests.stream().filter(r -> r.startsWith("getAppsInfo.php")).count());
    }

    @Test
    public void updateRequiredOpensNotificationWithStoreButtonAndBackLeaves() throws Exception {
        // Flags in the system info are numbers; 1 turns the update notice on.
        systemInfo().addProperty("isUpdateIsRequired", 1);
        SystemNotificationActivity notification = notificationOfNewMenu();
        assertEquals(notification.getString(R.string.update_required_message), text(notification, R.id.infoMessage));
        notification.findViewById(R.id.actionButton).performClick();
        assertEquals("market://details?id=com.lanmebex.partyinhouse", shadowOf(notification).getNextStartedActivity().getDataString());
        withoutStoreApp("https://play.google.com/store/apps/details?id=com.lanmebex.partyinhouse");
        notification.findViewById(R.id.actionButton).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.lanmebex.partyinhouse", shadowOf(notification).getNextStartedActivity().getDataString());

        // Back finishes the notice screen.
        notification.onBackPressed();
        assertTrue(notification.isFinishing());
    }

    @Test
    public void pauseShowsServerMessageOrDefaultOne() throws Exception {
        systemInfo().addProperty("isApplicationInPauseMode", 1);
        systemInfo().addProperty("infoMessage", "Back at nine.");
        SystemNotificationActivity notification = notificationOfNewMenu();
        assertEquals("Back at nine.", text(notification, R.id.infoMessage));
        // A pause leaves the user nothing to do, so the action button is hidden.
        assertEquals(View.GONE, notification.findViewById(R.id.actionButton).getVisibility());

        // An empty server message falls back to the built-in text.
        systemInfo().addProperty("infoMessage", "");
        notification = notificationOfNewMenu();
        assertEquals(notification.getString(R.string.service_in_progress_message), text(notification, R.id.infoMessage));
    }

    @Test
    public void menuStaysWhenServerAsksNeitherUpdateNorPause() throws Exception {
        MainActivity main = openMenu();
        // Waiting until systemInfo is saved makes sure the server's answer was handled before
        // checking that the menu stayed open.
        waitUntil(() -> prefs().contains("systemInfo"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void menuAndChooseScreenShowAdsInTurnAndCloseHides() throws Exception {
        MainActivity main = openMenu();
        View ad = main.findViewById(R.id.lanmeBexAdNetworkLayoutSection);
        // The ad comes from the server, so the section stays hidden until one is loaded.
        waitUntil(() -> ad.getVisibility() == View.VISIBLE);
        // The fetch request carries the locale, en by default; the rest of its query is not
        // pinned.
        assertTrue(SERVER.requests.stream().anyMatch(r -> r.startsWith("partyInBedServlet.php?function=fetchAd&locale=en&")));
        assertEquals("Psychology tests", text(main, R.id.adFirstLine));
        // The text and background colours come from the ad's hex values.
        assertEquals(Color.parseColor("#BF360C"), ((TextView) main.findViewById(R.id.adSecondLine)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FFF3E0"), ((ColorDrawable) ad.getBackground()).getColor());
        waitUntil(() -> main.findViewById(R.id.adImage).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.startButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
        // The choose screen shows the next ad in the queue, not the menu's ad.
        ChooseActionActivity choose = follow(main, ChooseActionActivity.class);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.lanmeBexAdNetworkLayoutSection).getVisibility());
        assertEquals("How to play", text(choose, R.id.adFirstLine));
        // Closing hides the whole ad section.
        choose.findViewById(R.id.adCloseButton).performClick();
        assertEquals(View.GONE, choose.findViewById(R.id.lanmeBexAdNetworkLayoutSection).getVisibility());
    }

    @Test
    public void adTapLogsClickAndOpensLinkOrVideo() throws Exception {
        MainActivity main = openMenu();
        waitUntil(() -> main.findViewById(R.id.lanmeBexAdNetworkLayoutSection).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.lanmeBexAdNetworkLayoutSection).performClick();
        // An ad with a plain link opens that address in a view intent.
        assertEquals("https://example.org/psychology", shadowOf(main).getNextStartedActivity().getDataString());
        // The tap is also reported, which raises the ad's click count on the server to 1.
        waitUntil(() -> SERVER.adById(1).get("clicks").getAsInt() == 1);

        ChooseActionActivity choose = Robolectric.buildActivity(ChooseActionActivity.class).setup().get();
        choose.findViewById(R.id.lanmeBexAdNetworkLayoutSection).performClick();
        // A video link with a v= parameter is opened in the video app by its id alone.
        assertEquals("vnd.youtube:abc123", shadowOf(choose).getNextStartedActivity().getDataString());

        // A queue entry is written by hand to try a video link with no v= parameter, which is
        // opened as given.
        prefs().edit().putString("adsQueue", "[{\"id\":4,\"languageCode\":\"en\",\"adRef\":\"https://www.youtube.com/shorts/xyz\"}]").commit();
        choose = Robolectric.buildActivity(ChooseActionActivity.class).setup().get();
        choose.findViewById(R.id.lanmeBexAdNetworkLayoutSection).performClick();
        assertEquals("a video link with no v=", "https://www.youtube.com/shorts/xyz", shadowOf(choose).getNextStartedActivity().getDataString());
    }

    @Test
    public void adOfAnotherLanguageReloadsQueue() {
        // The queued ad is for another language than the saved en, so the screen reloads the queue
        // from ads and shows the English ad.
        prefs().edit().putString("ads", "[{\"id\":1,\"languageCode\":\"en\",\"firstLine\":\"Hello\"}]")
                .putString("adsQueue", "[{\"id\":3,\"languageCode\":\"ru\",\"firstLine\":\"Привет\"}]").commit();
        ChooseActionActivity choose = Robolectric.buildActivity(ChooseActionActivity.class).setup().get();
        assertEquals("Hello", text(choose, R.id.adFirstLine));
    }

    /**
     * Starts a game and returns its seeded truth list, which holds both built-in and downloaded
     * items.
     */
    private static LinkedList<String> defaultTruthsOfNewGame() throws InterruptedException {
        startGame();
        return GsonUtils.getDataMapFromJson(prefs().getString(MainActivity.DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY, "")).get("truth");
    }

    /**
     * Opens the menu, waits until the server's system info makes it finish, then follows it to the
     * notice it started.
     */
    private static SystemNotificationActivity notificationOfNewMenu() throws InterruptedException {
        MainActivity main = openMenu();
        waitUntil(main::isFinishing);
        return follow(main, SystemNotificationActivity.class);
    }

    private static JsonObject systemInfo() {
        // Returns the JSON object held inside SERVER.data, so properties added to it change what
        // the server answers next.
        return SERVER.data.getAsJsonObject("systemAppInfo");
    }

    private static void assertBundledApps(OurAppsActivity apps) throws InterruptedException {
        ListView list = apps.findViewById(R.id.listViewApps);
        // Waits until the adapter is set and the progress bar is gone, then expects three bundled
        // entries with the psychology app first.
        waitUntil(() -> list.getAdapter() != null && apps.findViewById(R.id.pBar).getVisibility() == View.GONE);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(apps.getString(R.string.psychology_title),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.appTitle)).getText().toString());
    }
}
