/*
 * Applies the app language saved in shared preferences to the activity's resources and to the JVM
 * default locale, then subscribes to a push messaging topic for that language. On first use, the
 * device's current language becomes the saved choice.
 */
package com.lanmebex.partyinbed.services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanmebex.partyinbed.R;

import java.util.Locale;

public class LanguageService {
    public static final String SAVED_LANGUAGE = "savedLanguage";
    private Activity activity;
    private Configuration configuration;
    private Resources resources;
    private SharedPreferences sp;

    public LanguageService(Activity activity, SharedPreferences sp) {
        this.activity = activity;
        this.sp = sp;
        configuration = activity.getResources().getConfiguration();
        resources = activity.getResources();
    }

    public void setSavedLocale() {
        String locale = sp.getString(SAVED_LANGUAGE, "");
        // A missing entry reads back as the empty default. In that case the device language is
        // stored with a synchronous commit, so later calls reuse it.
        if (locale.isEmpty()) {
            locale = activity.getResources().getConfiguration().locale.getLanguage();
            sp.edit().putString(SAVED_LANGUAGE, locale).commit();
        }
        Context context = this.activity.getBaseContext();
        Configuration conf = context.getResources().getConfiguration();
        Locale myLocale = new Locale(locale);
        conf.locale = myLocale;
        context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
        // The title is set again after the configuration update so that it resolves in the new
        // language.
        activity.setTitle(R.string.app_name);
        // The ad service reads Locale.getDefault() both to request ads and to check each ad's
        // language, so this line also decides which ads are fetched and shown.
        Locale.setDefault(myLocale);
        // The topic is the fixed prefix plus the language code, so "es" subscribes to the topic
        // ending in "_es".
        FirebaseMessaging.getInstance().subscribeToTopic("partyinhouse-free_" + myLocale.getLanguage());
    }
}
