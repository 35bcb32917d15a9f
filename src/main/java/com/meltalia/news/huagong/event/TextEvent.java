/*
 * Wraps a text string set at construction; getText reads it and setText replaces it.
 */
package com.meltalia.news.huagong.event;

public class TextEvent {
    String text;

    public TextEvent(String text){
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
