package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * A deadline message (MessageListFragment2, DeadlineAdapter). Times are the server's seconds as text.
 */
public class MessageItem implements Serializable {

    private String newsId;
    private String title;
    private String pushTime;
    private String pubTime;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    /** the time shown in the list: when the message was pushed */
    public String getTime() {
        return pushTime;
    }
}
