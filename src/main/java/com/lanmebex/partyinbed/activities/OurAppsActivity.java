/*
 * Lists apps in a ListView, loading them through DownloadAppInfoService when the device is online
 * and using the default list when it is offline. The service gets this activity and the progress
 * bar, and onGetAppsCallBack is the one place where the adapter is set; the offline path calls it
 * directly. A null or empty result also falls back to the default list, so a failed or empty load
 * still shows the default apps.
 */
package com.lanmebex.partyinbed.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.adapters.OurAppsListAdapter;
import com.lanmebex.partyinbed.models.AppInfoData;
import com.lanmebex.partyinbed.services.DownloadAppInfoService;
import com.lanmebex.partyinbed.services.NetworkService;
import com.lanmebex.partyinbed.utils.AnimationBackgroundUtils;

import java.util.List;

public class OurAppsActivity extends Activity {

    private ListView listView;
    private DownloadAppInfoService downloadAppInfoService;
    private NetworkService networkService;
    private View pBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_apps);
        AnimationBackgroundUtils.configureAnimation(findViewById(R.id.activity_layout));

        pBar = findViewById(R.id.pBar);
        // Brought to the front so it draws over the list, and kept hidden at the start.
        pBar.bringToFront();
        pBar.setVisibility(View.GONE);
        listView = findViewById(R.id.listViewApps);
        downloadAppInfoService = new DownloadAppInfoService(this, OurAppsActivity.this, pBar);

        networkService = NetworkService.getInstance(OurAppsActivity.this);
        if (networkService.isOnline()) {
            downloadAppInfoService.getAppsInfo();
        } else {
            onGetAppsCallBack(downloadAppInfoService.getDefaultAppsList(this));
        }
    }

    /**
     * Builds a fresh adapter on every call, replacing whatever the list showed before.
     */
    public void onGetAppsCallBack(List<AppInfoData> apps) {
        if (apps != null && apps.size() > 0) {
            OurAppsListAdapter adapter = new OurAppsListAdapter(this, R.layout.app_single_item, apps);
            listView.setAdapter(adapter);
        } else {
            OurAppsListAdapter adapter = new OurAppsListAdapter(this, R.layout.app_single_item, downloadAppInfoService.getDefaultAppsList(this));
            listView.setAdapter(adapter);
        }
    }
}
