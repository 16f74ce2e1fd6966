/*
 * Shows app entries with an icon, a title and a description, and opens an app's store page when
 * its row is tapped. The icon is loaded from a URL through Picasso when one is present, and comes
 * from a bundled resource otherwise.
 */
package com.lanmebex.partyinbed.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.models.AppInfoData;
import com.lanmebex.partyinbed.services.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OurAppsListAdapter extends ArrayAdapter<AppInfoData> {
    private Activity activity;
    private int resource;

    public OurAppsListAdapter(Activity activity, int resource, List<AppInfoData> items) {
        super(activity, resource, items);
        this.activity = activity;
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        AppInfoData app = getItem(position);
        ImageView icon = view.findViewById(R.id.appIcon);
        // Null and empty URLs both fall back to the resource, so entries with no URL still get an
        // icon.
        if (app.getImageUrl() != null && !app.getImageUrl().isEmpty()) {
            Picasso.get().load(app.getImageUrl()).into(icon);
        } else {
            // This branch also replaces any image a recycled row was showing.
            icon.setImageResource(app.getImageResourceId());
        }
        ((TextView) view.findViewById(R.id.appTitle)).setText(app.getTitle());
        ((TextView) view.findViewById(R.id.appDescription)).setText(app.getDescription());
        view.setOnClickListener(v -> Utils.openStorePage(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + app.getAppPackage()))));
        return view;
    }
}
