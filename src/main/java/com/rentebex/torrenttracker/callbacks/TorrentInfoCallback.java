package com.rentebex.torrenttracker.callbacks;

import com.rentebex.torrenttracker.model.Torrent;

/**
 * Interface to be implemented by all caller classes for ServerTorrentInfoTask
 * @see ServerTorrentInfoTask
 */
public interface TorrentInfoCallback {

    /**
     * Called when loading of the torrent data is complete
     * @param torrent the model
     */
    public void onTorrentLoadComplete(Torrent torrent);

    /**
     * Called when loading is failed.
     */
    public void onTorrentLoadFailed();
}
