package com.cydelor.service.update;

/** An update offer: the version offered and the dialog's top image. */
public class CheckUpdateInfo {
    int versionCode;
    String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
