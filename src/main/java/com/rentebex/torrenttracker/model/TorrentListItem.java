package com.rentebex.torrenttracker.model;

/**
 * One row of a result list. Gson fills it from the proxy server's JSON by these field names.
 */
public class TorrentListItem {

    private String title;
    private String fileInfo;
    private String seeders;
    private String leechers;
    private String url;

    public TorrentListItem(String title, String fileInfo, String seeders, String leechers, String url) {
        this.title = title;
        this.fileInfo = fileInfo;
        this.seeders = seeders;
        this.leechers = leechers;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getFileInfo() {
        return fileInfo;
    }

    public String getSeeders() {
        return seeders;
    }

    public String getLeechers() {
        return leechers;
    }

    public String getUrl() {
        return url;
    }
}
