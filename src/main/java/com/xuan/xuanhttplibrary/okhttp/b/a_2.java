/*
 * Turns OkHttp callbacks, which arrive off the main thread, into the two abstract methods, always
 * posted to the main looper: a readable reply becomes an ObjectResult whose data has the class
 * given to the constructor, anything else an exception.
 */
package com.xuan.xuanhttplibrary.okhttp.b;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for one request: the reply's resultCode, resultMsg and data (parsed as T) reach
 * onResponse on the main thread; a failed request or an unreadable reply reaches onError.
 */
public abstract class a_2<T> implements Callback {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Class<T> clazz;

    public a_2(Class<T> clazz) {
        this.clazz = clazz;
    }

    public abstract void onResponse(ObjectResult<T> result);

    public abstract void onError(Call call, Exception e);

    @Override
    public void onFailure(Call call, IOException e) {
        handler.post(() -> onError(call, e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (response) {
            if (!response.isSuccessful()) {
                // A non-2xx status goes to onError, like a network failure.
                throw new IOException("HTTP " + response.code());
            }
            // Passing clazz lets fastjson substitute it for T, so data becomes that class rather
            // than a generic JSON object.
            ObjectResult<T> result = JSON.parseObject(response.body().string(), new TypeReference<ObjectResult<T>>(clazz) {
            });
            handler.post(() -> onResponse(result));
        } catch (Exception e) {
            handler.post(() -> onError(call, e));
        }
    }
}
