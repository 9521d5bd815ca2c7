package com.cydelor.login;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user as the account server returns it (Gson names = field names). gender: 1 male,
 * 2 female, anything else unset; birthTime in ms, Long.MIN_VALUE when unset.
 */
public class UserInfo implements Cloneable {
    public String uid;
    public String token;
    public String userName;
    public String description;
    public int gender;
    public long birthTime = Long.MIN_VALUE;
    public int beLikedNum;
    public List<String> likes;
    /** Photo URLs (or local paths while an edit is being uploaded), the first is the avatar. */
    private List<String> headImg = new ArrayList<>();

    public List<String> getHeadImageList() {
        if (headImg == null) {
            headImg = new ArrayList<>();
        }
        return headImg;
    }

    /** Null past the end of the list. */
    public String getHeadImageUrl(int index) {
        List<String> list = getHeadImageList();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public void addHeadImage(String url) {
        getHeadImageList().add(url);
    }

    /** Removes one photo; the ones after it move up. */
    public void removeHeadImage(int index) {
        if (index >= 0 && index < getHeadImageList().size()) {
            headImg.remove(index);
        }
    }

    /** Puts newUrl where oldValue is, e.g. a server URL in place of the uploaded local path. */
    public void resetHeadImage(String newUrl, String oldValue) {
        int index = getHeadImageList().indexOf(oldValue);
        if (index >= 0) {
            headImg.set(index, newUrl);
        }
    }

    /** The gender as shown on the profile. */
    public String getGender() {
        return gender == 1 ? "Male" : gender == 2 ? "Female" : "";
    }

    /** A copy with its own lists, so an edited copy can be compared with the original. */
    @Override
    public UserInfo clone() {
        try {
            UserInfo copy = (UserInfo) super.clone();
            copy.headImg = new ArrayList<>(getHeadImageList());
            copy.likes = likes == null ? null : new ArrayList<>(likes);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
