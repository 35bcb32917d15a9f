package com.meltalia.news.payproject.agri.common;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * The pay module's JSON response handler. It shows the caller's progress when the request starts
 * and hides it when a result, a failure or the finish arrives. Each library callback is passed on
 * to its short-named form (a(...) for the results, e() for the finish), so a caller may override
 * either form.
 */
public class JsonResponseHandler extends com.e.a.a.m {

    /**
     * Implemented by the screens that show a progress indicator while a request runs.
     */
    public interface ActivityCallback {
        void showProgress();

        void hideProgress();
    }

    private ActivityCallback callback;

    public JsonResponseHandler(ActivityCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onStart() {
        if (callback != null) {
            callback.showProgress();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        a(statusCode, headers, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        a(statusCode, headers, throwable, errorResponse);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        a(statusCode, headers, throwable, errorResponse);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        a(statusCode, headers, responseString, throwable);
    }

    @Override
    public void onFinish() {
        e();
    }

    /** The JSON object reply. */
    public void a(int statusCode, Header[] headers, JSONObject response) {
        hideCallbackProgress();
    }

    /** A failure with a JSON object body. */
    public void a(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        hideCallbackProgress();
    }

    /** A failure with a JSON array body. */
    public void a(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        hideCallbackProgress();
    }

    /** A failure with a body that is not JSON. */
    public void a(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        hideCallbackProgress();
    }

    /** The request has finished, after its result or failure. */
    public void e() {
        hideCallbackProgress();
    }

    private void hideCallbackProgress() {
        if (callback != null) {
            callback.hideProgress();
        }
    }
}
