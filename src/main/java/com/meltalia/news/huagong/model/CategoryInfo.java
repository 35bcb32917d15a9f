package com.meltalia.news.huagong.model;

import java.io.Serializable;
import java.util.List;

/**
 * A news column (tab) of a product, with its sub-columns (regions).
 * id = sccId and name = sccName (NewsDbHelper stores the channel order under the scc names).
 */
public class CategoryInfo implements Serializable {

    private String id;
    private String name;
    private List<String> subColumns;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSccId() {
        return id;
    }

    public void setSccId(String sccId) {
        this.id = sccId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSccName() {
        return name;
    }

    public void setSccName(String sccName) {
        this.name = sccName;
    }

    public List<String> getSubColumns() {
        return subColumns;
    }

    public void setSubColumns(List<String> subColumns) {
        this.subColumns = subColumns;
    }
}
