package com.meltalia.news.huagong.fragments.message;

/**
 * 到期提醒页（消息盒子第二页）。列表、刷新 refresh() 与点击均沿用 MessageListFragment2。
 */
public class DeadlinesMessageFragment extends MessageListFragment2 {
}
