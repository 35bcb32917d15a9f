/*
 * Carries one public, mutable message string set by the constructor.
 */
package com.meltalia.news.huagong.event;

public class MessageEvent {
    public String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
