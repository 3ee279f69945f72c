/*
 * Stand-in for the Facebook SDK's graph request (no Facebook servers here): there is no graph
 * server to ask, so every request fails, and its callback gets a response with an error on the
 * main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters = new Bundle();
    private Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * This stub returns nothing, unlike the SDK, which returns the GraphRequestAsyncTask that runs
     * the request.
     */
    public void executeAsync() {
        Log.i(FacebookSdk.TAG, "graph " + graphPath + " " + parameters + " fails: no graph server here"
                + (accessToken == null ? ", no access token" : ""));
        final GraphResponse response = new GraphResponse(null,
                new FacebookRequestError("no graph server for " + graphPath));
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCompleted(response);
                }
            });
        }
    }
}
