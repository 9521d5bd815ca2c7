/*
 * Holds one shop resource's integer codes, set once by the constructor. It answers yes/no
 * questions by comparing those codes with the constants declared here.
 */
package com.melnetor.base;

public class ResourceInfo {

    public static final int SHOP_RESOURCE_CATE_COLLAGE = 5;
    public static final int SHOP_RESOURCE_CATE_FILTER = 4;
    public static final int SHOP_RESOURCE_CATE_COLLAGE_EX = 9;
    public static final int SHOP_RESOURCE_CATE_STICKER = 7;
    public static final int SHOP_RESOURCE_CATE_MAKEUP = 16;

    public static final int SHOP_RESOURCE_TAG_HOT = 1;
    public static final int SHOP_RESOURCE_TAG_NEW = 2;
    public static final int SHOP_RESOURCE_TAG_NORMAL = 0;

    public static final int SHOP_RESOURCE_TYPE_NORMAL = 0;
    public static final int SHOP_RESOURCE_TYPE_RECOMMEND = 1;
    public static final int SHOP_RESOURCE_TYPE_PAY = 2;
    /**
     * FREE and SHARE repeat the values of NORMAL and RECOMMEND, so shopType codes 0 and 1 can be
     * read under either name.
     */
    public static final int SHOP_RESOURCE_TYPE_FREE = 0;
    public static final int SHOP_RESOURCE_TYPE_SHARE = 1;

    public ResourceInfo(int resourceId, int shoptype, int tag, int recommended, int category) {
        this.resourceId = resourceId;
        this.shopType = shoptype;
        this.tag = tag;
        this.recommended = recommended;
        this.category = category;
    }

    public int getId() {
        return resourceId;
    }

    public int getShoptype() {
        return shopType;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Only a value of exactly 1 counts; any other code, including 2, reads as not recommended.
     */
    public boolean isRecommended() {
        return recommended == SHOP_RESOURCE_TYPE_RECOMMEND;
    }

    public boolean isNewTag() {
        return tag == SHOP_RESOURCE_TAG_NEW;
    }

    public boolean isHotTag() {
        return tag == SHOP_RESOURCE_TAG_HOT;
    }

    /**
     * Any non-zero shopType locks: 1 (share) and 2 (pay) both return true, and only 0 returns
     * false.
     */
    public boolean isResourceLocked() {
        return shopType != SHOP_RESOURCE_TYPE_NORMAL;
    }

    /**
     * Only shopType 2 needs a purchase, so a shared resource (1) is locked by isResourceLocked but
     * not counted here.
     */
    public boolean isResourceConsumption() {
        return shopType == SHOP_RESOURCE_TYPE_PAY;
    }

    /**
     * These fields are package-private, so code in this package can still change them after
     * construction.
     */
    int resourceId;
    int shopType;    /* 0: free    1:share unlock      2:buy resource */
    int tag;        /* 0: normal 1: hot 2: new */
    int recommended;    /* 0:no recommend 1:recommend */
    int category;
}
