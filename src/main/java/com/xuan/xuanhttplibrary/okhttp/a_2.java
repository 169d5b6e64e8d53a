/*
 * All requests share one OkHttpClient; each c() gives a new Builder that keeps url and params
 * until its own c() turns them into a Call, which RequestCall.a enqueues with a b.a_2 callback.
 */
package com.xuan.xuanhttplibrary.okhttp;

import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's HTTP requests: a_2.c().b(url).a(params).c() builds a GET request with the params in
 * its query, and .a(callback) sends it off the main thread.
 */
public class a_2 {
    private static final OkHttpClient client = new OkHttpClient();

    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private String url;
        private Map<String, String> params;

        public Builder b(String url) {
            this.url = url;
            return this;
        }

        public Builder a(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestCall c() {
            // HttpUrl.get throws on a malformed url; addQueryParameter percent-encodes values.
            // Call a(params) before c(), since the loop reads the map.
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                httpUrl.addQueryParameter(param.getKey(), param.getValue());
            }
            return new RequestCall(client.newCall(new Request.Builder().url(httpUrl.build()).build()));
        }
    }

    public static class RequestCall {
        private final Call call;

        RequestCall(Call call) {
            this.call = call;
        }

        public void a(com.xuan.xuanhttplibrary.okhttp.b.a_2<?> callback) {
            // Runs the request on OkHttp's threads and calls back there; one RequestCall can be
            // enqueued only once.
            call.enqueue(callback);
        }
    }
}
