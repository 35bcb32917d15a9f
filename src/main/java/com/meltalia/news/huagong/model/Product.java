package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * A product of the product service / product search lists (zx_info[].products[]).
 * pid = productId, pname = name, classStatus = status.
 */
public class Product implements Serializable {

    private int classId;
    private int siteId;
    private int pid;
    private int typeId;
    private String pname;
    /** 1, 3, 5 chosen (in cart or bought), else selectable; 4 becomes 5 once added */
    private int classStatus;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getProductId() {
        return pid;
    }

    public String getName() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public int getClassStatus() {
        return classStatus;
    }

    public void setClassStatus(int classStatus) {
        this.classStatus = classStatus;
    }

    public int getStatus() {
        return classStatus;
    }
}
