/*
 * Marker type holding only a private TAG constant; it carries no data.
 */
package com.meltalia.news.huagong.event;

public class PriceGuideEventTag {
    private static final String TAG = "PriceGuideEvent";//标识

}
