package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * A push channel of the push settings (info.push_info[]): class id, name and whether it is
 * pushed ("1") or not ("0"). isPush = status, className = name.
 */
public class PushItem implements Serializable {

    private String classId;
    private String className;
    private String isPush;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStatus() {
        return isPush;
    }

    public void setStatus(String status) {
        this.isPush = status;
    }

    public void setIsPush(String isPush) {
        this.isPush = isPush;
    }
}
