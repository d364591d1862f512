package com.rentebex.torrenttracker.callbacks;

import com.rentebex.torrenttracker.model.TorrentListItem;

import java.util.List;

/**
 * Callback interface for ServerTorrentListTask
 * @see ServerTorrentListTask
 */
public interface TorrentListCallback {

    /**
     * Called when loading is complete.
     * @param torrentListItems the data
     */
    void onLoadingComplete(List<TorrentListItem> torrentListItems);

    /**
     * Called when loading failed.
     */
    void onLoadingFailed();
}
