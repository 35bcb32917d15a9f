package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * One news row of the lists (column news, search, viewpoint, push, latest, collections), as parsed
 * from the server's JSON and as stored in and read back from NewsDbHelper.
 * The screens name the same value in several ways; each group below is one field:
 * newsKey = newsId; readState = readStatus = readFlag; pubTime(long) = pubTimestamp =
 * pubTimeStamp = pushTime = publishTime (seconds); pubTime(String) = pubTimeText =
 * formattedPubTime = pubDateText = formatTime (the text shown); sccid = sccId;
 * subColumnName = subColName; collectionId = collectId = oid.
 */
public class NewsItem3 implements Serializable {

    private int newsId;
    private String idString;
    private String title;
    private String content;
    private int infoType;
    private int status;
    private int readStatus;
    /** seconds */
    private long pubTimeStamp;
    private String pubTimeText;
    /** the item's class_id (its product) */
    private int classId;
    private String className;
    private String productName;
    /** the item's column */
    private int sccId;
    private int siteId;
    private String subColName;
    /** seconds */
    private long collectTime;
    private String collectionId;
    private String piid;
    private String priceObjName;
    private String model;
    private String factory;
    private String area;
    private String oClassId;

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public int getNewsKey() {
        return newsId;
    }

    public void setNewsKey(int newsKey) {
        this.newsId = newsKey;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReadState() {
        return readStatus;
    }

    public void setReadState(int readState) {
        this.readStatus = readState;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setReadFlag(int readFlag) {
        this.readStatus = readFlag;
    }

    /** publish time in seconds */
    public long getPubTime() {
        return pubTimeStamp;
    }

    public void setPubTime(long pubTime) {
        this.pubTimeStamp = pubTime;
    }

    public long getPubTimeStamp() {
        return pubTimeStamp;
    }

    public void setPubTimeStamp(long pubTimeStamp) {
        this.pubTimeStamp = pubTimeStamp;
    }

    public void setPubTimestamp(long pubTimestamp) {
        this.pubTimeStamp = pubTimestamp;
    }

    public void setPushTime(long pushTime) {
        this.pubTimeStamp = pushTime;
    }

    public long getPublishTime() {
        return pubTimeStamp;
    }

    /** publish time as shown, e.g. "yyyy-MM-dd HH:mm" */
    public String getPubTimeText() {
        return pubTimeText;
    }

    public void setPubTime(String pubTime) {
        this.pubTimeText = pubTime;
    }

    public void setPubTimeText(String pubTimeText) {
        this.pubTimeText = pubTimeText;
    }

    public void setFormattedPubTime(String formattedPubTime) {
        this.pubTimeText = formattedPubTime;
    }

    public void setPubDateText(String pubDateText) {
        this.pubTimeText = pubDateText;
    }

    public void setFormatTime(String formatTime) {
        this.pubTimeText = formatTime;
    }

    /**
     * The column the item is filed under (NewsDbHelper's class_id): its sccid where the list
     * gave one, else its class_id.
     */
    public int getClassId() {
        return sccId != 0 ? sccId : classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    /** The item's class_id (NewsDbHelper's product_id). */
    public int getProductId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getProductName() {
        return productName;
    }

    /** put as the "sccid" extra, which DetailActivity reads as a String */
    public String getSccid() {
        return String.valueOf(sccId);
    }

    public void setSccid(int sccid) {
        this.sccId = sccid;
    }

    public void setSccId(int sccId) {
        this.sccId = sccId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getSubColName() {
        return subColName;
    }

    public void setSubColumnName(String subColumnName) {
        this.subColName = subColumnName;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getCollectId() {
        return collectionId;
    }

    public String getOid() {
        return collectionId;
    }

    public void setOid(String oid) {
        this.collectionId = oid;
    }

    public String getPiid() {
        return piid;
    }

    public void setPiid(String piid) {
        this.piid = piid;
    }

    public String getPriceObjName() {
        return priceObjName;
    }

    public void setPriceObjName(String priceObjName) {
        this.priceObjName = priceObjName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getOClassId() {
        return oClassId;
    }

    public void setOClassId(String oClassId) {
        this.oClassId = oClassId;
    }
}
