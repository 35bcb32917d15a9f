package com.meltalia.news.huagong.fragments.message;

/**
 * 账款通知页（消息盒子第一页）。未付订单列表、refreshOrders() 与删除均沿用 MessageListFragment3。
 */
public class PaymentsMessageFragment extends MessageListFragment3 {
}
