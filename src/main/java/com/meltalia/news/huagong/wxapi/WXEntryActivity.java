/*
 * An activity that adds no members and inherits all behavior from a_2.
 */
package com.meltalia.news.huagong.wxapi;

import com.umeng.socialize.k.b.a_2;

public class WXEntryActivity extends a_2 {

}
