package com.cydelor.common.network;

/**
 * Envelope of the app's own server answers: {"code":200,"message":"...","data":...}.
 * A code other than 200 is a failure (see BaseCallback).
 */
public class BaseModel<T> {
    public static final int CODE_SUCCESS = 200;

    public int code;
    public String message;
    public T data;
}
