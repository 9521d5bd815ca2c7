package com.cydelor.service.homebutton;

import com.google.gson.annotations.SerializedName;

/** One entry of the home config: "991" carries the background flag in mType, "992" the background. */
public class HomeButtonInfo {
    @SerializedName("status")
    public String mHomeStatus;
    @SerializedName("type")
    public String mType;
    @SerializedName("destUrl")
    public String mDestUrl;
    @SerializedName("thumbUrl")
    public String mThumbUrl;
}
