/*
 * Holds one site of the price library as a serializable bean: a site name and a list of class
 * strings. The classList, items and children accessors all read and write one field, as do name
 * and siteName, so a value set through any alias is what every other alias returns.
 */
package com.meltalia.news.huagong.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A site of the price library with its classes, each entry "class_name--class_id".
 * name = siteName, items = classList = children.
 */
public class PriceGroup implements Serializable {

    private String siteName;
    /**
     * The list reference itself is stored and returned, so changes made through one getter show in
     * all three.
     */
    private ArrayList<String> classList;

    public String getName() {
        return siteName;
    }

    public void setName(String name) {
        this.siteName = name;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public ArrayList<String> getClassList() {
        return classList;
    }

    public void setClassList(ArrayList<String> classList) {
        this.classList = classList;
    }

    public ArrayList<String> getItems() {
        return classList;
    }

    public void setItems(ArrayList<String> items) {
        this.classList = items;
    }

    public ArrayList<String> getChildren() {
        return classList;
    }

    public void setChildren(ArrayList<String> children) {
        this.classList = children;
    }
}
