package com.melnetor.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cydelor.login.UserInfo;

/**
 * One contest work with its author, as the rank list and the vote deck give it (Gson names =
 * field names), or built from a personal works page (then imgInfo is the photo it came from).
 * gender: 1 male, 2 female.
 */
public class DetailWorkInfo implements Parcelable {
    private int pid;
    private int acId;
    private String uid;
    private String userName;
    private String headImg;
    private String imgUrl;
    private int gender;
    private int likesCount;
    private ImgInfo imgInfo;

    public DetailWorkInfo() {
    }

    /** A personal works photo of the given owner. */
    DetailWorkInfo(ImgInfo img, String uid, String userName, String headImg, int gender) {
        this.pid = img.getPid();
        this.acId = img.getAcId();
        this.imgUrl = img.getImgUrl();
        this.likesCount = img.getLikeNum();
        this.imgInfo = img;
        this.uid = uid;
        this.userName = userName;
        this.headImg = headImg;
        this.gender = gender;
    }

    protected DetailWorkInfo(Parcel in) {
        pid = in.readInt();
        acId = in.readInt();
        uid = in.readString();
        userName = in.readString();
        headImg = in.readString();
        imgUrl = in.readString();
        gender = in.readInt();
        likesCount = in.readInt();
        imgInfo = in.readParcelable(ImgInfo.class.getClassLoader());
    }

    public int getPid() {
        return pid;
    }

    public int getAcId() {
        return acId;
    }

    public void setAcId(int acId) {
        this.acId = acId;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getGender() {
        return gender;
    }

    public int getLikesCount() {
        return likesCount;
    }

    /** Null for rank and vote works. */
    public ImgInfo getImgInfo() {
        return imgInfo;
    }

    /** The author, as the personal page opener needs it. */
    public UserInfo getUserInfo() {
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.userName = userName;
        user.gender = gender;
        if (!TextUtils.isEmpty(headImg)) {
            user.addHeadImage(headImg);
        }
        return user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeInt(acId);
        dest.writeString(uid);
        dest.writeString(userName);
        dest.writeString(headImg);
        dest.writeString(imgUrl);
        dest.writeInt(gender);
        dest.writeInt(likesCount);
        dest.writeParcelable(imgInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DetailWorkInfo> CREATOR = new Creator<DetailWorkInfo>() {
        @Override
        public DetailWorkInfo createFromParcel(Parcel in) {
            return new DetailWorkInfo(in);
        }

        @Override
        public DetailWorkInfo[] newArray(int size) {
            return new DetailWorkInfo[size];
        }
    };
}
