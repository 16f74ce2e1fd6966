/*
 * Full-screen, portrait-locked notice screen driven by the server status saved under
 * ServerAppInfoService.SYSTEM_INFO_SP. It checks for a required update first and a pause second.
 * If neither flag is set, the layout stays as inflated.
 */
package com.lanmebex.partyinbed.servernotification;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.services.GsonUtils;
import com.lanmebex.partyinbed.services.Utils;

public class SystemNotificationActivity extends Activity {
    private SystemInfoData systemInfoData;
    private TextView infoMessage;
    private Button actionButton;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sp = getSharedPreferences("userPrefs", MODE_PRIVATE);

        setContentView(R.layout.activity_system_notification);
        infoMessage = findViewById(R.id.infoMessage);
        actionButton = findViewById(R.id.actionButton);
        systemInfoData = GsonUtils.getSystemInfoDataFromJson(sp.getString(ServerAppInfoService.SYSTEM_INFO_SP, ""));
        // The update check runs first, so a reply with both flags at 1 shows the store button
        // instead of the pause text.
        if(systemInfoData != null && systemInfoData.getIsUpdateIsRequired() == 1){
            configureViewForUpdateRequired();
        } else if(systemInfoData != null && systemInfoData.getIsApplicationInPauseMode() == 1){
            configureViewForTechService();
        }

    }

    private void configureViewForTechService(){
        // A pause offers no action, so the button is removed from the layout. A null or blank
        // server message falls back to the bundled text.
        actionButton.setVisibility(View.GONE);
        if(systemInfoData.getInfoMessage() != null && !systemInfoData.getInfoMessage().isEmpty()){
            infoMessage.setText(systemInfoData.getInfoMessage());
        } else {
            infoMessage.setText(getString(R.string.service_in_progress_message));
        }
    }

    private void configureViewForUpdateRequired(){
        infoMessage.setText(getString(R.string.update_required_message));
        actionButton.setText(getString(R.string.update_button_text));
        actionButton.setOnClickListener( v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.lanmebex.partyinhouse"));
            Utils.openStorePage(this, intent);
        });
    }

    @Override
    public void onBackPressed(){
        // finishAffinity closes this activity and those below it with the same affinity, so back
        // exits instead of returning to the app.
        finishAffinity();
    }
}
