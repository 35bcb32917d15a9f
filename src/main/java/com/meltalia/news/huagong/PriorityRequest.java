/*
 * A Volley string request whose queue priority is HIGH by default instead of Volley's NORMAL, and
 * can be changed per request. Set it before the request is queued, since Volley orders requests as
 * they enter.
 */
package com.meltalia.news.huagong;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class PriorityRequest extends StringRequest {


    /**
     * Request优先级
     */
    private Request.Priority priority = Request.Priority.HIGH;

    /**
     * 构造函数
     */
    public PriorityRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    @Override
    public Request.Priority getPriority() {
        return priority;
    }

    /**
     * 设置请求的优先级
     */
    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }
}
