/*
 * fastjson fills the public fields by name; a missing resultCode reads as 0, not success, and a
 * missing resultMsg or data stays null.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

/** A server reply: resultCode 1 is success, resultMsg the server's message, data the record. */
public class ObjectResult<T> {
    public int resultCode;
    public String resultMsg;
    public T data;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public T getData() {
        return data;
    }
}
