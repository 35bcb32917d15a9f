package com.meltalia.news.huagong.event;

public class ClearDataEventTag extends ClearDataEventTagAlt { // the same event under its other name: the news tab takes ClearDataEventTagAlt
    private static final String TAG = "ClearDataEvent";//标识

}
