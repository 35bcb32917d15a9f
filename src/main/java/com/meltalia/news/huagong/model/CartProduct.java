/*
 * Serializable holder for one cart product. Every value except the integer product id is kept as a
 * String, and there is no logic beyond getting and setting.
 */
package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * A product in the shopping cart (trial or formal list). selected = checked ("true" when
 * chosen), pid = productId, productName = name, avePrice = averagePrice.
 */
public class CartProduct implements Serializable {

    /**
     * Held as raw text, not a boolean. getChecked returns it exactly as stored, so callers must
     * compare the string themselves.
     */
    private String selected;
    private int pid;
    private String productName;
    /**
     * Held as text; nothing in this class parses or formats it.
     */
    private String price;
    private String avePrice;

    public String getChecked() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public int getProductId() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAveragePrice() {
        return avePrice;
    }

    public void setAvePrice(String avePrice) {
        this.avePrice = avePrice;
    }
}
