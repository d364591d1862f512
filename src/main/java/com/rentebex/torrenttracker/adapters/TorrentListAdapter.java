/*
 * Fills a list row for each TorrentListItem, writing its title, seeder count, leecher count and
 * file info into the named views of the layout id given to the constructor. Each call to getView
 * inflates a new row with no parent, so the passed convertView is replaced.
 */
package com.rentebex.torrenttracker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentebex.torrenttracker.R;
import com.rentebex.torrenttracker.model.TorrentListItem;

import java.util.List;

public class TorrentListAdapter extends ArrayAdapter<TorrentListItem> {
	private int resource;
	private LayoutInflater inflater;
	private Context context;

	public TorrentListAdapter(Context ctx, int resourceId, List<TorrentListItem> objects) {
		super(ctx, resourceId, objects);
		resource = resourceId;
		inflater = LayoutInflater.from(ctx);
		context = ctx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(resource, null);

		TorrentListItem torrentListItem = getItem(position);

		TextView titleView = (TextView) convertView.findViewById(R.id.titleView);
		titleView.setText(torrentListItem.getTitle());

		TextView seedersView = (TextView) convertView.findViewById(R.id.seedersView);
		// String.valueOf is needed because these counts are numbers here, and passing a number
		// straight to setText would make Android look it up as a string resource id.
		seedersView.setText(String.valueOf(torrentListItem.getSeeders()));

		TextView leechersView = (TextView) convertView.findViewById(R.id.leechersView);
		leechersView.setText(String.valueOf(torrentListItem.getLeechers()));

		TextView uploaderView = (TextView) convertView.findViewById(R.id.uploaderView);
		// The view named uploaderView shows the item's file info text.
		uploaderView.setText(torrentListItem.getFileInfo());

		return convertView;
	}

}
