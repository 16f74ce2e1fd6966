/*
 * Renders each custom activity as a row that shows its description and its type text as stored.
 */
package com.lanmebex.partyinbed.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.models.CustomActivityData;

import java.util.List;

public class CustomListActivitiesAdapter extends ArrayAdapter<CustomActivityData> {
    /**
     * Kept because ArrayAdapter does not expose the layout it was given, and getView needs it to
     * inflate new rows.
     */
    private int resource;

    public CustomListActivitiesAdapter(Context context, int resource, List<CustomActivityData> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as is, because both of its texts are overwritten below.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        CustomActivityData item = getItem(position);
        ((TextView) view.findViewById(R.id.activityDescription)).setText(item.getDescription());
        ((TextView) view.findViewById(R.id.activityType)).setText(item.getType());
        return view;
    }
}
