package com.bellatix.sdk.helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Downloads the first of several URLs that answers; the next URL is the fallback of the one
 * before. The callback gets the body, or the last error, on the main thread.
 */
public class IgnitionDownloadManager {

    public static class Response {
        public String err;
        public String body;
    }

    public interface Callback {
        void onDone(Response response);
    }

    public void downloadFromPaths(String[] urls, Context context, Callback callback) {
        download(urls, 0, Volley.newRequestQueue(context), callback);
    }

    private void download(String[] urls, int index, RequestQueue queue, Callback callback) {
        queue.add(new StringRequest(Request.Method.POST, urls[index], body -> {
            Response response = new Response();
            response.body = body;
            callback.onDone(response);
        }, error -> {
            if (index + 1 < urls.length) {
                download(urls, index + 1, queue, callback);
            } else {
                Response response = new Response();
                response.err = String.valueOf(error);
                callback.onDone(response);
            }
        }));
    }
}
