/*
 * Shared string constants for opening shop screens: an intent extra key, intent action names, and
 * intent-URI fragments in the "#Intent;...;" form.
 */
package com.melnetor.base;

public class SelfieIntentFilter {

    public static final String EXTRA_KEY_FROM_PUSH = "extra_key_shop_from_push";
    public static final String STR_INTENT_FILTER_SHOP = "#Intent;component=sweetcamera.pro.beautyplus/com.melnetor.shop.ShopActivity;";
    /**
     * Carries the same action as INTENT_FILTER_SHOP_DETAILPAGE_PREVIEW below.
     */
    public static final String STR_INTENT_FILTER_SHOP_DETAIL = "#Intent;action=android.intent.action.camerapro.shopdetail.preview;";

    public static final String INTENT_FILTER_SHOP_DETAILPAGE_PREVIEW = "android.intent.action.camerapro.shopdetail.preview";
    public static final String INTENT_FILTER_SHOP_MANAGER_PAGE = "android.intent.action.camerapro.shop.manager";
}
