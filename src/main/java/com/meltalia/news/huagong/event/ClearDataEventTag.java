package com.meltalia.news.huagong.event;

public class ClearDataEventTag {
    private static final String TAG = "ClearDataEvent";//标识

}
