/*
 * Shows the screen where the player picks truth, dare or random, and keeps two rule switches,
 * default cards and custom cards, in step with boolean flags in the "userPrefs" SharedPreferences.
 * onCreate sets the locale, inflates the layout and wires the click handlers. onResume detaches
 * the switch listeners, restores each switch from its stored flag and stored card map, and then
 * reattaches the listeners. After that, if both switches are on, it merges the custom cards into
 * the stored default deck once. The switch listeners turn the other switch on whenever one is
 * turned off, so a deck stays enabled.
 */
package com.lanmebex.partyinbed.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.services.DataService;
import com.lanmebex.partyinbed.services.GsonUtils;
import com.lanmebex.partyinbed.services.LanmeBexAdNetworkService;
import com.lanmebex.partyinbed.services.LanguageService;
import com.lanmebex.partyinbed.services.Utils;
import com.lanmebex.partyinbed.utils.AnimationBackgroundUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import maes.tech.intentanim.CustomIntent;

public class ChooseActionActivity extends Activity {

    /**
     * Line-spacing multiplier for dialog message text, 10% above normal spacing.
     */
    public final static float LINE_SPACING_MULTIPLIER = 1.1f;

    /**
     * Intent extra key that carries the chosen item type (TRUTH, DARE or RANDOM) to
     * ActionActivity.
     */
    public static final String ACTIVITY_KEY = "activityKey";

    /**
     * Preference flag that is set after the first merge of default and custom cards, so later
     * resumes skip the merge even if custom cards are added afterwards.
     */
    private static final String IS_DEFAULT_DATA_MERGED_WITH_CUSTOM_AT_LEAST_ONCE = "isDefaultDataMergedWithCustom";

    /**
     * Preference key for whether default cards are enabled; it can be true together with the
     * custom flag.
     */
    public static final String IS_ENABLED_DEFAULT_ACTIVITIES = "isEnabledDefaultActivitiesOnly";

    public static final String IS_ENABLED_CUSTOM_ACTIVITIES = "isEnabledCustomActivitiesOnly";

    /**
     * These constants serve as intent extra values, and TRUTH and DARE are also the two keys of
     * every stored card map.
     */
    public static final String RANDOM = "random";

    public static final String TRUTH = "truth";

    private SharedPreferences sp;

    public static final String DARE = "dare";

    private LanguageService languageService;

    private Switch enableDefaultRulesSwitcher;

    private Switch enableHotModeSwitcher;

    private Switch enableCustomRulesSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences must be opened first because LanguageService reads the saved language from
        // them.
        sp = getSharedPreferences("userPrefs", Context.MODE_PRIVATE);

