/*
 * Loads the list of related apps for the apps screen. getAppsInfo shows the progress view and
 * queues a Volley GET to the apps-info endpoint; both callbacks hide the view and hand a list to
 * ourAppsActivity.onGetAppsCallBack. A successful reply is parsed from JSON, while any request
 * error falls back to the three apps bundled as resources.
 */
package com.lanmebex.partyinbed.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.activities.OurAppsActivity;
import com.lanmebex.partyinbed.models.AppInfoData;
import com.lanmebex.partyinbed.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DownloadAppInfoService {

    private OurAppsActivity activity;
    private OurAppsActivity ourAppsActivity;
    private View pBar;

    /**
     * activity supplies the request queue, the preferences and the resources for the fallback
     * list, while ourAppsActivity only receives the result.
     */
    public DownloadAppInfoService(OurAppsActivity activity, OurAppsActivity ourAppsActivity, View pBar) {
        this.activity = activity;
        this.ourAppsActivity = ourAppsActivity;
        this.pBar = pBar;
    }

    /**
     * Each entry gets null as its first argument plus a title, description, package name and a
     * drawable id, all read from resources, so this list works offline.
     */
    public List<AppInfoData> getDefaultAppsList(Context ctx) {
        List<AppInfoData> items = new ArrayList<>();

        Resources rs = ctx.getResources();

        items.add(new AppInfoData(null,
                rs.getString(R.string.psychology_title),
                rs.getString(R.string.psychology_description),
                rs.getString(R.string.psychology_package),
                R.drawable.psychology));
        items.add(new AppInfoData(null,
                rs.getString(R.string.groot_translator_title),
                rs.getString(R.string.groot_translator_description),
                rs.getString(R.string.groot_translator_package),
                R.drawable.groot_tr));
        items.add(new AppInfoData(null,
                rs.getString(R.string.marma_title),
                rs.getString(R.string.marma_description),
                rs.getString(R.string.marma_package),
                R.drawable.marma));
        return items;
    }

    /**
     * setSavedLocale runs before the request is built, so getGetAppsInfoUrl reads the default
     * language after it. The DefaultRetryPolicy arguments are an initial timeout of 0 ms, 1 retry
     * and a backoff multiplier of 1.0.
     */
    public void getAppsInfo() {

        pBar.setVisibility(View.VISIBLE);
        // get instance of our queue.
        RequestQueue queue = VolleyUtils.getRequestQueue(activity);

        // change locale.
        SharedPreferences prefs = activity.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        LanguageService ls = new LanguageService(activity, prefs);
        ls.setSavedLocale();

        // make a call.
        StringRequest getAppsInfoRequest = new StringRequest(
                Request.Method.GET,
                getGetAppsInfoUrl(),
                this::onSuccessInfoReceived,
                this::onError);
        getAppsInfoRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0F));

        queue.add(getAppsInfoRequest);


    }


    /**
     * With a German default locale this gives
     * .../getAppsInfo.php?appPackage=com.lanmebex.partyinhouse&lang=de. The package is fixed here,
     * not taken from the context.
     */
    private String getGetAppsInfoUrl() {
        String appPackage = "com.lanmebex.partyinhouse";
        String lang = Locale.getDefault().getLanguage();
        return String.format(DbUtils.GET_APPS_INFO, appPackage, lang);
    }


    /**
     * A body that cannot be parsed reaches the activity as an empty list, not as the bundled
     * defaults.
     */
    private void onSuccessInfoReceived(String response) {
        pBar.setVisibility(View.GONE);
        ourAppsActivity.onGetAppsCallBack(GsonUtils.getListAppsDataFromJson(response));
    }

    private void onError(VolleyError volleyError) {

        pBar.setVisibility(View.GONE);

        ourAppsActivity.onGetAppsCallBack(getDefaultAppsList(activity));
    }

}
