/*
 * Wraps Volley calls to the REST server behind five listener interfaces, one for each shape of
 * answer. Each JSON method builds an ApiRequest from an HTTP method, an optional JSON body and a
 * kind that says how the answer body is parsed, then queues it through send. The untyped result is
 * cast back to the type the listener expects. postFormRequest instead sends form fields through a
 * StringRequest and parses the text itself. Every call goes through the MySingleton queue, so the
 * Context given here only serves to reach that queue.
 */
package com.example.shomvob_v3;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley calls against the REST server. A 2xx answer with an empty body counts as success (an empty
 * object or array reaches the listener); any other status reaches onError.
 */
public class ApiCall {

    /**
     * Used only to reach the shared request queue; MySingleton keeps its own application context,
     * not this one.
     */
    private Context context;

    public ApiCall(Context context) {
        this.context = context;
    }

    public interface GetListener {
        void onResponse(JSONArray response);

        void onError(VolleyError error);
    }

    public interface PostListener {
        void onResponse(JSONObject response);

        void onError(VolleyError error);
    }

    public interface PostListener2 {
        void onResponse(JSONArray response);

        void onError(VolleyError error);
    }

    public interface UpdateListener {
        void onResponse();

        void onError(VolleyError error);
    }

    public interface DeleteListener {
        void onResponse();

        void onError(VolleyError error);
    }

    /**
     * GET whose answer is parsed as an array, which makes the cast in the callback match; an empty
     * body arrives as an empty JSONArray.
     */
    public void getRequest(final GetListener listener, Map headers, String url) {
        send(new ApiRequest(Request.Method.GET, url, null, headers, ApiRequest.ARRAY, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                listener.onResponse((JSONArray) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }));
    }

    /**
     * The map is serialised into a JSON object body. Because the kind is OBJECT, an array answer
     * is reduced as ApiRequest describes.
     */
    public void postRequest(final PostListener listener, Map headers, Map body, String url) {
        send(new ApiRequest(Request.Method.POST, url, new JSONObject(body).toString(), headers, ApiRequest.OBJECT, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                listener.onResponse((JSONObject) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }));
    }

    /**
     * Sends a JSON array body and parses the answer as an array, so both sides of the call are
     * lists.
     */
    public void postRequest2(final PostListener2 listener, Map headers, JSONArray body, String url) {
        send(new ApiRequest(Request.Method.POST, url, body.toString(), headers, ApiRequest.ARRAY, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                listener.onResponse((JSONArray) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }));
    }

    /**
     * PATCH with kind NONE: the answer body is never parsed and the listener only learns that the
     * status was a success.
     */
    public void updateRequest(final UpdateListener listener, Map headers, Map body, String url) {
        send(new ApiRequest(Request.Method.PATCH, url, new JSONObject(body).toString(), headers, ApiRequest.NONE, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                listener.onResponse();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }));
    }

    /**
     * DELETE with no request body; like updateRequest, the answer body is ignored.
     */
    public void deleteRequest(final DeleteListener listener, Map headers, String url) {
        send(new ApiRequest(Request.Method.DELETE, url, null, headers, ApiRequest.NONE, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                listener.onResponse();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }));
    }

    /**
     * POST of form fields (application/x-www-form-urlencoded) answered with a JSON object, as the
     * CV generator takes them.
     */
    public void postFormRequest(final PostListener listener, final Map headers, final Map params, String url) {
        // StringRequest builds the url-encoded body from getParams. A blank answer becomes an
        // empty object, and text that is not valid JSON is passed to onError as a ParseError
        // rather than thrown.
        MySingleton.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    listener.onResponse(response.trim().isEmpty() ? new JSONObject() : new JSONObject(response));
                } catch (JSONException e) {
                    listener.onError(new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // OkHttpStack copies this map into a new HashMap, which fails on null, so a
                // missing header map becomes an empty one.
                return headers == null ? new HashMap<String, String>() : headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    private void send(ApiRequest request) {
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * A JSON request whose answer may be empty: NONE ignores the body, OBJECT and ARRAY parse it
     * (an empty body gives an empty object or array).
     */
    private static class ApiRequest extends JsonRequest<Object> {
        /**
         * NONE leaves the parsed result null, so PATCH and DELETE callers never receive a body.
         */
        static final int NONE = 0, OBJECT = 1, ARRAY = 2;
        private final Map headers;
        private final int kind;

        ApiRequest(int method, String url, String body, Map headers, int kind, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
            // JsonRequest sends the string as a UTF-8 application/json body; a null string means
            // no body at all.
            super(method, url, body, listener, errorListener);
            this.headers = headers;
            this.kind = kind;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Same null guard as the form request, for the same copy in OkHttpStack.
            return headers == null ? new HashMap<String, String>() : headers;
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header and falls back to UTF-8. Trimming
                // lets a body of only whitespace count as empty.
                String text = response.data == null ? "" : new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")).trim();
                Object result = null;
                if (kind == ARRAY) {
                    result = text.isEmpty() ? new JSONArray() : new JSONArray(text);
                } else if (kind == OBJECT) {
                    // An empty body gives {}, and anything else must parse as an object. An array
                    // answer yields its first object: for example [{"id":5},{"id":6}] gives
                    // {"id":5}, and [] gives {}.
                    if (text.isEmpty()) result = new JSONObject();
                    else if (text.startsWith("[")) result = new JSONArray(text).length() > 0 ? new JSONArray(text).getJSONObject(0) : new JSONObject();
                    else result = new JSONObject(text);
                }
                // Cache metadata comes from the response headers, as in Volley's own request
                // types.
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (JSONException | java.io.UnsupportedEncodingException e) {
                // A malformed body or an unknown charset becomes a ParseError and reaches the
                // error listener, just like a network failure.
                return Response.error(new ParseError(e));
            }
        }
    }
}
