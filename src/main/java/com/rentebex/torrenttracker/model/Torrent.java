/*
 * Holds one torrent's details as loaded by the app, either through the proxy or parsed from the
 * site's page, for the details screen to show. Every value is text as received, including counts
 * and size, and nothing here parses or checks them. A load that fails still yields a Torrent,
 * marked by the failed flag, rather than no object.
 */
package com.rentebex.torrenttracker.model;

import java.util.List;

/**
 * A torrent's details. Gson fills it from the proxy server's JSON by these field names.
 */
public class Torrent {

    private String title;
    private String files;
    private String size;
    /**
     * Seeders and leechers stay strings such as "812" and are shown as-is.
     */
    private String seeders;
    private String leechers;
    private String description;
    private String type;
    private String uploader;
    private String uploadedBy;
    /**
     * The main picture; RulesTest expects null for a page that has none.
     */
    private String imageURL;
    private String downloadURL;
    /**
     * Further pictures linked from the page; RulesTest expects an empty list, not null, for a page
     * without them.
     */
    private List<String> imageLinks;
    /**
     * Expected empty, not null, for a page without comments.
     */
    private List<CommentListItem> comments;
    /**
     * Set instead of throwing when the page can't be loaded; RulesTest expects it for a missing
     * page, and DetailsTest expects the screen then to show "Failed to load torrent" as the title.
     */
    private boolean failed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSeeders() {
        return seeders;
    }

    public void setSeeders(String seeders) {
        this.seeders = seeders;
    }

    public String getLeechers() {
        return leechers;
    }

    public void setLeechers(String leechers) {
        this.leechers = leechers;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public List<String> getImageLinks() {
        return imageLinks;
    }

    public void setImageLinks(List<String> imageLinks) {
        this.imageLinks = imageLinks;
    }

    public List<CommentListItem> getComments() {
        return comments;
    }

    public void setComments(List<CommentListItem> comments) {
        this.comments = comments;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
