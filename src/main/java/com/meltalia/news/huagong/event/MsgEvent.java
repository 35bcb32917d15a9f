/*
 * Carries an int count that the constructor sets and setCount can replace later; getCount returns
 * its current value.
 */
package com.meltalia.news.huagong.event;

/**
 * 消息事件
 */
public class MsgEvent {
    private static final String TAG = "MsgEvent";//标识
    private int count = 0;

    public MsgEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
