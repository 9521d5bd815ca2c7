package com.melnetor.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of a user's contest photos as the personal works list gives it (Gson names = field names).
 * descriptionTitle: its campaign's title; status 1: marked inappropriate. Two copies of the same
 * photo (e.g. one back from a parcel) are equal: equality is by pid.
 */
public class ImgInfo implements Parcelable {
    private int pid;
    private int acId;
    private String descriptionTitle;
    private String imgUrl;
    private int likeNum;
    private int status;

    public ImgInfo() {
    }

    protected ImgInfo(Parcel in) {
        pid = in.readInt();
        acId = in.readInt();
        descriptionTitle = in.readString();
        imgUrl = in.readString();
        likeNum = in.readInt();
        status = in.readInt();
    }

    public int getPid() {
        return pid;
    }

    public int getAcId() {
        return acId;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImgInfo && ((ImgInfo) o).pid == pid;
    }

    @Override
    public int hashCode() {
        return pid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeInt(acId);
        dest.writeString(descriptionTitle);
        dest.writeString(imgUrl);
        dest.writeInt(likeNum);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImgInfo> CREATOR = new Creator<ImgInfo>() {
        @Override
        public ImgInfo createFromParcel(Parcel in) {
            return new ImgInfo(in);
        }

        @Override
        public ImgInfo[] newArray(int size) {
            return new ImgInfo[size];
        }
    };
}
