/*
 * Answers whether the device has a connected active network, through one shared instance per
 * process.
 */
package com.lanmebex.partyinbed.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkService {
    private static NetworkService instance;
    private Context context;

    private NetworkService(Context context) {
        // Keeps the application context, so the shared instance does not hold on to the activity
        // that first asked for it.
        this.context = context.getApplicationContext();
    }

    public static NetworkService getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkService(context);
        }
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
