package com.cydelor.shop.extension.model.info;

import java.io.Serializable;

/**
 * One shop package as the shop server sends it (ApiManager): Gson fills the fields by name, and the
 * object travels in intents and the preferences cache. title and eventname are plain, file-safe
 * names (the local folder: eventname for filters, stickers and makeup, title for collages);
 * description is a LocalizedString text. category: 4 filter, 7 sticker, 9 collage, 16 makeup.
 * shoptype: 0 free, 1 unlock by sharing, 2 paid. tipType: 0 normal, 1 hot, 2 new.
 */
public class ShopResourcePackageV2 implements Serializable {
    private static final long serialVersionUID = 1L;

    /** type of the placeholder items a shop page shows while it has no list. */
    public static final String TYPE_DEFAULT = "default";

    private int id;
    private int category;
    private String title;
    private String eventname;
    private String description;
    private String packageurl;
    private String imgurl;
    private String indexImgUrl;
    private int shoptype;
    private int tipType;
    private int recommended;
    private String type;

    /** A placeholder item of the category: it has no package behind it. */
    public static ShopResourcePackageV2 newDefault(int category) {
        ShopResourcePackageV2 p = new ShopResourcePackageV2();
        p.category = category;
        p.type = TYPE_DEFAULT;
        p.title = p.eventname = ""; // the status lookups read them (null threw in FilterFactory)
        return p;
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getEventname() {
        return eventname;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getIndexImgUrl() {
        return indexImgUrl;
    }

    public int getShoptype() {
        return shoptype;
    }

    public int getTipType() {
        return tipType;
    }

    public int getShopTipType() {
        return tipType;
    }

    public int getRecommended() {
        return recommended;
    }

    public boolean isRecommended() {
        return recommended == 1;
    }

    /** Share-unlock and paid packages are locked until unlocked. */
    public boolean isResourceLocked() {
        return shoptype != 0;
    }

    public boolean isResourceConsumption() {
        return shoptype == 2;
    }

    public boolean isDefaultType() {
        return TYPE_DEFAULT.equals(type);
    }
}
