/*
 * Holds one lazily built Volley queue shared by every caller; addRequest and add forward to
 * addToQueue.
 */
package com.meltalia.integral.mymodule.app2.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.meltalia.news.huagong.InitApp;

/**
 * The points mall's Volley queue, made on first use. Its URLs pass through InitApp.backendUrl.
 */
public class RequestHelper {

    private static RequestQueue requestQueue;

    public static void addToQueue(Request<?> request, Context context) {
        if (requestQueue == null) {
            // Built with the application context, so the queue does not keep the first caller's
            // activity alive. The HurlStack's rewriter sends each request URL through
            // InitApp.backendUrl before connecting, and the cast selects the BaseHttpStack
            // overload of newRequestQueue.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(),
                    (BaseHttpStack) new HurlStack(InitApp::backendUrl));
        }
        requestQueue.add(request);
    }

    public static void addRequest(Request<?> request, Context context) {
        addToQueue(request, context);
    }

    public static void add(Request<?> request, Context context) {
        addToQueue(request, context);
    }
}
