package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * The product a news screen is about (extra "product"; BaseNewsActivity.currentProduct; ItemEvent).
 * The screens name the same value in several ways; each group below is one field:
 * name = className = productName; pid = productId; status = classStatus;
 * cartStatus = addedToCart = cartState; buyType = hasTried;
 * columnsLoaded = hasPriceTab = hasPriceColumn (the news tab adds the "价格库" column once the
 * product's columns are loaded).
 */
public class Product2 implements Serializable {

    private String siteId;
    private String siteName;
    private String classId;
    private String name;
    private String pid;
    private String typeId;
    private int type;
    /** 0/1 not bought, 2 waiting for payment, 3 owned */
    private int status;
    private int buyType;
    private int cartStatus;
    private boolean columnsLoaded;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassId(int classId) {
        this.classId = String.valueOf(classId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return name;
    }

    public void setClassName(String className) {
        this.name = className;
    }

    public void setProductName(String productName) {
        this.name = productName;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProductId(String productId) {
        this.pid = productId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setClassStatus(int classStatus) {
        this.status = classStatus;
    }

    public void setClassStatus(String classStatus) {
        this.status = Integer.parseInt(classStatus);
    }

    public int getBuyType() {
        return buyType;
    }

    public void setHasTried(int hasTried) {
        this.buyType = hasTried;
    }

    public int getCartStatus() {
        return cartStatus;
    }

    public void setCartStatus(int cartStatus) {
        this.cartStatus = cartStatus;
    }

    public void setAddedToCart(int addedToCart) {
        this.cartStatus = addedToCart;
    }

    public void setCartState(int cartState) {
        this.cartStatus = cartState;
    }

    public void setColumnsLoaded(boolean columnsLoaded) {
        this.columnsLoaded = columnsLoaded;
    }

    public boolean hasPriceTab() {
        return columnsLoaded;
    }

    public boolean hasPriceColumn() {
        return columnsLoaded;
    }
}
