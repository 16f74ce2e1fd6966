/*
 * Lists the selectable languages in a dialog, with a flag and a name for each. Tapping a row saves
 * that language code under LanguageService.SAVED_LANGUAGE in "userPrefs", closes the dialog and
 * recreates the host activity so the new language takes effect.
 */
package com.lanmebex.partyinbed.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.models.LanguageData;
import com.lanmebex.partyinbed.services.LanguageService;

import java.util.List;

public class LanguagesAdapter extends ArrayAdapter<LanguageData> {
    private Activity activity;
    private int resource;
    /**
     * The dialog that hosts this list; a tap closes it before the screen is recreated.
     */
    private Dialog dialog;

    public LanguagesAdapter(Activity activity, int resource, List<LanguageData> items, Dialog dialog) {
        super(activity, resource, items);
        this.activity = activity;
        this.resource = resource;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        LanguageData language = getItem(position);
        ((ImageView) view.findViewById(R.id.languageFlag)).setImageResource(language.getImageResourceId());
        ((TextView) view.findViewById(R.id.languageName)).setText(language.getDisplayLanguage());
        // The screen is created again, so it applies the saved language while it inflates.
        view.setOnClickListener(v -> {
            // commit is synchronous, so the recreated activity reads the new code rather than the
            // old one.
            activity.getSharedPreferences("userPrefs", Context.MODE_PRIVATE).edit()
                    .putString(LanguageService.SAVED_LANGUAGE, language.getLanguageCode()).commit();
            dialog.dismiss();
            activity.recreate();
        });
        return view;
    }
}
