/*
 * Holds one shop resource package. Its string fields are kept exactly as set, and each getter runs
 * them through URLDecoder. Title getters also pass the decoded text through LocalizedString or
 * ServerLocalizedString to pick one language. Equality and hashing use only category and id.
 */
package com.cydelor.shop.model;

import com.melnetor.util.LocalizedString;
import com.cydelor.shop.ServerLocalizedString;

import java.net.URLDecoder;
import java.util.Locale;

/**
 * 资源包的模型
 */
public class ResourcePackage {

    /**
     * Starts as STATE_UNPURCHASED (0); the four states are 0 to 3.
     */
    public int state = STATE_UNPURCHASED;

    public static final int STATE_UNPURCHASED = 0;
    public static final int STATE_FREE = 1; //免费
    public static final int STATE_PURCHASED = 2; //已购买
    public static final int STATE_DOWNLOADED = 3;

    public int id;

    /**
     * Strings start as "" so the decoding getters work on a fresh object. Setting one to null
     * makes its getter throw, because URLDecoder.decode reads the string's length.
     */
    private String thumburl = "";

    private String title = "";

    public int category = 0;

    public String price = "";

    private String created = "";

    private String packageurl = "";

    public int version;

    public int shoptype = 0;

    public int label = 0;

    private String sku = "";

    private String eventname = "";

    private String imgurl = "";

    private String description = "";

    private String type = "unknow";

    public Tips tips;

    /**
     * Inner (non-static) class, so each Tips object needs an enclosing ResourcePackage instance.
     */
    public class Tips {
        public int id;
        public String title;
        public String imgurl;
        public String code;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "Tips{" +
                    "id=" + id +
                    ", imgurl=" + imgurl +
                    ", title=" + title +
                    ", code=" + code +
                    '}';
        }
    }

    public String getOriginalThumburl() {
        // The one-argument decode uses the platform default charset and turns '+' into a space.
        // For example, "a%20b+c" becomes "a b c".
        return URLDecoder.decode(thumburl);
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getTitle() {
        // getTitle gives the current-locale text, while getDefaultTitle asks LocalizedString for
        // its default text from the same decoded title.
        return new LocalizedString(URLDecoder.decode(title)).getString();
    }

    public String getDefaultTitle() {
        return new LocalizedString(URLDecoder.decode(title)).getDefaultString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated() {
        return URLDecoder.decode(created);
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPackageurl() {
        return URLDecoder.decode(packageurl);
    }

    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }

    public String getSku() {
        return URLDecoder.decode(sku);
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getEventname() {
        return URLDecoder.decode(eventname);
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public String getImgurl() {
        return URLDecoder.decode(imgurl);
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDescription() {
        return URLDecoder.decode(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private static final String SKU_PRE_ADD = "test_filter_package_";

    public void setType(String type) {
        this.type = type;
    }

    public String getTipsUri() {
        // tips has no initializer, so this throws NullPointerException until tips is assigned.
        return URLDecoder.decode(tips.imgurl);
    }

    @Override
    public boolean equals(Object o) {
        // Packages are equal when category and id match, whatever their titles, URLs or state.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResourcePackage that = (ResourcePackage) o;

        if (category != that.category) return false;
        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal packages hash alike. Example:
        // category 2, id 5 gives 31*2+5 = 67.
        int result = category;
        result = 31 * result + id;
        return result;
    }

    public String getSaveDir() {
        // Returns the same decoded eventname as getEventname.
        return URLDecoder.decode(eventname);
    }

    public String getName() {
        // Uses ServerLocalizedString rather than the LocalizedString used by getTitle.
        ServerLocalizedString sl = new ServerLocalizedString(URLDecoder.decode(title));
        return sl.getString();
    }

    public String getENName() {
        ServerLocalizedString sl = new ServerLocalizedString(URLDecoder.decode(title));
        // Same as getName but always asks for the English text.
        return sl.getString(Locale.ENGLISH);
    }
}
