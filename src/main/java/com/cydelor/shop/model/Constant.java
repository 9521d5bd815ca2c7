/*
 * Shared constants for the shop module: string keys for extras, shared-preference keys for cached
 * page data, view modes and request codes. Each is a static final with a literal value, which
 * makes it a compile-time constant that Java copies into the classes using it. Classes that use a
 * changed value therefore have to be recompiled.
 */
package com.cydelor.shop.model;

public class Constant {

    public final static String EXTRA_KEY_CATEGORY = "packageCategoryId";
    public static final String EXTRA_KEY_RESID = "packageId";
    public static final String EXTRA_KEY_SINGLECATE_USE_FILTER = "filter_use";
    public static final String EXTRA_KEY_PACKAGE = "mShopResourcePackageV2";
    public static final String EXTRA_KEY_USE_PACKAGE = "key_use_shop_resource_package";
    public static final String EXTRA_KEY_FROM_PUSH = "extra_key_shop_from_push";
    public static final String EXTRA_KEY_USE_RESOURCE = "key_use_shop_resource_ornot";
    public static final String EXTRA_KEY_MAKEUP_TYPE = "makeup_resfolder_name";
    public static final String EXTRA_KEY_STICKER_TYPE = "sticker_type";
    public static final String EXTRA_KEY_FILTER_ENABLE = "shopNewFilterEn";
    public final static String EXTRA_KEY_POINT_CATEGORY = "packageToCategoryId";
    public final static String EXTRA_KEY_FROM_SHARE = "fromShare";
    public final static String EXTRA_KEY_GO_TO_STICKER = "go_to_sticker";

    public final static String EXTRA_KEY_COLLAGEEX_NUM = "the_number_of_collage_limit";
    public final static String EXTRA_KEY_COLLAGEEX_DESC = "the_number_of_collage_limit_desc";

    /**
     * If a value changes, data stored under the old key can no longer be found and is fetched
     * again.
     */
    public static final String SP_KEY_SHOP_PAGE_BANNER = "sp_key_shop_page_banner_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_FILTER = "sp_key_shop_page_filter_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_STICKER = "sp_key_shop_page_sticker_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_COLLAGEEX = "sp_key_shop_page_collageex_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_MAKEUP = "sp_key_shop_page_makeup_2018_3_11";

    /**
     * ShopResourceRecommendPresenter writes these same strings as literals, so a change here must
     * be made there too.
     */
    public static final String SP_KEY_SHOP_PAGE_FILTER_RECOMMEND = "sp_key_shop_page_filter_RECOMMEND_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_STICKER_RECOMMEND = "sp_key_shop_page_sticker_RECOMMEND_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_COLLAGEEX_RECOMMEND = "sp_key_shop_page_collageex_RECOMMEND_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_MAKEUP_RECOMMEND = "sp_key_shop_page_makeup_RECOMMEND_2018_3_11";

    /**
     * Two distinct mode values, 0x0101 (257) and 0x0102 (258).
     */
    public final static int SHOP_VIEW_MODE_DOWNLOAD = 0x0101;
    public final static int SHOP_VIEW_MODE_MANAGER = 0x0102;

    /**
     * The four request codes run from 0x1001 to 0x1004 (4097 to 4100) and differ from one another,
     * so a result can be matched to its request by value.
     */
    public final static int REQUESTCODE_CALLER_PREVIEW_ACTIVITY = 0x1001;
    public final static int REQUESTCODE_GALLERY = 0x1002;
    public static final int REQUESTCODE_COLLAGE = 0x1003;
    public static final int REQUESTCODE_MKAEUP = 0x1004;
}
