/*
 * Holds two strings, first and second, set together by the constructor. Each can then be read or
 * replaced on its own through its getter and setter, and null values are stored as given.
 */
package com.meltalia.news.huagong.event;

public class StringPair {

    private String first;
    private String second;


    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public StringPair(String first,String second){
        this.first= first;
        this.second = second;
    }
}
