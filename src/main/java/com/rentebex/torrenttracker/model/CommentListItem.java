package com.rentebex.torrenttracker.model;

/**
 * One comment on a torrent and who wrote it.
 */
public class CommentListItem {

    private String comment;
    private String commenter;

    public CommentListItem(String comment, String commenter) {
        this.comment = comment;
        this.commenter = commenter;
    }

    public String getComment() {
        return comment;
    }

    public String getCommenter() {
        return commenter;
    }
}
