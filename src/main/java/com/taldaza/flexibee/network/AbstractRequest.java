/*
 * Base for HTTP calls made through one shared OkHttpClient. A subclass sets the URL, headers and
 * parameters through chainable setters and then calls get, post or postJson. Each verb builds a
 * request, copies every stored header onto it and passes it to makeRequest. makeRequest either
 * blocks on the calling thread or enqueues on OkHttp's threads, depending on performSynchronous.
 * In both cases the body is turned into T by parseResponse and handed to the subclass's onCallBack
 * along with the URL and status code. Transport failures report a null object and code 0.
 */
package com.taldaza.flexibee.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest<T> {
    /**
     * Static area
     */
    private static final OkHttpClient mHttpClient = new OkHttpClient();
    /**
     * The base URL comes from the flexibee.api system property, falling back to the literal
     * default. Subclasses append paths such as user/login directly, relying on a trailing slash.
     */
    public static final String BASE_URL = System.getProperty("flexibee.api", "https://api.listsync.example/api/");
    public static boolean DEBUG = true;
    /**
     * variable area
     */
    final String TAG = "AbstractRequest";
    protected Context context;
    /**
     * Target type for Gson parsing; String.class means the raw body is passed through unparsed.
     */
    protected Class<?> classType;
    /**
     * tag is the concrete subclass's simple name, used when logging.
     */
    protected String url, tag = getClass().getSimpleName();
    protected boolean performSynchronous = false;
    /**
     * Form fields used only by post. addParamsToRequest empties this map while encoding, so a
     * second post sends an empty form.
     */
    protected HashMap<String, String> params = new HashMap<>();
    /**
     * JSON body fields, used only by postJson and never cleared.
     */
    private JSONObject paramsJson = new JSONObject();
    /**
     * Headers keyed by exact field name; adding the same name again replaces the earlier value.
     */
    private Map<String, String> headers = new HashMap<>();

    public AbstractRequest(Context context, Class<?> classType) {
        this.context = context;
        this.classType = classType;
    }

    public AbstractRequest<T> addParameter(String assignedName, String value) {
        params.put(assignedName, value);
        return this;
    }

    public AbstractRequest<T> addJsonParameter(String assignedName, Object value) {
        try {
            // put throws JSONException for a non-finite number; the stack trace is printed and
            // that parameter is skipped.
            paramsJson.put(assignedName, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    public String getUrl() {
        return url;
    }

    /**
     * to set the full url for the request
     *
     * @param url full request url
     * @return this request
     */
    public AbstractRequest<T> setUrl(String url) {
        this.url = url;

        return this;
    }

    public AbstractRequest<T> addHeader(String field, String content) {
        headers.put(field, content);
        return this;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public final void addAuthTokenAsHeader(String token) {
        // The header value is the literal TOKEN, a space and the token; for example, token abc
        // gives TOKEN abc.
        addHeader("Authorization", "TOKEN " + token);
    }

    public final void addJsonHeaders() {
        addHeader("Accept", "application/json");
        addHeader("Content-type", "application/json");
    }

    /**
     * to enforce polymorphism
     */
    public abstract void onCallBack(String sentUrl, T response, int responseCode);

    public Context getContext() {
        return context;
    }

    public AbstractRequest<T> setContext(Context context) {
        this.context = context;
        return this;
    }

    public void setSynchronous(boolean performSynchronous) {
        this.performSynchronous = performSynchronous;
    }

    public void post() {
        // url must be set first; Request.Builder rejects a null URL.
        Request.Builder requestBuilder = new Request.Builder().url(url);
        addHeaderToRequest(requestBuilder);

        // The body is the form-encoded params map, built and drained in one pass.
        requestBuilder.post(addParamsToRequest(requestBuilder));
        makeRequest(requestBuilder);

    }

    public void postJson() {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        addHeader("Content-Type", "application/json");
        addHeaderToRequest(requestBuilder);

        // The body is paramsJson serialised as UTF-8 JSON text. Because paramsJson is kept, a
        // repeat call sends the same fields again.
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                paramsJson.toString());
        requestBuilder.post(jsonBody);
        makeRequest(requestBuilder);
    }

    public void get() {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        // GET carries only headers; params and paramsJson are not sent.
        addHeaderToRequest(requestBuilder);
        makeRequest(requestBuilder);
    }

    private void addHeaderToRequest(Request.Builder requestBuilder) {
        // An empty header map is only logged; the request still goes out.
        if (this.headers.isEmpty()) {
            Log.e(tag, "header is empty");
        } else {
            for (String header : headers.keySet()) {
                requestBuilder.addHeader(header, headers.get(header));
            }
        }
    }

    private RequestBody addParamsToRequest(Request.Builder requestBuilder) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();

        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            formEncodingBuilder.add(pairs.getKey(), pairs.getValue());
            // Removing through the iterator drains params during encoding without a
            // ConcurrentModificationException.
            it.remove();
        }

        return formEncodingBuilder.build();
    }


    protected void makeRequest(Request.Builder requestBuilder) {

        // true blocks the caller until onCallBack has run; false returns at once, and onCallBack
        // fires later on another thread.
        if (performSynchronous)
            makeSynchronousRequest(requestBuilder);
        else
            makeAsynchronousRequest(requestBuilder);

    }

    protected void makeSynchronousRequest(Request.Builder requestBuilder) {
        try {
            Response response = mHttpClient.newCall(requestBuilder.build()).execute();

            // Only 2xx responses are parsed. Any other status closes the body and reports null
            // with the real code, for example null with 404.
            if (response.isSuccessful()) {
                String json = response.body().string();
                T object = parseResponse(json);
                onCallBack(url, object, response.code());
            } else {
                response.body().close();
                onCallBack(url, null, response.code());
            }

        } catch (IOException e) {
            // A network or read failure reports code 0, which no real HTTP status uses.
            onCallBack(url, null, 0);
        }
    }

    protected void makeAsynchronousRequest(Request.Builder requestBuilder) {
        mHttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before success is checked, so error bodies are consumed too.
                // This callback runs on an OkHttp worker thread, not the UI thread.
                String json = response.body().string();
                T object = response.isSuccessful() ? parseResponse(json) : null;
                onCallBack(url, object, response.code());
            }

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                // A failed call likewise reports null with code 0.
                onCallBack(url, null, 0);
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected T parseResponse(String jString) {
        T object = null;

        // Reference comparison on Class: a String target skips Gson and returns the body text as
        // it is.
        if (classType != String.class) {

            Gson gson = new Gson();
            try {
                // An IllegalStateException here leaves object null, and onCallBack then receives
                // that null.
                object = (T) gson.fromJson(jString, classType);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        } else {
            object = (T) jString;
        }


        return object;
    }
}
