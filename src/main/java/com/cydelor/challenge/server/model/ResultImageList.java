package com.cydelor.challenge.server.model;

import java.util.List;

/** Envelope of the profile photo calls: c 200 ok (301 token invalid), m message, d the photo URLs. */
public class ResultImageList {
    public int c;
    public String m;
    public List<String> d;

    public boolean isSuccess() {
        return c == 200;
    }
}
