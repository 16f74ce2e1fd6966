/*
 * Main menu screen from which a truth-or-dare game is started. On creation it applies the saved
 * locale, sends the user to the intro on the very first launch, fades in the menu buttons, wires
 * their clicks, subscribes to a push topic, sets up the rate prompt and asks ActivitiesDao to
 * refresh downloaded activities. Starting a game loads the default, custom and combined item maps
 * from SharedPreferences, falling back to DataService when a key is missing. It then writes all
 * three back together with the player queue and opens ChooseActionActivity. State shared with the
 * other screens lives in the USER_PREFS preference file under the public key constants.
 */
package com.lanmebex.partyinbed.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.models.CustomActivityMultilingualData;
import com.lanmebex.partyinbed.models.PlayerData;
import com.lanmebex.partyinbed.servernotification.ServerAppInfoService;
import com.lanmebex.partyinbed.services.ActivitiesDao;
import com.lanmebex.partyinbed.services.DataService;
import com.lanmebex.partyinbed.services.GsonUtils;
import com.lanmebex.partyinbed.services.LanmeBexAdNetworkService;
import com.lanmebex.partyinbed.services.LanguageService;
import com.lanmebex.partyinbed.services.Utils;
import com.lanmebex.partyinbed.utils.AnimationBackgroundUtils;

import hotchemi.android.rate.AppRate;

import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import maes.tech.intentanim.CustomIntent;

public class MainActivity extends Activity {
    /**
     * Name of the preference file used by every screen here; IntroActivity and SplashActivity also
     * open it to restore the saved language.
     */
    public static final String USER_PREFS = "userPrefs";
    public static final String CURRENT_PLAYERS_QUEUE = "currentPlayersQueue";
    public static final String DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY = "data";
    public static final String CUSTOM_TRUTH_DARES_ITEMS_MAP_KEY = "customTruthsAndDaresItemsMap";
    /**
     * Holds the default plus custom items as one list per type. It is shuffled once when first
     * built and afterwards reused exactly as stored.
     */
    public static final String ALL_TRUTHS_DARES_ITEMS_MAP_KEY = "allItemsData";
    /**
     * Fade duration in milliseconds for each menu button.
     */
    public static final int ANIMATION_DURATION = 700;
    public static final String FCM_TOPIC_NAME = "partyinhouse-free";
    public static final String ADMOB_ID = "ca-app-pub-0000000000000000~0000000000";
    private SharedPreferences sp;
    private Button startButton;
    private Button playersNamesButton;
    private Button rulesButton;
    private Button ourAppsButton;
    private Button buyButton;
    private ImageView languageImage;
    private ImageView shareImage;
    private LanguageService languageService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences and locale are set up before super.onCreate and setContentView, so the
        // layout inflates in the saved language.
        sp = getSharedPreferences(USER_PREFS, MODE_PRIVATE);
        languageService = new LanguageService(this, sp);
        languageService.setSavedLocale();

        // On first launch this sets the flag, starts the intro and finishes this activity. The
        // rest of onCreate still runs for this instance.
        showInstructionsIfFirstTimeLoad();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AnimationBackgroundUtils.configureAnimation(findViewById(R.id.main_activity_layout));

