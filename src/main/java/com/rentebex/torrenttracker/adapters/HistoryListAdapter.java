/*
 * Fills a list row for each history string by inflating the layout id passed to the constructor
 * and writing the string into its historyItemText view. Each call to getView inflates a new row
 * with no parent, so the row passed in as convertView is replaced, not filled.
 */
package com.rentebex.torrenttracker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentebex.torrenttracker.R;

import java.util.List;

public class HistoryListAdapter extends ArrayAdapter<String> {
    private int resource;
    private LayoutInflater inflater;
    private Context context;

    public HistoryListAdapter(Context ctx, int resourceId, List<String> objects) {
        super(ctx, resourceId, objects);
        resource = resourceId;
        inflater = LayoutInflater.from(ctx);
        context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with a null parent means the layout's root parameters are not resolved against
        // the list.
        convertView = inflater.inflate(resource, null);
        String historyText = getItem(position);

        TextView titleView = (TextView) convertView.findViewById(R.id.historyItemText);
        titleView.setText(historyText);

        return convertView;
    }
}
