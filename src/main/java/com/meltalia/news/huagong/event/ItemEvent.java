/*
 * Pairs a Product2 item with a selected flag; both fields are public and mutable.
 */
package com.meltalia.news.huagong.event;

import com.meltalia.news.huagong.model.Product2;

public class ItemEvent {

   public Product2 item;

    public boolean selected;

    public ItemEvent(Product2 item,boolean selected){
        this.item = item;
        this.selected = selected;
    }
}
