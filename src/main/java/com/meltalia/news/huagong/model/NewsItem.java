/*
 * Serializable holder for one banner ad. Its five values are plain Strings passed in and out with
 * no logic, and this class parses or checks none of them.
 */
package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * An ad of the home tab's banners (headadv / tailadv): picture, title, link and how the link
 * opens (state).
 */
public class NewsItem implements Serializable {

    private String id;
    private String title;
    private String imageUrl;
    private String link;
    /**
     * Stored exactly as given; this class gives its values no meaning.
     */
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
