/*
 * Data-less marker type; its only member is a private TAG string.
 */
package com.meltalia.news.huagong.event;

public class ClearDataEventTagAlt {
    private static final String TAG = "ClearDataEvent";//标识

}
