package com.meltalia.news.huagong.activity;

/**
 * 旧名字：页面基类，与 BaseNewsActivity 相同
 */
public abstract class BaseActivity extends BaseNewsActivity {
}