        // Runs before super.onCreate and setContentView, so the layout is inflated after the saved
        // locale is applied.
        configureLocaleInActivity();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_action);

        AnimationBackgroundUtils.configureAnimation(findViewById(R.id.activity_layout));

        // Views must be looked up before configureComponentsBehavior and onResume dereference
        // these fields.
        initComponents();

        configureComponentsBehavior();
    }

    private View truthSection;

    private View dareSection;

    private View randomSection;

    private ImageView shareImage;

    private View customSection;

    private ImageView homeImage;

    private ImageView languageImage;

    /**
     * When the default switch is checked, the listener reads the "data" map and refills it when it
     * has no truths or no dares. It stores true only if the map has both, so with no cards the
     * switch shows checked but the flag is not written. When unchecked, it stores false and turns
     * the custom switch on.
     */
    private void configureDefaultRulesSwitcher() {

        enableDefaultRulesSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                String prevMap = sp.getString("data", "");
                Map<String, LinkedList<String>> prevMapObj = GsonUtils.getDataMapFromJson(prevMap);
                // isDataMapNotEmpty needs both lists filled, so a map with truths but no dares
                // takes this refill path.
                if (!isDataMapNotEmpty(prevMapObj)) {
                    DataService.refillDataMap(prevMapObj, DataService.getCustomTruthItems(this),
                            DataService.getCustomDareItems(this), this);
                    if (isDataMapNotEmpty(prevMapObj)) {
                        sp.edit()
                                .putBoolean(IS_ENABLED_DEFAULT_ACTIVITIES, true)
                                .commit();
                    }
                } else {
                    sp.edit()
                            .putBoolean(IS_ENABLED_DEFAULT_ACTIVITIES, true)
                            .commit();
                }
            } else {
                sp.edit()
                        .putBoolean(IS_ENABLED_DEFAULT_ACTIVITIES, false)
                        .commit();
                // setChecked fires the custom switch's listener if the state changes, so enabling
                // custom here runs its own refill check.
                checkRulesSwitcher(enableCustomRulesSwitcher, IS_ENABLED_CUSTOM_ACTIVITIES);
            }
        });
    }

    /**
     * Each section passes its type constant on to navigateToAction.
     */
    private void configureComponentsBehavior() {

        truthSection.setOnClickListener(v -> navigateToAction(TRUTH));

        dareSection.setOnClickListener(v -> {
            navigateToAction(DARE);
        });

        randomSection.setOnClickListener(v -> {
            navigateToAction(RANDOM);
        });

        customSection.setOnClickListener(v -> navigateToCustomActionView());

        homeImage.setOnClickListener(v -> onHomeClicked(v));

        shareImage.setOnClickListener(v -> Utils.onShareButtonClicked(this, Utils.getAppLink(this)));

        languageImage.setOnClickListener(v -> Utils.onLanguageButtonClicked(this, languageService));
    }

    private void initComponents() {

        truthSection = findViewById(R.id.truthSection);

        dareSection = findViewById(R.id.dareSection);

        randomSection = findViewById(R.id.randomSection);

        shareImage = findViewById(R.id.shareImage);

        languageImage = findViewById(R.id.languageImage);

        customSection = findViewById(R.id.customSection);

        homeImage = findViewById(R.id.homeImage);

        enableDefaultRulesSwitcher = findViewById(R.id.enableDefaultRulesSwitcher);

        enableCustomRulesSwitcher = findViewById(R.id.enableCustomRulesSwitcher);

        enableHotModeSwitcher = findViewById(R.id.enableHotModeSwitcher);
    }

    /**
     * When the custom switch is checked, the listener reads "customTruthsAndDaresItemsMap" and
     * refills it when empty. If it is still empty, the switch is turned back off, a message is
     * shown and the default switch is enabled. Unchecking stores false and enables the default
     * switch.
     */
    private void configureCustomRulesSwitcher() {
        enableCustomRulesSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                // get custom data from sp if it's not null, otherwise refill it and check whether it's not null
                String prevMap = sp.getString("customTruthsAndDaresItemsMap", "");
                Map<String, LinkedList<String>> prevMapObj =
                        GsonUtils.getDataMapFromJson(prevMap);
                if (!isDataMapNotEmpty(prevMapObj)) {
                    DataService.refillDataMap(prevMapObj, DataService.getCustomTruthItems(this),
                            DataService.getCustomDareItems(this), this);
                    if (isDataMapNotEmpty(prevMapObj)) {
                        sp.edit()
                                .putBoolean(IS_ENABLED_CUSTOM_ACTIVITIES, true)
                                .commit();
                    } else {
                        // setChecked(false) re-enters this listener with isChecked false, which
                        // stores false and already checks the default switch, so the call on the
                        // next step is then a no-op.
                        uncheckRulesSwitcher(enableCustomRulesSwitcher, IS_ENABLED_CUSTOM_ACTIVITIES);
                        showDialogNoCustomActivities();

                        checkRulesSwitcher(enableDefaultRulesSwitcher, IS_ENABLED_DEFAULT_ACTIVITIES);
                    }

                } else {
                    sp.edit()
                            .putBoolean(IS_ENABLED_CUSTOM_ACTIVITIES, true)
                            .commit();
                }
            } else {
                sp.edit()
                        .putBoolean(IS_ENABLED_CUSTOM_ACTIVITIES, false)
                        .commit();

                checkRulesSwitcher(enableDefaultRulesSwitcher, IS_ENABLED_DEFAULT_ACTIVITIES);
            }
        });
    }

    /**
     * Acts only on an unchecked switch, so a checked switch's listener is never re-fired and its
     * flag is not rewritten.
     */
    private void checkRulesSwitcher(Switch rulesSwitcher, String propertyToChange) {
        if (!rulesSwitcher.isChecked()) {
            changeStateOfRuleSwitcher(rulesSwitcher, true, propertyToChange);
        }
    }

    /**
     * setChecked with an unchanged value notifies no listener, but the flag is still committed.
     */
    private void uncheckRulesSwitcher(Switch rulesSwitcher, String propertyToChange) {
        changeStateOfRuleSwitcher(rulesSwitcher, false, propertyToChange);
    }


    private void configureLocaleInActivity() {
        languageService = new LanguageService(this, sp);
        languageService.setSavedLocale();
    }

    /**
     * Info dialog with a single OK button; the second button is hidden.
     */
    private void showDialogNoCustomActivities() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_pop_up);

        TextView title = dialog.findViewById(R.id.dialogLabel);
        title.setText(R.string.no_custom_activities_msg_title);

        TextView textMSG = dialog.findViewById(R.id.textContent);
        textMSG.setText(R.string.no_custom_activities_msg_title_content);
        textMSG.setLineSpacing(0.0f, LINE_SPACING_MULTIPLIER);

        TextView yesButton = dialog.findViewById(R.id.yesButton);
        yesButton.setText(R.string.ok_text);
        yesButton.setOnClickListener(v -> {
            dialog.dismiss();
        });
        TextView noButton = dialog.findViewById(R.id.noButton);
        noButton.setVisibility(View.GONE);

        Window window = dialog.getWindow();
        // A transparent window background leaves only the dialog_pop_up layout's own background
        // drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Outside touches do not close the dialog; the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * True only for a non-null map whose TRUTH and DARE lists each hold at least one item; a
     * non-null map must contain both keys for size() to be called.
     */
    private boolean isDataMapNotEmpty(Map<String, LinkedList<String>> map) {
        return map != null && map.get(TRUTH).size() > 0 && map.get(DARE).size() > 0;
    }

    /**
     * Restores the default switch from its flag and the "data" map. Flag true with a filled map
     * checks the switch. Flag true with an empty map refills it and checks the switch only if it
     * is now filled. The local copy of the flag read on entry decides every later branch, so with
     * the flag false the switch ends unchecked even after the check on the inner step.
     */
    private void setStateDefaultEnabledSwitcher() {
        boolean isEnabledDefaultActivitiesOnly = sp.getBoolean(IS_ENABLED_DEFAULT_ACTIVITIES, false);
        String prevMap = sp.getString("data", "");
        Map<String, LinkedList<String>> prevMapObj =
                GsonUtils.getDataMapFromJson(prevMap);
        if (!isEnabledDefaultActivitiesOnly) {
            uncheckRulesSwitcher(enableDefaultRulesSwitcher, IS_ENABLED_DEFAULT_ACTIVITIES);

            if (!enableCustomRulesSwitcher.isChecked() &&
                    !sp.getBoolean(IS_ENABLED_CUSTOM_ACTIVITIES, false)) {
                checkRulesSwitcher(enableDefaultRulesSwitcher, IS_ENABLED_DEFAULT_ACTIVITIES);
            }
        }

        // With the flag false this goes to the else branch, whose inner test is false too, so the
        // switch is unchecked.
        if (isEnabledDefaultActivitiesOnly && isDataMapNotEmpty(prevMapObj)) {

            checkRulesSwitcher(enableDefaultRulesSwitcher, IS_ENABLED_DEFAULT_ACTIVITIES);
        } else {
            DataService.refillDataMap(prevMapObj, DataService.getCustomTruthItems(this),
                    DataService.getCustomDareItems(this), this);
            if (isEnabledDefaultActivitiesOnly && isDataMapNotEmpty(prevMapObj)) {
                checkRulesSwitcher(enableDefaultRulesSwitcher, IS_ENABLED_DEFAULT_ACTIVITIES);
            } else {
                uncheckRulesSwitcher(enableDefaultRulesSwitcher, IS_ENABLED_DEFAULT_ACTIVITIES);
            }
        }
    }

    /**
     * commit writes synchronously, so the flag is stored before the next read of sp.
     */
    private void changeStateOfRuleSwitcher(Switch rulesSwitcher, boolean value, String nameInPreferences) {

        rulesSwitcher.setChecked(value);
        sp.edit().putBoolean(nameInPreferences, value).commit();
    }

    /**
     * Restores the custom switch; it runs after setStateDefaultEnabledSwitcher because it reads
     * the default switch state. With the flag false and the default switch on, it returns and
     * leaves the custom switch untouched. With the flag false and the default switch off, it
     * checks default and then unchecks custom through the else branch. With the flag true, the
     * custom switch is checked only when the custom map has both truths and dares, refilling it
     * first if needed.
     */
    private void setStateCustomEnabledSwitcher() {
        boolean isEnabledCustomActivitiesOnly = sp.getBoolean(IS_ENABLED_CUSTOM_ACTIVITIES, false);

        String prevMap = sp.getString("customTruthsAndDaresItemsMap", "");
        Map<String, LinkedList<String>> prevMapObj =
                GsonUtils.getDataMapFromJson(prevMap);

        if (!isEnabledCustomActivitiesOnly) {
            if (enableDefaultRulesSwitcher.isChecked()) {
                return;
            }
            checkRulesSwitcher(enableDefaultRulesSwitcher, IS_ENABLED_DEFAULT_ACTIVITIES);
        }

        if (isEnabledCustomActivitiesOnly && isDataMapNotEmpty(prevMapObj)) {

            checkRulesSwitcher(enableCustomRulesSwitcher, IS_ENABLED_CUSTOM_ACTIVITIES);
        } else {
            DataService.refillDataMap(prevMapObj, DataService.getCustomTruthItems(this),
                    DataService.getCustomDareItems(this), this);
            if (isEnabledCustomActivitiesOnly && isDataMapNotEmpty(prevMapObj)) {
                checkRulesSwitcher(enableCustomRulesSwitcher, IS_ENABLED_CUSTOM_ACTIVITIES);
            } else {
                uncheckRulesSwitcher(enableCustomRulesSwitcher, IS_ENABLED_CUSTOM_ACTIVITIES);
            }
        }
    }

    private void navigateToCustomActionView() {
        Intent customActionIntent = new Intent(this, CustomActionActivity.class);
        startActivity(customActionIntent);
        // The named fade transition is applied right after startActivity, for the activity being
        // opened.
        CustomIntent.customType(this, "fadein-to-fadeout");
    }

    private void navigateToAction(String itemType) {
        Intent actionIntent = new Intent(this, ActionActivity.class);
        actionIntent.putExtra(ACTIVITY_KEY, itemType);
        startActivity(actionIntent);
        CustomIntent.customType(this, "fadein-to-fadeout");
    }

    private void onHomeClicked(View v) {
        Intent returnIntent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the task, so MainActivity becomes its only activity and
        // Back does not return here.
        returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(returnIntent);

        CustomIntent.customType(this, "fadein-to-fadeout");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The two state setters run before the checked-change listeners are attached, so their
        // setChecked calls only sync the switch and stored flag without triggering the listener
        // logic; the listeners of an earlier resume are detached first.
        enableDefaultRulesSwitcher.setOnCheckedChangeListener(null);
        enableCustomRulesSwitcher.setOnCheckedChangeListener(null);
        setStateDefaultEnabledSwitcher();
        setStateCustomEnabledSwitcher();
        configureDefaultRulesSwitcher();
        configureCustomRulesSwitcher();

        // The hot switch is reset to off on every resume.
        configureHotModeSwitcher();

        // Must follow the state setters, because the merge decides by the switches' checked state.
        mergeDefaultAndCustomCardsIfNeeded();

        // Registers this activity with the ad network service, passing MainActivity's class name.
        LanmeBexAdNetworkService.registerActiveActivity(this, MainActivity.class.getName());
    }

    private void configureHotModeSwitcher() {
        // Reset before the listener is attached, so this setChecked cannot open the dialog.
        enableHotModeSwitcher.setChecked(false);
        enableHotModeSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                showDownloadPartyInBedDialog();
            }
        });
    }

    /**
     * Both dialog buttons set the hot switch back to off.
     */
    private void showDownloadPartyInBedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_pop_up);

        TextView title = dialog.findViewById(R.id.dialogLabel);
        title.setText(R.string.download_hot_title);

        TextView textMSG = dialog.findViewById(R.id.textContent);
        textMSG.setText(R.string.download_hot_message);
        textMSG.setLineSpacing(0.0f, LINE_SPACING_MULTIPLIER);


        TextView yesButton = dialog.findViewById(R.id.yesButton);
        yesButton.setText(R.string.download_hot_button);
        yesButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the store listing through the market scheme, or its web page when no store
            // app is installed; the switch is reset before leaving the screen.
            intent.setData(Uri.parse("market://details?id=com.lanmebex.partyinbed"));
            enableHotModeSwitcher.setChecked(false);
            Utils.openStorePage(this, intent);
        });

        TextView noButton = dialog.findViewById(R.id.noButton);
        noButton.setText(R.string.cancel_button_text);
        noButton.setOnClickListener(v -> {
            // The switch listener ignores false, so resetting here does not reopen the dialog.
            enableHotModeSwitcher.setChecked(false);
            dialog.dismiss();
        });

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Runs only when both switches are on and the merge flag is unset. It joins the custom truths
     * and dares into the "allItemsData" map, writes the result back and sets the flag.
     */
    private void mergeDefaultAndCustomCardsIfNeeded() {
        if (enableDefaultRulesSwitcher.isChecked() && enableCustomRulesSwitcher.isChecked()
                && !sp.getBoolean(IS_DEFAULT_DATA_MERGED_WITH_CUSTOM_AT_LEAST_ONCE, false)) {
            String customMap = sp.getString("customTruthsAndDaresItemsMap", "");
            Map<String, LinkedList<String>> customMapObj =
                    GsonUtils.getDataMapFromJson(customMap);

            String defaultMap = sp.getString("allItemsData", "");
            Map<String, LinkedList<String>> defaultMapObj =
                    GsonUtils.getDataMapFromJson(defaultMap);

            LinkedList<String> defaultItems = defaultMapObj.get(TRUTH);
            Set<String> defaultItemsHashed =
                    new HashSet<String>(defaultItems);
            defaultItemsHashed.addAll(customMapObj.get(TRUTH));
            LinkedList<String> mergedItems = new LinkedList<String>(defaultItemsHashed);
            Collections.shuffle(mergedItems);

            LinkedList<String> defaultDares = defaultMapObj.get(DARE);
            Set<String> defaultDaresHashed =
                    new HashSet<String>(defaultDares);
            defaultDaresHashed.addAll(customMapObj.get(DARE));
            LinkedList<String> mergedDares = new LinkedList<String>(defaultDaresHashed);
            Collections.shuffle(mergedDares);

            // Replacing the lists in defaultMapObj keeps any other keys of the stored map as read.
            defaultMapObj.put(TRUTH, mergedItems);
            defaultMapObj.put(DARE, mergedDares);

            sp.edit().putString("allItemsData", GsonUtils.getJsonFromDataMap(defaultMapObj))
                    .commit();

            // The flag is written after the merged data, so an interruption between the two
            // commits leaves the merge to run again.
            sp.edit().putBoolean(IS_DEFAULT_DATA_MERGED_WITH_CUSTOM_AT_LEAST_ONCE, true).commit();
        }
    }
}
