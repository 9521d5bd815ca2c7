/*
 * Maps shop packages and resource events to their storage locations, and tracks their install
 * state on disk and in the filter registry. init fixes the base folders under the app's files
 * directory, and every local path lookup depends on it having run. pathInside checks each local
 * path, so a package name cannot point outside its category folder. The path getters feed the
 * download tasks, the status checks used by ShopResourceManager, filter registration after a
 * download, and package deletion. Packages bundled in assets are read from asset paths and their
 * files are never deleted.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetor.base.ResourceInfo;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterFactory;
import com.melnetor.util.CommonUtil;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.ShopResourceInfoEvent;
import com.cydelor.stamp.StampCategoryFactory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceUtil {

    /**
     * Folder and asset directory names per category; TEMP is appended to a local path to name its
     * temp copy.
     */
    public static final String MAKEUPV2 = "makeup_v2";
    public static final String COLLAGE = "collage";
    public static final String FILTER = "filters";
    public static final String COLLAGEEX = "new_collage_list";
    public static final String STAMPS = "stamps";
    public static final String TEMP = "_tempv0403";


    /**
     * These base paths stay null until init runs; each ends with a separator so a name can be
     * appended directly.
     */
    public static String DOWNLOAD_FILE_PATH;
    public static String DOWNLOAD_FILE_PATH_ES_MAKEUPV2;  //for makeup_v2
    public static String DOWNLOAD_FILE_PATH_ES_COLLAGEEX;  // for collageex
    public static String DOWNLOAD_FILE_PATH_FILTER;  // for filter
    /**
     * Cached listing of the makeup asset folder, filled on first use by either isResourceInAssert
     * overload and reused afterwards.
     */
    private static List<String> mListMakeupv2Local = null;

    /**
     * Must run before any local path lookup; every base folder sits directly inside the app's
     * files directory.
     */
    public static void init(@NonNull Context context){
        DOWNLOAD_FILE_PATH = context.getFilesDir().getAbsolutePath() + File.separator+".CandySelfie"+File.separator;
        DOWNLOAD_FILE_PATH_ES_MAKEUPV2 = context.getFilesDir().getAbsolutePath() +File.separator + MAKEUPV2 + File.separator;
        DOWNLOAD_FILE_PATH_ES_COLLAGEEX = context.getFilesDir().getAbsolutePath() +File.separator + COLLAGEEX + File.separator;
        DOWNLOAD_FILE_PATH_FILTER = context.getFilesDir().getAbsolutePath() +File.separator + ResourceUtil.FILTER + File.separator;
    }

    /**
     * An empty path stays empty so callers' isEmpty checks still catch rejected names; otherwise
     * the temp copy is a sibling folder named path plus TEMP.
     */
    public static String getResourceTempLocalPath(ShopResourcePackageV2 pack){
        String path = getResourceLocalPath(pack);
        return path.isEmpty() ? path : path + ResourceUtil.TEMP;
    }

    /**
     * Returns base plus name only when the canonical result lies under the canonical base folder;
     * otherwise, or when resolving fails, it returns an empty string. For base /files/filters/ and
     * name ../x the canonical path is /files/x, which lacks the /files/filters/ prefix, so the
     * result is empty.
     */
    private static String pathInside(String base, String name) {
        String path = base + name;
        try {
            String root = new File(base).getCanonicalPath() + File.separator;
            if (new File(path).getCanonicalPath().startsWith(root)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stickers go into the general download folder with a stamp_ prefix, collages are named by
     * title, and filters and makeup by event name. Any other category gives an empty string.
     */
    public static String getResourceLocalPath(ShopResourcePackageV2 pack){
        String path = "";

        switch(pack.getCategory()){
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER :
                path = pathInside(DOWNLOAD_FILE_PATH, "stamp_"+pack.getEventname());
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX :
                path = pathInside(DOWNLOAD_FILE_PATH_ES_COLLAGEEX, pack.getTitle());
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER :
                path = pathInside(DOWNLOAD_FILE_PATH_FILTER, pack.getEventname());
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                path = pathInside(DOWNLOAD_FILE_PATH_ES_MAKEUPV2, pack.getEventname());
                break;
        }
        return path;
    }

    /**
     * Same mapping, keyed by the event's resource name for every category, collages included.
     */
    public static String getResourceLocalPath(@NonNull ShopResourceInfoEvent event){
        String path = "";

        switch(event.getCategory()){
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER :
                path = pathInside(DOWNLOAD_FILE_PATH, "stamp_"+event.getResourceName());
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX :
                path = pathInside(DOWNLOAD_FILE_PATH_ES_COLLAGEEX, event.getResourceName());
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER :
                path = pathInside(DOWNLOAD_FILE_PATH_FILTER, event.getResourceName());
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                path = pathInside(DOWNLOAD_FILE_PATH_ES_MAKEUPV2, event.getResourceName());
                break;
        }
        return path;
    }

    /**
     * Returns a path relative to the assets root with no containment check; unmapped categories
     * give an empty string.
     */
    public static String getAssetsPath(@NonNull ShopResourcePackageV2 pack){
        String path = "";

        switch(pack.getCategory()){
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER :
                path = STAMPS+ File.separator+pack.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX :
                path = COLLAGE+ File.separator+pack.getTitle();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER :
                path = FILTER+ File.separator+pack.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                path = MAKEUPV2+ File.separator+pack.getEventname();
                break;
        }
        return path;
    }

    public static String getAssetsPath(@NonNull ShopResourceInfoEvent event){
        String path = "";

        switch(event.getCategory()){
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER :
                path = STAMPS+ File.separator+event.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX :
                path = COLLAGE+ File.separator+event.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER :
                path = FILTER+ File.separator+event.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                path = MAKEUPV2+ File.separator+event.getResourceName();
                break;
        }
        return path;
    }


    /**
     * Registers a downloaded or bundled filter package with FilterFactory and saves it. Other
     * categories need no registration and return true. For filters the result is false only when
     * the package's filter list is present but empty.
     */
    public static boolean insertLocalResourcePackage(@NonNull Context context, @NonNull ShopResourcePackageV2 pack) {
        boolean isOK = true;
        switch (pack.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                boolean isDefaultResourcePackage = ResourceUtil.isResourceInAssert(context, pack);

                String localPath = "";
                if (isDefaultResourcePackage) {
                    localPath = getAssetsPath(pack);
                } else {
                    localPath = getResourceLocalPath(pack);
                }

                FilterCategory filtercategory = new FilterCategory(context,
                        localPath);
                // contains relies on FilterCategory equality, so a package already listed is not
                // added twice, while a new one goes first.
                if(!FilterFactory.getCategory().contains(filtercategory))
                {
                    FilterFactory.getCategory().add(0,filtercategory);
                }
                ArrayList<Filter> filters = filtercategory.getFilters();
                if (null != filters) {
                    Closeable bw = null;
                    try {
                        String pFolder = DOWNLOAD_FILE_PATH + "Filters/";
                        File folder = new File(pFolder);
                        if (!folder.exists()) {
                            folder.mkdir();
                        }

                        // A package inserted again moves its filters to the front, not twice.
                        FilterFactory.getFilters().removeAll(filters);
                        FilterFactory.getFilters().addAll(0,filters);
                    } catch (NullPointerException e) {
                    } finally {
                        CommonUtil.closeSilently(bw);
                    }

                    // Persists the reordered filter list and categories.
                    FilterFactory.save();
                    isOK = filters.size() > 0;
                }
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER: {
                break;
            }
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:{
                break;
            }

            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:{
                break;
            }
        }
        return isOK;
    }

    /**
     * Filters and stickers ask their factories. Every other category, collages included, is looked
     * up by exact name in the makeup asset listing.
     */
    public static boolean isResourceInAssert(Context context, ShopResourcePackageV2 packV2){
        boolean inAssert = false;
        if(packV2.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FILTER){
            inAssert = FilterFactory.constainsInAssets(packV2.getEventname());
        }else if(packV2.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER){
            inAssert = StampCategoryFactory.containsInAssets(packV2.getEventname());
        }
        else{
            try {
                if(mListMakeupv2Local == null) {
                    // If listing throws, the cache stays null and the answer is false, and the
                    // next call lists again.
                    mListMakeupv2Local = Arrays.asList(context.getAssets().list(ResourceUtil.MAKEUPV2));
                }
                inAssert = mListMakeupv2Local.contains(packV2.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return inAssert;
    }

    public static boolean isResourceInAssert(Context context, ShopResourceInfoEvent event){
        boolean inAssert = false;
        if(event.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FILTER){
            inAssert = FilterFactory.constainsInAssets(event.getResourceName());
        }else if(event.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER){
            inAssert = StampCategoryFactory.containsInAssets(event.getResourceName());
        }
        else{
            try {
                if(mListMakeupv2Local == null) {
                    mListMakeupv2Local = Arrays.asList(context.getAssets().list(ResourceUtil.MAKEUPV2));
                }
                inAssert = mListMakeupv2Local.contains(event.getResourceName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return inAssert;
    }

    /**
     * Reports DOWNLOADED only when the temp folder holds the category's marker: config.json for
     * filters and stickers, string.json for makeup, and just the folder for collages. Unmapped
     * categories stay UNDOWNLOAD.
     */
    public static int isTempResourceDownloaded(ShopResourcePackageV2 packV2){
        int isDown = ShopResourceManager.STATUS_UNDOWNLOAD;
        boolean localDown = false;
        switch (packV2.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                localDown = FileUtils.isFileExist(ResourceUtil.getResourceTempLocalPath(packV2)+ File.separator+"config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                localDown = FileUtils.isFileExist(ResourceUtil.getResourceTempLocalPath(packV2)+ File.separator+"config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                localDown = FileUtils.isFileExist(ResourceUtil.getResourceTempLocalPath(packV2)+ File.separator+"string.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                localDown = FileUtils.isFolderExist(ResourceUtil.getResourceTempLocalPath(packV2));
                break;
        }
        if(localDown){
            isDown = ShopResourceManager.STATUS_DOWNLOADED;
        }
        return isDown;
    }

    /**
     * Returns only UNDOWNLOAD or DOWNLOADED; ShopResourceManager adds DOWNLOADING from its
     * in-flight map.
     */
    public static int isResourceDownloaded(Context context, ShopResourcePackageV2 packV2) {
        int isOK = ShopResourceManager.STATUS_UNDOWNLOAD;
        boolean localDown=false;
        switch (packV2.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER: {
                boolean inAssert = ResourceUtil.isResourceInAssert(context, packV2);
                // A bundled filter is identified by its asset path and a downloaded one by its
                // local folder, and the category is built from that path.
                String ResourcePath = inAssert?getAssetsPath(packV2):getResourceLocalPath(packV2);

                FilterCategory filtercategory = new FilterCategory(context,
                        ResourcePath);
                // A filter counts only once its category is registered, and a downloaded one also
                // needs its folder on disk.
                localDown= FilterFactory.getCategory().contains(filtercategory);
                if(!inAssert){
                    localDown = localDown && FileUtils.isFolderExist(ResourcePath);
                }
            }
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                localDown=FileUtils.isFileExist(getResourceLocalPath(packV2)+ File.separator+"config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP: {
                String path = ResourceUtil.getResourceLocalPath(packV2);
                File file = new File(path);
                // A makeup folder counts only when it holds at least one entry.
                if (file.exists() && file.list() != null && file.list().length > 0) {
                    localDown = true;
                }
                if (!localDown) {
                    try {
                        String[] list = context.getAssets().list(ResourceUtil.MAKEUPV2);
                        if (list != null) {
                            boolean flag = false;
                            for (String str : list) {
                                // This is a suffix match, unlike the exact match in
                                // isResourceInAssert: an event name of lip would also match an
                                // asset named red_lip.
                                if (str.endsWith(packV2.getEventname())) {
                                    flag = true;
                                    break;
                                }
                            }
                            localDown = flag;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                // Collages are looked up by title through TemplateCollageCategory.
                localDown = TemplateCollageCategory.isResourceExist(context, packV2.getTitle());
                break;

        }
        
        if(localDown){
            isOK = ShopResourceManager.STATUS_DOWNLOADED;
        }
        return isOK;
    }

    /**
     * Undoes installation per category. Filters are dropped from the filter list, favourites and
     * categories before saving, and downloaded folders are deleted.
     */
    public static void deleteResPackage(Context context, ShopResourcePackageV2 resPkg){
        switch (resPkg.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER: {
                boolean inAssert = ResourceUtil.isResourceInAssert(context, resPkg);
                String ResourcePath = inAssert?getAssetsPath(resPkg):getResourceLocalPath(resPkg);

                FilterCategory category = new FilterCategory(context, ResourcePath);
                ArrayList<Filter> filters = category.getFilters();
                // When the category yields no filter list, nothing is unregistered, but a
                // downloaded folder is still deleted below.
                if (null != filters) {
                    FilterFactory.getFilters().removeAll(filters);
                    // update favorite file
                    FilterFactory.getFavoriteFilters().removeAll(filters);
                    FilterFactory.getCategory().remove(category);
                    FilterFactory.save();
                }


                // Bundled filters keep their asset files; only a downloaded copy is removed.
                if(!inAssert) {
                    String path = getResourceLocalPath(resPkg);
                    if(!TextUtils.isEmpty(path)) {
                        FileUtils.deleteDir(path);
                    }
                }
            }
            break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                String path = getResourceLocalPath(resPkg);
                // The empty check skips deletion when the category is unmapped or pathInside
                // rejected the name.
                if(!TextUtils.isEmpty(path)) {
                    FileUtils.deleteDir(path);
                }
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                TemplateCollageCategory.deleteResourceExist(context, resPkg.getTitle());
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP: {
                // Reuses the path variable declared in the sticker case; Java scopes it to the
                // whole switch block.
                path = ResourceUtil.getResourceLocalPath(resPkg);
                if(!TextUtils.isEmpty(path)){
                    FileUtils.deleteDir(path);
                }
                break;
            }

        }
    }
}
