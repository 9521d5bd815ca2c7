package com.cydelor.service.contestbutton;

import com.google.gson.annotations.SerializedName;

/** One contest entry of the home config. */
public class ContestButtonInfo {
    @SerializedName("status")
    public String mHomeStatus;
    @SerializedName("thumbUrl")
    public String mThumbUrl;
}
