package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * One price of a product (info.prices[]): the period's name ("试用" for a trial), its price
 * and the year sent when it is bought.
 */
public class PriceItem implements Serializable {

    private String yearName;
    private String price;
    private String year;

    public PriceItem(String yearName, String price, String year) {
        this.yearName = yearName;
        this.price = price;
        this.year = year;
    }

    public String getYearName() {
        return yearName;
    }

    public String getPrice() {
        return price;
    }

    public String getYear() {
        return year;
    }
}
