/*
 * Static helpers used by activities to build this app's store link, open a store page with a web
 * fallback, share a download message through the system chooser, and show a language picker
 * dialog. The picker first applies the saved locale through LanguageService.
 */
package com.lanmebex.partyinbed.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.GridView;

import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.adapters.LanguagesAdapter;
import com.lanmebex.partyinbed.models.LanguageData;

import java.util.ArrayList;
import java.util.Arrays;

public class Utils {
    /**
     * The app link is this prefix plus the context's package name.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static String getAppLink(Context context) {
        return STORE_PAGE + context.getPackageName();
    }

    /**
     * Opens a market://details?id= intent, or the same app's web store page when no store app is
     * installed.
     */
    public static void openStorePage(Context context, Intent marketIntent) {
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // The fallback rebuilds the web page from the "id" query parameter of the intent's
            // data, so the intent must carry a data URI with that parameter.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    STORE_PAGE + marketIntent.getData().getQueryParameter("id"))));
        }
    }

    public static void onShareButtonClicked(Context context, String link) {
        // The body is the short description, the download prompt and the link, joined by single
        // spaces.
        String sBodyChoice = context.getString(R.string.short_app_description) + " " + context.getString(R.string.download_app) + " " + link;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, sBodyChoice);
        // The chooser is created on every call, so the system picker titled with share_via is
        // shown even when one app could handle the intent.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    public static void onShareButtonClicked(Context context, String link, String shortAppText) {
        // Unlike the overload above, the caller's text replaces the short description and is
        // followed by a blank line before the download prompt.
        String sBodyChoice = shortAppText + " \n\n" + context.getString(R.string.download_app) + " " + link;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, sBodyChoice);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    public static void onLanguageButtonClicked(Activity activity, LanguageService languageService) {
        // The saved locale is applied before the dialog is built, so the display names below are
        // read after the configuration update.
        languageService.setSavedLocale();
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_for_languages);
        final GridView languagesGrid = dialog.findViewById(R.id.sportsGrid);
        // Each entry pairs a language code, a flag drawable and a localized display name. The list
        // is fixed at these six languages.
        ArrayList<LanguageData> languageDataArrayList = new ArrayList<>(Arrays.asList(
                new LanguageData("en", R.drawable.uk, activity.getString(R.string.english_display_name)),
                new LanguageData("ru", R.drawable.russia, activity.getString(R.string.russian_display_name)),
                new LanguageData("es", R.drawable.spain, activity.getString(R.string.spanish_display_name)),
                new LanguageData("fr", R.drawable.france, activity.getString(R.string.french_display_name)),
                new LanguageData("de", R.drawable.germany, activity.getString(R.string.germanish_display_name)),
                new LanguageData("it", R.drawable.italy, activity.getString(R.string.italian_display_name))
        ));
        // The dialog is handed to the adapter along with the list and item layout.
        LanguagesAdapter adapter = new LanguagesAdapter(activity, R.layout.language_data_single_item, languageDataArrayList, dialog);
        languagesGrid.setAdapter(adapter);
        // A transparent window background removes the dialog's default frame, so only the layout's
        // own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
