/*
 * Field-less marker type whose identity alone is the message.
 */
package com.meltalia.news.huagong.event;

public class LoginRefreshEvent {
}