        initElements();
        animateMenuButtons();
        configureButtonsBehavior();
        FirebaseMessaging.getInstance().subscribeToTopic(FCM_TOPIC_NAME);
        initRateUsDialog();
        refreshLocalStorageWithNewTruthsOrDares();
        // A missing key counts as true, so activities are sent unless false has been stored under
        // this key.
        if (sp.getBoolean("isSavingIsRequired", true)) {
            ActivitiesDao.getInstance().sendActivitiesToDb(MainActivity.this);
        }
    }

    /**
     * The "first" flag is written before the intro starts, so the intro opens automatically at
     * most once, even if the user leaves it early. After that it is reached only through the rules
     * button.
     */
    private void showInstructionsIfFirstTimeLoad() {
        if (!sp.getBoolean("first", false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first", true);
            editor.apply();
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        }
    }

    private void initElements() {
        startButton = findViewById(R.id.startButton);
        playersNamesButton = findViewById(R.id.playersNameButton);
        rulesButton = findViewById(R.id.rulesButton);
        ourAppsButton = findViewById(R.id.ourAppsButton);
        buyButton = findViewById(R.id.buyButton);
        shareImage = findViewById(R.id.shareImage);
        languageImage = findViewById(R.id.languageImage);
    }

    private void configureButtonsBehavior() {
        shareImage.setOnClickListener(v -> Utils.onShareButtonClicked(MainActivity.this, Utils.getAppLink(MainActivity.this)));
        languageImage.setOnClickListener(v -> Utils.onLanguageButtonClicked(this, languageService));
        startButton.setOnClickListener(this::onStartButtonClicked);
        playersNamesButton.setOnClickListener(this::onPlayersNamesClicked);
        rulesButton.setOnClickListener(this::onRulesButtonClicked);
        buyButton.setOnClickListener(this::onBuyButtonClicked);
        ourAppsButton.setOnClickListener(this::onOurAppsButtonClicked);
    }

    private void onPlayersNamesClicked(View v) {
        startActivity(new Intent(this, AddPlayersNamesActivity.class));
        CustomIntent.customType(MainActivity.this, "fadein-to-fadeout");

    }

    /**
     * All five buttons start fully transparent and fade in over ANIMATION_DURATION, with start
     * delays stepping by 300 ms. The last one, buy, is fully visible after 1200 + 700 = 1900 ms.
     */
    private void animateMenuButtons() {
        startButton.setAlpha(0f);
        playersNamesButton.setAlpha(0f);
        rulesButton.setAlpha(0f);
        ourAppsButton.setAlpha(0f);
        buyButton.setAlpha(0f);

        startButton.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        playersNamesButton.animate().setStartDelay(300).alpha(1f).setDuration(ANIMATION_DURATION).start();
        rulesButton.animate().setStartDelay(600).alpha(1f).setDuration(ANIMATION_DURATION).start();
        ourAppsButton.animate().setStartDelay(900).alpha(1f).setDuration(ANIMATION_DURATION).start();
        buyButton.animate().setStartDelay(1200).alpha(1f).setDuration(ANIMATION_DURATION).start();
    }

    /**
     * The number of cached fetched activities picks the path. A missing key, an unparsable string
     * or an empty list triggers a full fetch. Otherwise the cached count is handed to
     * checkForNewActivitiesAndFetch.
     */
    private void refreshLocalStorageWithNewTruthsOrDares() {
        List<CustomActivityMultilingualData> allActivitiesFromJson = GsonUtils.getMultilingualActivitiesListFromJson(sp.getString(ActivitiesDao.FETCHED_ACTIVITIES, ""));
        if (allActivitiesFromJson == null || allActivitiesFromJson.size() == 0) {
            ActivitiesDao.getInstance().fetchLatestActivities(this);
        } else {
            ActivitiesDao.getInstance().checkForNewActivitiesAndFetch(MainActivity.this, allActivitiesFromJson.size());
        }
    }

    private void onOurAppsButtonClicked(View v) {
        startActivity(new Intent(this, OurAppsActivity.class));
    }

    private void onBuyButtonClicked(View view) {
        Dialog popup = new Dialog(this);
        popup.setContentView(R.layout.dialog_pop_up);

        TextView dialogLabel = popup.findViewById(R.id.dialogLabel);
        dialogLabel.setText(R.string.buy_app_title);

        TextView textContent = popup.findViewById(R.id.textContent);
        textContent.setText(R.string.buy_app_message);
        textContent.setLineSpacing(0, ChooseActionActivity.LINE_SPACING_MULTIPLIER);

        TextView yesButton = popup.findViewById(R.id.yesButton);
        yesButton.setText(R.string.buy_app_buy_button);
        yesButton.setOnClickListener(v -> {
            final String appPackageName = "com.lanmebex.partyinhouse.premium";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            Utils.openStorePage(this, intent);
        });

        TextView noButton = popup.findViewById(R.id.noButton);
        noButton.setVisibility(View.GONE);

        popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setCanceledOnTouchOutside(true);
        popup.show();
    }

    /**
     * Opens the intro with the menu flag set, so its Done button returns here instead of starting
     * another main screen.
     */
    private void onRulesButtonClicked(View view) {
        Intent intent = new Intent(this, IntroActivity.class);
        intent.putExtra(IntroActivity.IS_INTRO_CALLED_FROM_MENU, true);
        startActivity(intent);
    }

    /**
     * With no saved players (missing key, empty string or empty list) the user is asked whether to
     * add some; otherwise the game starts at once with the stored queue.
     */
    private void onStartButtonClicked(View v) {
        Deque<PlayerData> playersQueue = GsonUtils.getPlayersNamesListFromJson(sp.getString(AddPlayersNamesActivity.PLAYERS_NAMES_KEY, ""));
        if (playersQueue == null || playersQueue.size() == 0) {
            showDialogToAddPlayers(playersQueue);
        } else {
            startGame(playersQueue);
        }
    }

    /**
     * Tapping outside cannot dismiss this dialog, so the user must choose. Yes opens the player
     * editor. No starts the game with the given queue, which may be null or empty.
     */
    private void showDialogToAddPlayers(Deque<PlayerData> playersQueue) {
        Dialog popup = new Dialog(this);
        popup.setContentView(R.layout.dialog_pop_up);

        TextView dialogLabel = popup.findViewById(R.id.dialogLabel);
        dialogLabel.setText(R.string.players_names_title);

        TextView textContent = popup.findViewById(R.id.textContent);
        textContent.setText(R.string.would_you_like_add_players);
        textContent.setLineSpacing(0, ChooseActionActivity.LINE_SPACING_MULTIPLIER);

        TextView yesButton = popup.findViewById(R.id.yesButton);
        yesButton.setText(R.string.yes_label);
        yesButton.setOnClickListener(v -> {
            popup.dismiss();
            startActivity(new Intent(this, AddPlayersNamesActivity.class));
            CustomIntent.customType(MainActivity.this, "fadein-to-fadeout");
        });

        TextView noButton = popup.findViewById(R.id.noButton);
        noButton.setText(R.string.no_label);
        noButton.setOnClickListener(v -> {
            popup.dismiss();
            startGame(playersQueue);
        });

        popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setCanceledOnTouchOutside(false);
        popup.show();
    }

    /**
     * Each map is written with commit, which saves synchronously, so the values are stored before
     * the next screen is started. The player queue is written only when it has entries; with none,
     * a queue stored earlier under CURRENT_PLAYERS_QUEUE stays as it was.
     */
    private void startGame(Deque<PlayerData> playersQueue) {
        Map<String, LinkedList<String>> defaultItemsDataMap = getDefaultItemsDataMap();
        Map<String, LinkedList<String>> customItemsDataMap = getCustomItemsDataMap();
        Map<String, LinkedList<String>> allItemsDataMap = getAllItemsDataMap(defaultItemsDataMap, customItemsDataMap);

        sp.edit().putString(DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY, GsonUtils.getJsonFromDataMap(defaultItemsDataMap)).commit();
        sp.edit().putString(CUSTOM_TRUTH_DARES_ITEMS_MAP_KEY, GsonUtils.getJsonFromDataMap(customItemsDataMap)).commit();
        sp.edit().putString(ALL_TRUTHS_DARES_ITEMS_MAP_KEY, GsonUtils.getJsonFromDataMap(allItemsDataMap)).commit();
        if (playersQueue != null && playersQueue.size() > 0) {
            sp.edit().putString(CURRENT_PLAYERS_QUEUE, GsonUtils.toJson(playersQueue)).commit();
        }
        startActivity(new Intent(this, ChooseActionActivity.class));
        CustomIntent.customType(this, "fadein-to-fadeout");
    }

    /**
     * A stored combined map is returned unchanged, so merging and shuffling happen only when the
     * key is missing. Example: 3 default and 2 custom truths give one shuffled list of 5 truths,
     * and dares are merged the same way. Both maps must hold "truth" and "dare" lists for this
     * branch.
     */
    @NonNull
    private Map<String, LinkedList<String>> getAllItemsDataMap(Map<String, LinkedList<String>> defaultItemsDataMap, Map<String, LinkedList<String>> customItemsDataMap) {
        Map<String, LinkedList<String>> allItemsDataMap = GsonUtils.getDataMapFromJson(sp.getString(ALL_TRUTHS_DARES_ITEMS_MAP_KEY, ""));
        if (allItemsDataMap == null) {
            allItemsDataMap = GsonUtils.getDataMapFromJson(GsonUtils.getJsonFromDataMap(defaultItemsDataMap));
            LinkedList<String> allTruths = allItemsDataMap.get("truth");
            allTruths.addAll(customItemsDataMap.get("truth"));
            Collections.shuffle(allTruths);
            LinkedList<String> allDares = allItemsDataMap.get("dare");
            allDares.addAll(customItemsDataMap.get("dare"));
            Collections.shuffle(allDares);
        }
        return allItemsDataMap;
    }

    /**
     * Stored custom items take priority. DataService supplies the starting set only when nothing
     * is saved or the stored JSON parses to null.
     */
    private Map<String, LinkedList<String>> getCustomItemsDataMap() {
        Map<String, LinkedList<String>> customActions = GsonUtils.getDataMapFromJson(sp.getString(CUSTOM_TRUTH_DARES_ITEMS_MAP_KEY, ""));
        if (customActions == null) {
            customActions = DataService.getCustomItemsDataMap(this);
        }
        return customActions;
    }

    /**
     * Uses the same fallback as the custom map: the stored default items if they parse, otherwise
     * DataService's data map.
     */
    @NonNull
    private Map<String, LinkedList<String>> getDefaultItemsDataMap() {
        Map<String, LinkedList<String>> dataMap = GsonUtils.getDataMapFromJson(sp.getString(DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY, ""));
        if (dataMap == null) {
            dataMap = DataService.getDataMap(this);
        }
        return dataMap;
    }

    /**
     * Sets the rate-prompt conditions: 2 days since install, 3 launches, and a 2-day wait after
     * the user picks "later". The check right after shows the dialog only once these conditions
     * are met.
     */
    private void initRateUsDialog() {
        AppRate.with(this)
                .setInstallDays(2)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Runs on every return to the menu, not only on creation, so the activity is registered and
     * server app info is requested each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LanmeBexAdNetworkService.registerActiveActivity(this, MainActivity.class.getName());
        ServerAppInfoService.getInstance(this).getServerAppInfo();
    }
}
