/*
 * An empty event type with no fields; only its class identifies it.
 */
package com.meltalia.integral.mymodule.app2.event;

public class ErrorLayoutClickEvent {
}
