/*
 * Fieldless event class; an instance carries nothing beyond its type.
 */
package com.meltalia.news.huagong.event;

public class RefreshPermissionEvent {
}
