/*
 * Feeds the details screen's gallery from a list of bitmaps it holds by reference, building one
 * resizable ImageView per position on each request.
 */
package com.rentebex.torrenttracker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Gallery adapter of the details screen: one ImageView per downloaded picture.
 */
public class PictureAdapter extends BaseAdapter {
    private Context context;
    private List<Bitmap> bitmaps;

    public PictureAdapter(Context ctx, List<Bitmap> bitmaps) {
        context = ctx;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a fresh view.
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmaps.get(position));
        // Lets the view resize to keep the bitmap's aspect ratio inside the gallery.
        imageView.setAdjustViewBounds(true);
        return imageView;
    }
}
