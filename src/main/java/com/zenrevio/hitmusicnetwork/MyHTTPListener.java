/*
 * Listener of every Webservice request. Both callbacks run on OkHttp's worker thread; subclasses
 * override the ones they need and call super, which logs the outcome.
 */
package com.zenrevio.hitmusicnetwork;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class MyHTTPListener {

    public void onError(Call call, IOException e) {
        Konstants.DevLog("HTTP_ERROR", call.request().url() + " " + e.getMessage());
    }

    public void onResponse(Call call, Response response, String responseData) {
        Konstants.DevLog("HTTP_RESPONSE", call.request().url() + " " + responseData);
    }
}
