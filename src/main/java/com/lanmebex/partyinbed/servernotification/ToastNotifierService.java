/*
 * Thin wrapper that shows a long-duration Toast with the given text, using the context passed at
 * construction.
 */
package com.lanmebex.partyinbed.servernotification;

import android.content.Context;
import android.widget.Toast;

public class ToastNotifierService {
    private Context context;

    public ToastNotifierService(Context context){
        this.context = context;
    }

    public void notifyUserWithMessage(String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
