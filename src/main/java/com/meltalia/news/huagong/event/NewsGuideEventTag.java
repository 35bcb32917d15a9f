/*
 * Marker type holding only a private TAG string; instances carry no data.
 */
package com.meltalia.news.huagong.event;

public class NewsGuideEventTag {
    private static final String TAG = "NewsGuideEvent";

}
