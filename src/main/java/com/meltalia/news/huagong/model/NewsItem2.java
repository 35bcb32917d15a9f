package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * A news row of the followed-items history list (HistoryListActivity, InfoItemAdapter).
 */
public class NewsItem2 implements Serializable {

    private String newsKey;
    private String title;
    private String classId;
    private String sccid;
    private String siteId;
    /** seconds */
    private long pubTime;

    public String getNewsKey() {
        return newsKey;
    }

    public void setNewsKey(String newsKey) {
        this.newsKey = newsKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setSccid(String sccid) {
        this.sccid = sccid;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    /** the time shown in the list: the publish time, in seconds */
    public long getTime() {
        return pubTime;
    }
}
