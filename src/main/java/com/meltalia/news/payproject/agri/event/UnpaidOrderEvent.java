/*
 * An empty type; only its class distinguishes an instance.
 */
package com.meltalia.news.payproject.agri.event;

public class UnpaidOrderEvent {
}
