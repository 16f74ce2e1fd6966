/*
 * Lists the user's custom truth and dare cards and adds new ones. onCreate applies the saved
 * locale, caches the views and draws the stored list, showing an empty-state image and text when
 * there is none. Tapping the custom section opens a dialog with a type spinner and a description
 * field capped at MAX_ACTIVITY_LENGTH characters. Saving a card writes it to the displayed list
 * under "activitiesKey", appends it to the "activitiesToSave" list passed to ActivitiesDao, and
 * adds its text to the truth or dare list of "customTruthsAndDaresItemsMap", which
 * ChooseActionActivity reads.
 */
package com.lanmebex.partyinbed.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.adapters.CustomListActivitiesAdapter;
import com.lanmebex.partyinbed.models.CustomActivityData;
import com.lanmebex.partyinbed.services.ActivitiesDao;
import com.lanmebex.partyinbed.services.DataService;
import com.lanmebex.partyinbed.services.GsonUtils;
import com.lanmebex.partyinbed.services.LanguageService;
import com.lanmebex.partyinbed.utils.AnimationBackgroundUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CustomActionActivity extends Activity {

    /**
     * Preference key for the JSON list of custom cards shown on this screen, in the order they
     * were added.
     */
    public static final String LOCAL_CUSTOM_ACTIVITIES_KEY = "activitiesKey";
    /**
     * Character limit shown by the counter and enforced by the text watcher.
     */
    private static final int MAX_ACTIVITY_LENGTH = 100;

    /**
     * Reassigned each time the add dialog opens.
     */
    private Spinner activityTypeSpinner;

    private ListView listView;

    private View customSection;

    private ImageView noActivitiesImage;

    private TextView noActivityText;

    private SharedPreferences sp;//shared preferences

    private LanguageService languageService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Opened before the locale is configured, because LanguageService takes these preferences.
        sp = getSharedPreferences("userPrefs", Context.MODE_PRIVATE);

        configureLocaleForActivity();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_action);

        AnimationBackgroundUtils.configureAnimation(findViewById(R.id.activity_layout));

        noActivitiesImage = findViewById(R.id.noActivityImage);
        noActivityText = findViewById(R.id.noActivityText);

        // Hidden until drawActivitiesIfPresent knows whether there are cards.
        noActivitiesImage.setVisibility(View.GONE);
        noActivityText.setVisibility(View.GONE);

        customSection = findViewById(R.id.customSection);

        listView = findViewById(R.id.listViewCustomActivities);

        drawActivitiesIfPresent();

        customSection.setOnClickListener(v -> onAddCustomItem(v));
    }

    private void configureLocaleForActivity() {
        languageService = new LanguageService(this, sp);
        languageService.setSavedLocale();
    }

    private void drawActivitiesIfPresent() {
        // draw elements in reversed order (the last index element should be the first visually)
        List<CustomActivityData> dataList = getCustomActivities();
        // The list is read fresh from preferences on each call, so reversing it never changes the
        // stored order; cards added as A, B, C are shown C, B, A.
        if ((dataList != null) && (dataList.size() > 0)) {
            Collections.reverse(dataList);
            CustomListActivitiesAdapter adapter = new CustomListActivitiesAdapter(this,
                    R.layout.custom_activity_single_item, dataList);
            listView.setAdapter(adapter);
            noActivitiesImage.setVisibility(View.GONE);
            noActivityText.setVisibility(View.GONE);
        } else {
            showNoActivitiesMessage();
        }

    }

    /**
     * Builds a new dialog on every tap, with a spinner filled from the localized activity_types
     * array, a live character counter and a save button.
     */
    private void onAddCustomItem(View view) {

        final TextView counterText;
        final EditText activityDescriptionText;

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_for_custom);

        TextView title = dialog.findViewById(R.id.dialogLabel);
        title.setText(getString(R.string.add_custom_title));

        activityTypeSpinner = dialog.findViewById(R.id.activityTypeSpinner);

        String[] localizedSpinnerTypes = getResources().getStringArray(R.array.activity_types);
        ArrayAdapter<String> spinnerArrayAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, localizedSpinnerTypes) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        Typeface font = ResourcesCompat.getFont(CustomActionActivity.this, R.font.newfont2);
                        TextView selectedItemText = (TextView) view;
                        selectedItemText.setTypeface(font);
                        selectedItemText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        return view;
                    }

                    @Override
                    public View getDropDownView(
                            int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        Typeface font = ResourcesCompat.getFont(CustomActionActivity.this, R.font.newfont2);
                        TextView selectedItemText = (TextView) view;
                        selectedItemText.setTypeface(font);
                        selectedItemText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        view.setBackgroundColor(getResources().getColor(R.color.backGroundColor));
                        return view;
                    }
                };
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        activityTypeSpinner.setAdapter(spinnerArrayAdapter);

        activityDescriptionText = dialog.findViewById(R.id.descriptionText);

        counterText = dialog.findViewById(R.id.charactersCounter);
        // The counter starts at "0/" plus the limit, because the field starts empty.
        counterText.setText("0/" + MAX_ACTIVITY_LENGTH);

        activityDescriptionText.addTextChangedListener(configureTextWatcher(counterText));

        Button saveButton = dialog.findViewById(R.id.saveForecastButton);

        saveButton.setOnClickListener(v -> onSaveCustomActivityClicked(activityDescriptionText, activityTypeSpinner, dialog));
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Empty text only closes the dialog, while whitespace-only text counts as non-empty. Otherwise
     * the steps run in order: store the card, close the dialog, redraw so the new card appears
     * first, queue it for the database, then add it to the card map.
     */
    private void onSaveCustomActivityClicked(EditText activityDescriptionText, Spinner activityTypeSpinner, Dialog dialog) {
        if (activityDescriptionText.getText().toString().length() == 0) {
            dialog.dismiss();
        } else {
            CustomActivityData customAct = updateLocalCustomActivities(activityDescriptionText, activityTypeSpinner);
            dialog.dismiss();

            drawActivitiesIfPresent();

            processActivitiesSaving(customAct);

            processUpdatingOfCurrentCustomItemsDataMap(customAct);
        }
    }

    /**
     * A null list means nothing is stored yet, and a new list is started. The card's type is the
     * selected spinner label upper-cased, and the full list is written back under
     * LOCAL_CUSTOM_ACTIVITIES_KEY.
     */
    @NonNull
    private CustomActivityData updateLocalCustomActivities(EditText activityDescriptionText, Spinner activityTypeSpinner) {
        List<CustomActivityData> dataList =
                GsonUtils.getActivitiesListFromJson(sp.getString(LOCAL_CUSTOM_ACTIVITIES_KEY, ""));

        if (dataList == null) //e.g. first record
            dataList =
                    new ArrayList<>();

        CustomActivityData customAct =
                new CustomActivityData(activityDescriptionText.getText().toString(), activityTypeSpinner.getSelectedItem().toString().toUpperCase());

        dataList.add(customAct);

        sp.edit().putString(LOCAL_CUSTOM_ACTIVITIES_KEY, GsonUtils.getJsonFromActivities(dataList)).commit();
        return customAct;
    }

    /**
     * The card goes to the TRUTH list when the localized truth labels contain its type, and any
     * other type goes to DARE. The list is shuffled after adding, and the updated map is stored
     * again. The stored map must already hold the chosen key, because the list is read from it and
     * added to directly.
     */
    private void processUpdatingOfCurrentCustomItemsDataMap(CustomActivityData customAct) {
        String prevMap = sp.getString("customTruthsAndDaresItemsMap", "");
        Map<String, LinkedList<String>> prevMapObj =
                GsonUtils.getDataMapFromJson(prevMap);

        if (DataService.getLocalizedTruths(this).contains(customAct.getType().toUpperCase())) {
            LinkedList<String> truthItems = prevMapObj.get(ChooseActionActivity.TRUTH);
            truthItems.add(customAct.getDescription());
            Collections.shuffle(truthItems);
            prevMapObj.put(ChooseActionActivity.TRUTH, truthItems);
        } else {
            LinkedList<String> dareItems = prevMapObj.get(ChooseActionActivity.DARE);
            dareItems.add(customAct.getDescription());
            Collections.shuffle(dareItems);
            prevMapObj.put(ChooseActionActivity.DARE, dareItems);
        }

        sp.edit().putString("customTruthsAndDaresItemsMap", GsonUtils.getJsonFromDataMap(prevMapObj)).commit();
    }

    private void processActivitiesSaving(CustomActivityData customAct) {
        // Cards waiting to be sent gather under "activitiesToSave", separate from the displayed
        // list.
        List<CustomActivityData> dataList = GsonUtils.getActivitiesListFromJson(sp.getString("activitiesToSave", ""));
        if (dataList == null) //e.g. first record
            dataList = new ArrayList<>();
        dataList.add(customAct);

        sp.edit().putString("activitiesToSave", GsonUtils.getJsonFromActivities(dataList)).commit();

        sp.edit().putBoolean("isSavingIsRequired", true).commit();

        // Reads the value committed just above, so sendActivitiesToDb is reached on every save.
        if (sp.getBoolean("isSavingIsRequired", true)) {
            ActivitiesDao.getInstance().sendActivitiesToDb(this);
        }
    }

    /**
     * Updates the counter as "n/100", turning it red once the length reaches the limit, and cuts
     * longer text to the limit.
     */
    private TextWatcher configureTextWatcher(final TextView counterText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counterText.setText(s.length() + "/" + MAX_ACTIVITY_LENGTH);

                if (s.length() >= MAX_ACTIVITY_LENGTH) {
                    counterText.setTextColor(getResources().getColor(R.color.red));
                } else {
                    counterText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();

                // Text longer than MAX_ACTIVITY_LENGTH characters is cut to MAX_ACTIVITY_LENGTH.
                // Calling replace inside afterTextChanged triggers the watcher again with the
                // shorter text.
                if (input.length() > MAX_ACTIVITY_LENGTH) {
                    s.replace(0, input.length(), input.substring(0, MAX_ACTIVITY_LENGTH));
                    counterText.setText(MAX_ACTIVITY_LENGTH + "/" + MAX_ACTIVITY_LENGTH);
                    counterText.setTextColor(getResources().getColor(R.color.red));
                }
            }
        };
    }

    /**
     * Shows the empty-state image and text; nothing here hides them again.
     */
    public void showNoActivitiesMessage() {
        noActivitiesImage.setVisibility(View.VISIBLE);
        noActivityText.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the stored JSON list; callers treat a null result as having no cards.
     */
    private List<CustomActivityData> getCustomActivities() {
        return GsonUtils.getActivitiesListFromJson(sp.getString(LOCAL_CUSTOM_ACTIVITIES_KEY, ""));
    }


}
