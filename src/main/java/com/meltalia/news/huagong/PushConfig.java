/*
 * Builds the push-service permission name by appending the application id to a fixed prefix.
 */
package com.meltalia.news.huagong;

/**
 * 配置信息类
 */
public final class PushConfig {

     public static final class GetuiPermission{
         public static final String PERMISSION = "getui.permission.GetuiService." + BuildConfig.APPLICATION_ID;
     }
}
