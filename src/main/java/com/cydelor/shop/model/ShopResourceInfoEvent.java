/*
 * Carries an action code, category, resource name and one extra object. The setters return this so
 * calls can be chained, for example new
 * ShopResourceInfoEvent(ACTION_RESOURCE_USE).setCategory(c).setResourceName(n).
 */
package com.cydelor.shop.model;

public class ShopResourceInfoEvent {

    public static final int ACTION_RESOURCE_NONE = 0; // 资源状态不变
    public static final int ACTION_RESOURCE_NOTIFY = 1; // 资源状态改变
    public static final int ACTION_RESOURCE_USE = 2; // 使用资源

    /**
     * Stays 0 unless setCategory is called.
     */
    private int category;

    //资源包名
    private String resourceName = null;

    private int action = ACTION_RESOURCE_NONE;

    private Object mExtraData = null;

    public ShopResourceInfoEvent(int action) {
        this.action = action;
    }

    public ShopResourceInfoEvent setAction(int action) {
        this.action = action;
        return this;
    }

    public int getAction() {
        return action;
    }

    public ShopResourceInfoEvent setCategory(int category) {
        this.category = category;
        return this;
    }

    public int getCategory() {
        return category;
    }

    public ShopResourceInfoEvent setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * Does not chain, and each call replaces the previous extra.
     */
    public void addExtra(Object extraData) {
        mExtraData = extraData;
    }

    public Object getExtra() {
        return mExtraData;
    }

}
