package com.bravalix.eskulu.Models;

/**
 * One shared link: the name shown in the list, its URL and its database key.
 */
public class Link {
    private String linkName;
    private String linkUrl;
    private String linkID;

    /**
     * LinkAdapter shows only the name; the URL is read through getLinkUrl.
     */
    public Link(String linkName, String linkUrl, String linkID) {
        this.linkName = linkName;
        this.linkUrl = linkUrl;
        this.linkID = linkID;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
