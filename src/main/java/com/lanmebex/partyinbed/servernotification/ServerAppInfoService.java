/*
 * Asks the server for status flags for the installed build. When the reply says the app is paused
 * or needs an update, it hands off to SystemNotificationActivity. A single shared instance holds
 * the preferences store and the current activity. onSuccessInfoReceived saves the decoded reply
 * under SYSTEM_INFO_SP before launching the notice screen, which reads that saved JSON rather than
 * getting it through the intent.
 */
package com.lanmebex.partyinbed.servernotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmebex.partyinbed.activities.MainActivity;
import com.lanmebex.partyinbed.services.DbUtils;
import com.lanmebex.partyinbed.services.GsonUtils;
import com.lanmebex.partyinbed.utils.VolleyUtils;

public class ServerAppInfoService {
    public static final String SYSTEM_INFO_SP = "systemInfo";
    private static ServerAppInfoService instance;

    private SharedPreferences sp;
    private Activity context;
    private ToastNotifierService toastNotifierService;

    private ServerAppInfoService(){}

    private ServerAppInfoService(Activity activity){
        this.context = activity;
        toastNotifierService = new ToastNotifierService(activity.getApplicationContext());
        sp = activity.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
    }

    public static ServerAppInfoService getInstance(Activity activity){
        if(instance == null) {
            instance = new ServerAppInfoService(activity);
        }
        // The context is rebound to the latest caller on every call, so the callbacks start and
        // finish that activity. The preferences and toast service stay tied to the first activity.
        instance.context = activity;
        return instance;
    }

    public void getServerAppInfo(){
        RequestQueue queue = VolleyUtils.getRequestQueue(context);
        // If the package lookup fails, these defaults remain and the request goes out with version
        // code 0.
        long versionCode = 0;
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version code and a fixed package id fill the two placeholders of the URL template,
        // in that order.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                String.format(DbUtils.GET_SYSTEM_APP_INFO, String.valueOf(versionCode), "com.lanmebex.partyinhouse"),
                this::onSuccessInfoReceived, this::onError);
        VolleyUtils.sendRequest(stringRequest, queue, context);
    }

    private void onSuccessInfoReceived(String response){
        SystemInfoData systemInfoData = null;
        // Empty bodies and the literal text null are skipped. Any previously saved info stays
        // untouched and no screen switch happens.
        if(response != null && !response.isEmpty() && !response.equals("null")){
            systemInfoData = GsonUtils.getSystemInfoDataFromJson(response);
            // commit writes synchronously, so the JSON is already saved when the notice activity
            // reads it in onCreate.
            sp.edit().putString(SYSTEM_INFO_SP, GsonUtils.getJsonFromSystemInfoData(systemInfoData)).commit();
        }
        if(systemInfoData != null && (systemInfoData.getIsApplicationInPauseMode() == 1 ||
                                        systemInfoData.getIsUpdateIsRequired() == 1)){
            Intent intent = new Intent(this.context, SystemNotificationActivity.class);
            // Only a MainActivity caller is replaced. Finishing it keeps back navigation from
            // landing there again.
            if(this.context instanceof MainActivity) {
                context.startActivity(intent);
                context.finish();
            }
        }
    }

    private void onError(VolleyError volleyError){

    }

}
