package com.melnetor.beautycontest.v2model.infos;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user's contest photos (Gson names = field names): the owner, imgCount = the
 * number of photos over all pages, imgs = this page's photos, newest first.
 */
public class PersonalWorkInfo {
    private String uid;
    private String userName;
    private String headImg;
    private int gender;
    private int imgCount;
    private List<ImgInfo> imgs;

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    public List<ImgInfo> getImgInfoList() {
        return imgs;
    }

    /** Keeps the list itself: later changes to it are this page's photos. */
    public void setImgs(List<ImgInfo> imgs) {
        this.imgs = imgs;
    }

    /** The photos as works of the owner, in the same order, for the detail pager. */
    public ArrayList<DetailWorkInfo> getListDetailWorkInfos() {
        ArrayList<DetailWorkInfo> works = new ArrayList<>();
        if (imgs != null) {
            for (ImgInfo img : imgs) {
                works.add(new DetailWorkInfo(img, uid, userName, headImg, gender));
            }
        }
        return works;
    }
}
