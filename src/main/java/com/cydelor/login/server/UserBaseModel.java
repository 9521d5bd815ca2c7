package com.cydelor.login.server;

/** Envelope of the account and challenge server's answers: code 200 ok, 301 token invalid. */
public class UserBaseModel<T> {
    public int code;
    public T data;
}
