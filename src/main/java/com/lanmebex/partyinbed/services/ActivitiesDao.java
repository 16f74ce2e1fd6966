/*
 * Syncs activity records with the server over Volley, using the userPrefs store as both an
 * outgoing queue and a cache. sendActivitiesToDb posts the JSON list saved under
 * ACTIVITIES_TO_SAVE, and on success clears that list and the IS_SAVING_IS_REQUIRED flag.
 * checkForNewActivitiesAndFetch sends the local count, and a true reply triggers
 * fetchLatestActivities, whose body is cached raw under FETCHED_ACTIVITIES. The singleton's
 * context and preference fields are overwritten by each entry call and read later by callbacks, so
 * overlapping calls share them.
 */
package com.lanmebex.partyinbed.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmebex.partyinbed.utils.VolleyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActivitiesDao {
    public static final String FETCHED_ACTIVITIES = "fetchedActivitiesKey";
    public static final String IS_SAVING_IS_REQUIRED = "isSavingIsRequired";
    public static final String ACTIVITIES_TO_SAVE = "activitiesToSave";
    private static ActivitiesDao instance;
    private SharedPreferences sp;
    private Context context;

    private ActivitiesDao() {
    }

    public static ActivitiesDao getInstance() {
        if (instance == null) {
            instance = new ActivitiesDao();
        }
        return instance;
    }

    public void sendActivitiesToDb(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);

        // The list is read once here and captured by getParams. Records queued after this call are
        // not part of this request.
        final List activities = GsonUtils.getActivitiesListFromJson(sp.getString(ACTIVITIES_TO_SAVE, ""));
        RequestQueue queue = VolleyUtils.getRequestQueue(context.getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, DbUtils.SAVE_ACTIVITIES_IN_DB,
                this::onSuccessActivitiesSaved, this::onError) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body and encodes these pairs
                // as a form.
                Map<String, String> params = new HashMap<>();
                params.put("activities", GsonUtils.getJsonFromActivities(activities));
                // Sends the default locale's language code, for example en or de, along with the
                // batch.
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        // The arguments are initial timeout in milliseconds, number of retries and backoff
        // multiplier: 0, one retry, factor 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1));
        queue.add(stringRequest);
    }

    private void onSuccessActivitiesSaved(String response) {
        // Uses the context saved by sendActivitiesToDb, or by checkForNewActivitiesAndFetch if
        // that ran later. The two commits below are separate writes, not one atomic update.
        SharedPreferences sp = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(IS_SAVING_IS_REQUIRED, false).commit();
        sp.edit().putString(ACTIVITIES_TO_SAVE, "").commit();
    }

    public void fetchLatestActivities(Context context) {
        sp = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        RequestQueue queue = VolleyUtils.getRequestQueue(context.getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, DbUtils.FETCH_LATEST_ACTIVITIES,
                this::onSuccessActivitiesFetched,
                this::onError);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1));
        queue.add(stringRequest);
    }

    private void onSuccessActivitiesFetched(String response) {
        // Overwrites any earlier cache with the raw body; the response is not parsed here.
        sp.edit().putString(FETCHED_ACTIVITIES, response).commit();
    }

    private void onError(VolleyError error) {

    }


    public void checkForNewActivitiesAndFetch(Context context, int activitiesCount) {
        // The context is saved so that onSuccessNewActivitiesChecked can pass it to
        // fetchLatestActivities.
        this.context = context;
        RequestQueue queue = VolleyUtils.getRequestQueue(context.getApplicationContext());
        // The local activity count is formatted into the check URL.
        String url = String.format(DbUtils.CHECK_NEW_ACTIVITIES, activitiesCount);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                this::onSuccessNewActivitiesChecked,
                this::onError);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1));
        queue.add(stringRequest);
    }

    private void onSuccessNewActivitiesChecked(String response) {
        try {
            // Boolean.valueOf is true only for the text true in any letter case. Replies such as
            // 1, yes or an empty body count as false and start no fetch.
            Boolean isNewActivitiesPresence = Boolean.valueOf(response);
            if (isNewActivitiesPresence) {
                fetchLatestActivities(context);
            }
        } catch (NumberFormatException e) {

        }
    }
}
