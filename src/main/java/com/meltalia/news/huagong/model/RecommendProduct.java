/*
 * Carries one recommended product as a serializable bean: product id, name, site id, class id and
 * class status, each with a plain getter and setter. The ids are held as ints, and any int field
 * not yet set reads as 0.
 */
package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * A product recommended with the search results (SearchAndOrderActivity).
 */
public class RecommendProduct implements Serializable {

    private int pid;
    /**
     * Holds the raw status code as received; this class does not map codes to meanings.
     */
    private int classStatus;
    private int classId;
    private String productName;
    private int siteId;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getClassStatus() {
        return classStatus;
    }

    public void setClassStatus(int classStatus) {
        this.classStatus = classStatus;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
}
