package com.meltalia.integral.mymodule.app2.bean;

import java.io.Serializable;

/**
 * One row of the points mall: a points record (IntegralDetailActivity), a gift
 * (GiftListFragment, GoodsGridAdapter) or an exchange record (ExchangeRecordActivity).
 * The screens name the same value in several ways; each group below is one field:
 * title = name = msg; id = exchangeId (the row's own id); imageUrl = imgSmall (the grid picture).
 */
public class DataHolder implements Serializable {

    private int id;
    private String title;
    private String score;
    private String type;
    private String imageUrl;
    private String imgTj;
    private String imgBig;
    private String brand;
    private String status;
    private String statusMsg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getExchangeId() {
        return id;
    }

    public void setExchangeId(int exchangeId) {
        this.id = exchangeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public void setMsg(String msg) {
        this.title = msg;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImgSmall(String imgSmall) {
        this.imageUrl = imgSmall;
    }

    public void setImgTj(String imgTj) {
        this.imgTj = imgTj;
    }

    public void setImgBig(String imgBig) {
        this.imgBig = imgBig;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }
}
