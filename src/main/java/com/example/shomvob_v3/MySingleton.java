/*
 * Holds one Volley RequestQueue for the whole process, created lazily on the application context
 * and built on OkHttpStack. OkHttpStack turns each Volley request into an OkHttp call: it copies
 * the headers, body and timeout, runs the call synchronously on Volley's network thread, and
 * returns the status, headers and fully read body for Volley to parse.
 */
package com.example.shomvob_v3;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's one Volley request queue. Requests go out through OkHttp, which also sends PATCH
 * (HttpURLConnection of a plain JVM refuses that method).
 */
public class MySingleton {
    private static MySingleton instance;
    private RequestQueue requestQueue;
    private Context context;

    private MySingleton(Context context) {
        // Keeping the application context means the singleton does not hold on to the first
        // activity that asks for it.
        this.context = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so two threads cannot each create an instance; the context passed by later
     * callers is ignored.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new MySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Volley.newRequestQueue also starts the queue's dispatcher threads.
            requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    private static class OkHttpStack extends BaseHttpStack {
        private final OkHttpClient client = new OkHttpClient();

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
            // Volley's current timeout for this request is applied to connect, read and write.
            // newBuilder shares the base client's connection pool.
            long timeout = request.getTimeoutMs();
            OkHttpClient timedClient = client.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
            // Copying lets Volley's additional headers, such as cache validators, overlay the
            // request's own headers without changing its map; on a clash the additional value
            // wins.
            Map<String, String> headers = new HashMap<>(request.getHeaders());
            headers.putAll(additionalHeaders);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Entries with a null key or value are dropped, because OkHttp rejects them.
                if (header.getKey() != null && header.getValue() != null)
                    builder.addHeader(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            // A body is always built, empty when the request has none, because OkHttp requires one
            // for POST, PUT and PATCH; GET and HEAD never use it.
            RequestBody requestBody = RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body);
            switch (request.getMethod()) {
                case Request.Method.GET: builder.get(); break;
                case Request.Method.HEAD: builder.head(); break;
                // DELETE carries a body only when the request supplied one.
                case Request.Method.DELETE: builder.delete(body == null ? null : requestBody); break;
                case Request.Method.PUT: builder.put(requestBody); break;
                case Request.Method.PATCH: builder.patch(requestBody); break;
                // Any other method code, such as OPTIONS or TRACE, is sent as POST.
                default: builder.post(requestBody);
            }
            // Blocks until the server answers; a connection failure or timeout throws IOException
            // to Volley's network layer.
            Response response = timedClient.newCall(builder.build()).execute();
            List<Header> responseHeaders = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            // The body is read in full before closing, so Volley gets the bytes after the
            // connection has been released.
            byte[] data = response.body() == null ? new byte[0] : response.body().bytes();
            response.close();
            return new HttpResponse(response.code(), responseHeaders, data);
        }
    }
}
