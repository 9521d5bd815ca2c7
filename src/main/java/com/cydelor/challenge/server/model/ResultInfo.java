package com.cydelor.challenge.server.model;

/** Envelope of the profile calls: c 200 ok (301 token invalid), m message, d the value as text. */
public class ResultInfo {
    public int c;
    public String m;
    public String d;

    public boolean isSuccess() {
        return c == 200;
    }
}
