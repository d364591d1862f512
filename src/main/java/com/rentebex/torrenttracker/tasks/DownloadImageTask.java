package com.rentebex.torrenttracker.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the picture at the URL given to execute, shows it in the ImageView and reports it
 * through the callback. A picture that can't be fetched or decoded reports onDownloadFailed.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    public interface ImageDownloadCallback {
        void onDownloadComplete(ImageView view, Bitmap bitmap);

        void onDownloadFailed();
    }

    private ImageView imageView;
    private ImageDownloadCallback callback;

    public DownloadImageTask(ImageView imageView, ImageDownloadCallback callback) {
        this.imageView = imageView;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            InputStream in = new URL(urls[0]).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("DownloadImageTask", "Failed to download " + urls[0]);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            callback.onDownloadComplete(imageView, bitmap);
        } else {
            callback.onDownloadFailed();
        }
    }
}
