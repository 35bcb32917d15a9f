package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * A class of a followed item (get history classes), handed to HistoryListActivity as the "list"
 * extra. className = name, infoItemId = itemId.
 */
public class CategoryItem implements Serializable {

    private int classId;
    private String className;
    private int infoItemId;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getItemId() {
        return infoItemId;
    }

    public void setInfoItemId(int infoItemId) {
        this.infoItemId = infoItemId;
    }
}
