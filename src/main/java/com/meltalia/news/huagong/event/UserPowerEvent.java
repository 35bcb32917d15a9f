/*
 * Fieldless subclass of LoginStateEvent, so each instance is also a LoginStateEvent.
 */
package com.meltalia.news.huagong.event;

public class UserPowerEvent extends LoginStateEvent {
}
