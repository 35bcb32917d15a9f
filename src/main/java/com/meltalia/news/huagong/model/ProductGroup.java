package com.meltalia.news.huagong.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of products to subscribe to (FoundAndOrderActivity, ProductOrderActivity): its name
 * and its items.
 */
public class ProductGroup implements Serializable {

    private String name;
    private ArrayList<String> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }
}
