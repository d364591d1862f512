package com.rentebex.torrenttracker.exceptions;

/**
 * Exceptions thrown when loading of the Torrent completely failed
 */
public class TorrentLoadException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public TorrentLoadException(String detailMessage) {
        super(detailMessage);
    }

    public TorrentLoadException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
