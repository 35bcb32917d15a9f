/*
 * Serializable holder for one followed item. Every value is a String, and nothing in this class
 * parses or checks any of them.
 */
package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * A followed item of PushSetFragment (infoitems[]). infoItemName = name; id is the paging cursor.
 */
public class InfoItem implements Serializable {

    private String id;
    /**
     * This class has a getter but no setter for this field.
     */
    private String classId;
    /**
     * This class has a setter but no getter for this field.
     */
    private String isUsing;
    private String infoItemId;
    private String infoItemName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassId() {
        return classId;
    }

    public void setIsUsing(String isUsing) {
        this.isUsing = isUsing;
    }

    public String getInfoItemId() {
        return infoItemId;
    }

    public void setInfoItemId(String infoItemId) {
        this.infoItemId = infoItemId;
    }

    public String getName() {
        return infoItemName;
    }

    public void setInfoItemName(String infoItemName) {
        this.infoItemName = infoItemName;
    }
}
