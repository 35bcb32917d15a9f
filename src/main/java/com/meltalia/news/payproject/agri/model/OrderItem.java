package com.meltalia.news.payproject.agri.model;

import java.io.Serializable;

/**
 * One line of a pre-order (info.items[] of the pre-pay detail): product, its type, discount text
 * and money.
 */
public class OrderItem implements Serializable {

    private String productName;
    private String productType;
    private String discount;
    private String money;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
