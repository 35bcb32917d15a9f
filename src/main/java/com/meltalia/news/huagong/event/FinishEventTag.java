/*
 * Marker type holding only a private TAG constant; it carries no data.
 */
package com.meltalia.news.huagong.event;

public class FinishEventTag {
    private static final String TAG = "FinishEvent";//标识
}
