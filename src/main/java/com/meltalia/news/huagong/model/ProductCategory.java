package com.meltalia.news.huagong.model;

import java.io.Serializable;
import java.util.List;

/**
 * A site group of the product service / product search lists, with its products.
 */
public class ProductCategory implements Serializable {

    private String siteName;
    private List<Product> products;

    public String getName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
