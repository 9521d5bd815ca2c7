/*
 * Builds and caches the GL shader filters and the lists of filter categories and filters, and
 * persists those lists. The built-in programs are pass-through, matrix transform, Y/VU to RGB,
 * Y/VU overlay and adjust. They are created lazily from sContext, so init must run before any
 * getter. Categories come from shared preferences, then from a private app file, then from the
 * fixed asset paths in createFilters. getFilters flattens them into the shared sFilters list,
 * which favorites, indexes and lock insertion all work on. Changes are written back to shared
 * preferences as a count key plus one indexed path key per entry.
 */
package com.melnetor.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.stat.StatApi;
import com.melnetor.util.CommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class FilterFactory {

    /**
     * Pass-through vertex shader: positions are used as given and the texture coordinate is
     * forwarded unchanged. Most built-in filters share it, and it is also installed on the adjust
     * filter.
     */
    public static final String EMPTY_VERTEX = "attribute vec4 aPosition;" +
            "attribute vec2 aTextureCoord;" +
            "varying vec2 vTextureCoord;" +
            "void main() {" +
            "    gl_Position = aPosition;" +
            "    vTextureCoord = aTextureCoord;" +
            "}";

    /**
     * Treats aPosition.xy as the 2D point (x, y, 1), multiplies it by the 3x3 uMVPMatrix and keeps
     * the resulting xy, so the quad can be rotated, scaled and moved in the plane while z is kept.
     * With the vector on the left, GLSL multiplies by the transpose of the matrix as stored, so
     * callers must supply it in that layout.
     */
    private static final String TRANSFORM_VERTEX  = "uniform mat3 uMVPMatrix;" +
            "attribute vec4 aPosition;" +
            "attribute vec2 aTextureCoord;" +
            "varying vec2 vTextureCoord;" +
            "void main() {" +
            "    gl_Position = vec4((vec3(aPosition.xy, 1.0)*uMVPMatrix).xy, aPosition.z, 1.0);" +
            "    vTextureCoord = aTextureCoord;" +
            "}";

    /**
     * Combines a Y texture and an interleaved VU texture into RGB. V is read from component 0 and
     * U from component 3 of the VU sample, both centred by subtracting 0.5, then mixed into red,
     * green and blue with fixed coefficients, and alpha is forced to 1. Example: Y = 0.5 with U =
     * V = 0.5 gives grey (0.5, 0.5, 0.5).
     */
    private static final String NV21_FRAGNEBT =
            "varying mediump vec2 vTextureCoord;"+
                    "uniform sampler2D sTexY;"+
                    "uniform sampler2D sTexVU;"+
                    "void main()"+
                    "{"+
                    "\tmediump vec4 vecY = texture2D(sTexY, vTextureCoord);"+
                    "\tmediump vec4 vecVU = texture2D(sTexVU, vTextureCoord);"+
                    ""+
                    "\tmediump float Y = vecY[0];"+
                    "\tmediump float V = vecVU[0];"+
                    "\tmediump float U = vecVU[3];"+
                    ""+
                    "\tgl_FragColor[0] = Y + 1.402*(V-0.5);"+
                    "\tgl_FragColor[1] = Y - 0.34414*(U-0.5) - 0.71414*(V-0.5);"+
                    "\tgl_FragColor[2] = Y + 1.772*(U-0.5);"+
                    "\tgl_FragColor[3] = 1.0;"+
                    "}";

    /**
     * Converts the same Y/VU pair to RGB in getOverlay and adds half of it to the main texture's
     * colour, keeping that texture's alpha. Example: a base red of 0.4 and an overlay red of 0.6
     * give 0.4 + 0.3 = 0.7.
     */
    private static final String OVERLAY_FRAGMENT =
            "precision mediump float;\n" +
                    " varying highp vec2 vTextureCoord;\n" +
                    " uniform sampler2D texture;\n" +
                    " uniform sampler2D texY;\n" +
                    " uniform sampler2D texVU;\n" +
                    " \n" +
                    " vec3 getOverlay() {\n" +
                    " \tvec4 vecY = texture2D(texY, vTextureCoord);\n" +
                    " \tvec4 vecVU = texture2D(texVU, vTextureCoord);\n" +
                    " \tfloat Y = vecY[0];\n" +
                    " \tfloat V = vecVU[0];\n" +
                    " \tfloat U = vecVU[3];\n" +
                    " \tvec3 overlay;\n" +
                    " \toverlay[0] = Y + 1.402*(V-0.5);\n" +
                    "\toverlay[1] = Y - 0.34414*(U-0.5) - 0.71414*(V-0.5);\n" +
                    "\toverlay[2] = Y + 1.772*(U-0.5);\n" +
                    "\treturn overlay;\n" +
                    " }\n" +
                    " \n" +
                    " void main() {\n" +
                    "  vec4 color   = texture2D( texture, vTextureCoord );\n" +
                    "  vec3 overlay = getOverlay();\n" +
                    "  gl_FragColor = vec4( color.xyz + overlay*0.5 , color.w );\n" +
                    "}";

    public static final int FILTER_LAUNCH_COUNT_LIMIT = 12;
    public static final int FILTER_LAUNCH_COUNT_LIMIT_BY_DAY = 3;

    /**
     * These names are the private app files the loaders fall back to. They are also the key
     * prefixes in shared preferences, which is why the preference readers look up filter_list,
     * favorite_filter_list and category_list.
     */
    private static final String FILTERS_LIST_FILE = "filter_list";
    private static final String FAVORITE_FILTERS_LIST_FILE = "favorite_filter_list";
    private static final String CATEGORY_LIST_FILE = "category_list";
    private static final String TAG = "FilterFactory";
    private static final String[] LOCAL_RESOURCES = {"art", "film", "time", "leica", "color", "old", "lomo", "fresh", "shine"};

    /**
     * Category paths are relative to this root. A filter's path is its category path plus a
     * separator and a name, and getCategory relies on this when it strips the last segment.
     */
    private static final String PATH_FILTE_ROOT 		= "filters/";
    private static final String PATH_CATE_ORIGIN 	  	= PATH_FILTE_ROOT + "origin";
    private static final String PATH_CATE_DEFAULT	  	= PATH_FILTE_ROOT + "default";
    private static final String PATH_CATE_FLOWER	  	= PATH_FILTE_ROOT + "flower";
    private static final String PATH_CATE_SEX   	  	= PATH_FILTE_ROOT + "sex";
    private static final String PATH_CATE_SMILE   	  	= PATH_FILTE_ROOT + "smile";
    private static final String PATH_CATE_SUN   	  	= PATH_FILTE_ROOT + "sun";
    private static final String PATH_CATE_PARTICLE   	= PATH_FILTE_ROOT + "particle";
    private static final String PATH_CATE_BLING      	= PATH_FILTE_ROOT + "bling";
    private static final String PATH_CATE_MULTI_EXPO 	= PATH_FILTE_ROOT + "multi_expo";
    /**
     * Entries under the locked category are skipped when filters or categories are read back from
     * the private files, while openLock adds a filter from it directly.
     */
    private static final String PATH_CATE_LOCKED 	    = PATH_FILTE_ROOT + "locked";

    /**
     * Lazily created singletons for the built-in programs; each getter builds its instance once
     * and returns the same object afterwards.
     */
    public static Filter sEmptyFilter = null;
    public static Filter sNV21Filter = null;
    public static Filter sTransformFilter = null;
    public static Filter sAdjustFilter = null;
    public static Filter sOverlayFilter = null;

    /**
     * Set by init, and every Filter and FilterCategory built here receives it. getCategoryList,
     * getFavoriteFilterList and the save helpers return early while it is still null.
     */
    private static Context sContext = null;
    /**
     * Last array built by createFilters; createRandomFilters draws from it, so createFilters must
     * have run first.
     */
    private static FilterCategory[] sFilterCates = null;
    /**
     * Category instances cached by createFilters, so repeated calls reuse the same objects.
     */
    private static FilterCategory originFilterCategory = null;
    private static FilterCategory defaultFilterCategory = null;
    private static FilterCategory flowerFilterCategory = null;
    private static FilterCategory sexFilterCategory = null;
    private static FilterCategory smileFilterCategory = null;
    private static FilterCategory sunFilterCategory = null;
    private static FilterCategory particleFilterCategory  = null;
    private static FilterCategory multiExpoFilterCategory = null;
    private static FilterCategory blingFilterCategory = null;
    private static FilterCategory v25FilterCategory = null;
    /**
     * Opened with the name FilterFactory in private mode by whichever reader or writer runs first,
     * then shared by all of them.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Current categories in display order; getCategory replaces this list on each call and may
     * prepend or append entries.
     */
    private static List<FilterCategory> sFilterCategories;
    /**
     * Flattened filters of all categories in category order; getFilters rebuilds it whenever it is
     * null or empty.
     */
    private static List<Filter> sFilters = null;
    /**
     * Favorite filters, pruned against sFilters by getFavoriteFilters and updateFilterList.
     */
    private static List<Filter> sFavorite = null;

    /**
     * Compared case-insensitively with a filter's English name by isFilterNeedHide.
     */
    private static String[] hideFiltersName = {"milktea","fall","latte","tint","believe","verdant","sundae","fancy", "eden" ,"stray","starry" ,"dew" ,"neon", "Utopia", "Graffiti"};


    /**
     * Must run before any other method here, since filters, categories and preference lookups all
     * use the stored context.
     */
    public static void init(Context context) {
        sContext = context;
    }

    public static Filter getEmptyFilter() {
        if (sEmptyFilter == null) {
            // The fragment stage samples the single texture and writes its colour unchanged, so
            // this filter just copies its input.
            sEmptyFilter = new Filter(sContext, EMPTY_VERTEX, "precision mediump float;" +
                    "varying vec2 vTextureCoord;" +
                    "uniform sampler2D texture;" +
                    "\tvoid main() {" +
                    "    vec4 color = texture2D(texture, vTextureCoord);" +
                    "  gl_FragColor = color;" +
                    "}");
        }
        return sEmptyFilter;
    }

    public static Filter getNV21Filter() {
        if (sNV21Filter == null) {
            sNV21Filter = new Filter(sContext, EMPTY_VERTEX, NV21_FRAGNEBT);
        }
        return sNV21Filter;
    }

    public static Filter getTransformFilter() {
        if (sTransformFilter == null) {
            // Same copy-through fragment code as the empty filter; only the vertex stage differs,
            // so the output is the input moved by uMVPMatrix.
            sTransformFilter = new Filter(sContext, TRANSFORM_VERTEX, "precision mediump float;" +
                    "varying vec2 vTextureCoord;" +
                    "uniform sampler2D texture;" +
                    "\tvoid main() {" +
                    "    vec4 color = texture2D(texture, vTextureCoord);" +
                    "  gl_FragColor = color;" +
                    "}");
        }
        return sTransformFilter;
    }

    public static Filter getAdjustFilter() {
        if (sAdjustFilter == null) {
            // Built from the adjust entry of the default category, then its vertex shader is
            // replaced by the pass-through one.
            sAdjustFilter = new Filter(sContext, PATH_CATE_DEFAULT + "/adjust");
            sAdjustFilter.setVertexShader(EMPTY_VERTEX);
        }
        return sAdjustFilter;
    }

    public static Filter getOverlayFilter() {
        if (sOverlayFilter == null) {
            sOverlayFilter = new Filter(sContext, EMPTY_VERTEX, OVERLAY_FRAGMENT);
        }
        return sOverlayFilter;
    }

    /**
     * Inserting at index 1 needs at least one filter already in the list, or add throws.
     */
    public static void openLock(){
        // The new filter comes from the locked category, which the file loaders skip. It goes to
        // position 1, right after the first filter, and the whole list is then rewritten to the
        // filter_list preference keys.
        Filter mFilter = new Filter(sContext,PATH_CATE_LOCKED + "/new2");
        if(sFilters==null){
            sFilters = getFilters();
        }
        if(sFilters!=null){
            sFilters.add(1,mFilter);
            saveFiltersToFile(sContext, sFilters, FILTERS_LIST_FILE);
        }

    }
    /**
     * Set by openShareLock and visible to other classes in this package; nothing here resets it.
     */
    static boolean sShareLockOpened = false;

    public static void openShareLock(){
        sShareLockOpened = true;
    }

    /**
     * getFilters runs first because Java evaluates the left operand first, so sFilters exists
     * before getFavoriteFilters compares favorites against it.
     */
    public static int getFiltersCountWithFavoriteAndNormal() {
        return getFilters().size() + getFavoriteFilters().size();
    }

    public static List<Filter> getFilters(){
        if (
                sFilters == null
                        || (sFilters!=null && sFilters.size()==0)
                ) {
            // The list is rebuilt only when it is missing or empty. Otherwise the cached list is
            // returned as is, and the statistics event is still sent.
            sFilters = new ArrayList<Filter>();
            // getCategory fills sFilterCategories from preferences, the file or createFilters.
            // sFilters is empty at this point, so its loop that adds categories for unknown filter
            // paths does nothing.
            getCategory();
            // Second fallback for when no categories are loaded: the built-in set is added, null
            // slots are skipped, and the result is saved.
            if(sFilterCategories == null || (sFilterCategories!=null && sFilterCategories.size()==0)){
                if(sFilterCategories==null) sFilterCategories = new ArrayList<FilterCategory>();
                FilterCategory[] ftCategories = createFilters();
                if(ftCategories != null){
                    for(int i=0; i<ftCategories.length; i++){
                        if(ftCategories[i]!=null)
                            sFilterCategories.add(ftCategories[i]);
                    }
                    saveCategoryToFile(sContext, sFilterCategories, CATEGORY_LIST_FILE);
                }
            }
            // Categories are flattened in order, so a filter's index in sFilters follows its
            // category's position. A category whose filter list is null adds nothing.
            Iterator<FilterCategory> ftCatgIter = sFilterCategories.iterator();
            FilterCategory ftCat = null;
            while(ftCatgIter.hasNext()){
                ftCat = ftCatgIter.next();
                if(ftCat.getFilters() != null){
                    sFilters.addAll(ftCat.getFilters());
                }
            }

        }
        // Reports the current filter count as a statistics event. Any exception is swallowed, so
        // the event cannot affect the returned list.
        try {
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("filters_sum", "" + sFilters.size());
            StatApi.onEvent(sContext, "res_manager_event", parameter);
        } catch(Exception e) {

        }
        return sFilters;
    }

    /**
     * Sends the same filters_sum event that ends getFilters.
     */
    private static void postFiltersNum() {
        try {
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("filters_sum", "" + sFilters.size());
            StatApi.onEvent(sContext, "res_manager_event", parameter);
        } catch(Exception e) {

        }
    }

    public static List<Filter> getFavoriteFilters(){
        // Favorites come from shared preferences first, then from the private favorites file,
        // otherwise the list starts empty. The result is cached in sFavorite.
        if(sFavorite == null)
            sFavorite = getFavoriteFilterList();
        if(sFavorite == null)
            sFavorite = loadFiltersFromFile(sContext, FAVORITE_FILTERS_LIST_FILE);
        if(sFavorite == null)
            sFavorite = new ArrayList<Filter>();
        // Favorites missing from sFilters are collected first and removed afterwards, because
        // removing inside the for-each loop would throw ConcurrentModificationException. sFilters
        // must already be built, for example by getFilters.
        List<Filter> mtempData = new LinkedList<Filter>();
        for(Filter filter : sFavorite){
            if(!sFilters.contains(filter)){
                mtempData.add(filter);
            }
        }
        sFavorite.removeAll(mtempData);
        return sFavorite;
    }

    /**
     * Returns null before categories are loaded, for an empty path, or when no category path
     * matches exactly. The match is case-sensitive, unlike the matching in getCategory.
     */
    public static FilterCategory getCategoryByPath(@NonNull String path){
        if(sFilterCategories == null)
            return null;
        if(!TextUtils.isEmpty(path)){
            for(FilterCategory filterCategory : sFilterCategories)
                if(filterCategory.getPath().equals(path))
                    return filterCategory;
        }
        return null;
    }

    public static List<FilterCategory> getCategory(){
        // Each call reloads the categories and replaces the cached list. It tries shared
        // preferences, then the private category file, then the built-in set from createFilters,
        // which is saved so that later calls find it in preferences.
        FilterFactory.sFilterCategories = getCategoryList();
        if(FilterFactory.sFilterCategories==null){
            FilterFactory.sFilterCategories = loadCategoryFromFile(sContext, CATEGORY_LIST_FILE);
        }
        if(FilterFactory.sFilterCategories==null ){
            FilterFactory.sFilterCategories = new ArrayList<>();
            FilterCategory[] ftCategories = createFilters();
            if(ftCategories != null && FilterFactory.sFilterCategories!=null){
                for(int i=0; i<ftCategories.length; i++){
                    if(ftCategories[i]!=null)
                        FilterFactory.sFilterCategories.add(ftCategories[i]);
                }
                saveCategoryToFile(sContext, FilterFactory.sFilterCategories, CATEGORY_LIST_FILE);
            }
        }

        // Without a filter list there is nothing to reconcile, so on this path the bling category
        // is not added.
        if (sFilters == null) {
            return sFilterCategories;
        }

        for(int i = 0; i < sFilters.size(); ++i) {
            Filter filter = sFilters.get(i);
            String path = filter.getPath();
            // A filter's category is its path up to the last separator; for example
            // filters/flower/rose gives filters/flower. A path with no separator makes lastIndexOf
            // return -1, and substring then throws.
            final String category = path.substring(0, path.lastIndexOf(File.separator));

            boolean find = false;
            for(int j = 0; j < FilterFactory.sFilterCategories.size(); ++j) {
                FilterCategory c = FilterFactory.sFilterCategories.get(j);
                // Matching ignores case, so filters/Flower finds filters/flower.
                if (category.equalsIgnoreCase(c.getPath())) {
                    find = true;
                    break;
                }
            }
            if(!find){
                FilterCategory noLoaFilterCategory = new FilterCategory(sContext, category);
                // A missing category is put first and the list is saved after each insertion. Two
                // filters in the same unknown category add it only once, because the second
                // filter's check sees the first insertion.
                FilterFactory.sFilterCategories.add(0, noLoaFilterCategory);
                saveCategoryToFile(sContext, FilterFactory.sFilterCategories, CATEGORY_LIST_FILE);
            }
        }

        // Makes sure the bling category is in the list, appending it at the end. contains relies
        // on FilterCategory.equals, so whether a fresh instance matches a loaded one depends on
        // that method.
        FilterCategory blingFilterCategory = new FilterCategory(sContext, PATH_CATE_BLING);
        if(!FilterFactory.sFilterCategories.contains(blingFilterCategory)){
            FilterFactory.sFilterCategories.add(new FilterCategory(sContext, PATH_CATE_BLING));
            saveCategoryToFile(sContext, FilterFactory.sFilterCategories, CATEGORY_LIST_FILE);
        }


        return FilterFactory.sFilterCategories;
    }

    /**
     * Takes the filter's index in sFilters, raises -1 (not found) to 0, then adds the number of
     * favorites. Example: with 3 favorites, a filter at position 2 gives 5, and an unknown filter
     * gives 3.
     */
    public static int getFilterIndex(Filter filter) {
        getFilters();
        int index = 0;
        index = sFilters.indexOf(filter);
        index = Math.max(index, 0);
        if(sFavorite != null)
            index += sFavorite.size();
        return index;
    }

    /**
     * Writes all three lists to shared preferences. A null or empty list is skipped, so its stored
     * keys keep their old values.
     */
    public static void save(){
        saveFiltersToFile(sContext, sFilters, FILTERS_LIST_FILE);
        saveFiltersToFile(sContext, sFavorite, FAVORITE_FILTERS_LIST_FILE);
        saveCategoryToFile(sContext, sFilterCategories, CATEGORY_LIST_FILE);
    }

    /**
     * Builds the built-in categories once and reuses them, but makes a new array on each call and
     * stores it in sFilterCates. The array order, with multi-exposure before particle, is the
     * order in which callers add them.
     */
    public static FilterCategory[] createFilters(){
        if(originFilterCategory==null)
            originFilterCategory = new FilterCategory(sContext, PATH_CATE_ORIGIN);
        if(defaultFilterCategory==null)
            defaultFilterCategory = new FilterCategory(sContext, PATH_CATE_DEFAULT);
        if(flowerFilterCategory==null)
            flowerFilterCategory = new FilterCategory(sContext, PATH_CATE_FLOWER);
        if(sexFilterCategory==null)
            sexFilterCategory = new FilterCategory(sContext, PATH_CATE_SEX);
        if(smileFilterCategory==null)
            smileFilterCategory = new FilterCategory(sContext, PATH_CATE_SMILE);
        if(sunFilterCategory==null)
            sunFilterCategory = new FilterCategory(sContext, PATH_CATE_SUN);
        if(particleFilterCategory==null)
            particleFilterCategory = new FilterCategory(sContext, PATH_CATE_PARTICLE);
        if(multiExpoFilterCategory==null)
            multiExpoFilterCategory = new FilterCategory(sContext, PATH_CATE_MULTI_EXPO);

        sFilterCates = new FilterCategory[] {
                originFilterCategory,
                defaultFilterCategory,
                flowerFilterCategory,
                sexFilterCategory,
                smileFilterCategory,
                sunFilterCategory,
                multiExpoFilterCategory,
                particleFilterCategory
        };
        return sFilterCates;
    }

    /**
     * Picks count distinct filters: first a random category, then a random filter in it, retrying
     * whenever that filter equals one already chosen. The loop advances only on a new pick, so
     * createFilters must have run and the categories together must hold at least count distinct
     * filters.
     */
    public static Filter[] createRandomFilters(Context context, int count) {
        Filter[] rand = new Filter[count];

        Random random = new Random(System.currentTimeMillis());
        for (int index = 0; index < count; ) {
            // nextFloat lies in [0, 1), so the truncated product is always a valid index; for
            // example 0.99 times 8 categories gives 7.
            int filterIndex = (int) (random.nextFloat() * sFilterCates.length);
            ArrayList<Filter> filters = sFilterCates[filterIndex].getFilters();
            int idx = (int) (random.nextFloat() * filters.size());
            Filter filter = filters.get(idx);
            boolean conatins = false;
            for (Filter f : rand) {
                if (filter.equals(f)) {
                    conatins = true;
                    break;
                }
            }
            if (!conatins) {
                rand[index++] = filter;
            }
        }

        return rand;
    }

    /**
     * Reads one filter path per line from a private app file, skipping lines under the locked
     * category. Any exception, such as a missing file, returns null so callers can fall back.
     */
    private static List<Filter> loadFiltersFromFile(Context context, String srcFile) {
        List<Filter> retVal = new ArrayList<Filter>();
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(srcFile);
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String aiString;
            while ((aiString = bufferedReader.readLine()) != null) {
                // An empty line ends the list; lines after it are not read.
                if(aiString == null || aiString.isEmpty()) break;
                Log.d(TAG, "loadFiltersFromFile: " + aiString);
                if(aiString.trim().startsWith(PATH_CATE_LOCKED)){
                    continue;
                }
                retVal.add(new Filter(context, aiString));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the reader, stream reader and stream whether or not reading worked.
            CommonUtil.closeSilently(bufferedReader);
            CommonUtil.closeSilently(inputStreamReader);
            CommonUtil.closeSilently(fileInputStream);
        }
        Log.d(TAG, "loadFiltersFromFile: listSize=" + retVal.size() + " ,srcFile=" + srcFile);
        return retVal;
    }

    /**
     * Uses the same one-path-per-line format as the filter file, but an empty line does not stop
     * reading, and the untrimmed line builds the category. A line equal to the locked path,
     * ignoring case and surrounding spaces, is skipped.
     */
    private static List<FilterCategory> loadCategoryFromFile(Context context, String srcFile) {
        List<FilterCategory> retVal = new ArrayList<FilterCategory>();
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(srcFile);
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String aiString;
            while ((aiString = bufferedReader.readLine()) != null) {
                String category = aiString.trim();
                if(category.equalsIgnoreCase(PATH_CATE_LOCKED)){
                    continue;
                }
                retVal.add(new FilterCategory(context, aiString));
                Log.d(TAG, aiString);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            CommonUtil.closeSilently(bufferedReader);
            CommonUtil.closeSilently(inputStreamReader);
            CommonUtil.closeSilently(fileInputStream);
        }
        Log.d(TAG, "loadCategoryFromFile: listSize=" + retVal.size() + " ,srcFile=" + srcFile);
        return retVal;
    }

    /**
     * Stores the list size under destFile and each filter path under destFile plus its index, for
     * example filter_list0 and filter_list1. Keys beyond a shorter new size stay from earlier
     * saves but are ignored, because readers stop at the stored count. Each value is applied
     * through its own editor.
     */
    private static void saveFiltersToFile(Context context, List<Filter> list, String destFile) {
        if (list != null) {
            Log.d(TAG, "saveFiltersToFile: listSize=" + list.size() + " ,destFile=" + destFile);
            if(list==null || list.size()==0)
                return;
            // Opens shared preferences on first use; with no context yet, the save is dropped.
            if(mSharedPreferences==null) {
                if(sContext == null)
                    return;
                mSharedPreferences = sContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
            }
            mSharedPreferences.edit().putInt(destFile, list.size()).apply();
            for (int i = 0; i < list.size(); i++) {
                String path = list.get(i).getPath();
                mSharedPreferences.edit().putString(destFile + i, path).apply();
            }
        }
    }

    /**
     * Uses the same key layout as saveFiltersToFile, but writes everything through one editor so
     * the count and paths are applied together.
     */
    private static void saveCategoryToFile(Context context, List<FilterCategory> list, String destFile) {
        if(list!=null){
            Log.d(TAG, "saveCategoryToFile: listSize=" + list.size() + " ,destFile=" + destFile);
            if(list.size()==0)
                return;
            if(mSharedPreferences==null) {
                if(sContext == null)
                    return;
                mSharedPreferences = sContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(destFile, list.size());
            for (int i = 0; i < list.size(); i++) {
                String path = list.get(i).getPath();
                editor.putString(destFile + i, path);
            }
            editor.apply();
        }
    }

    /**
     * Builds sFilters if needed, appends the filter at the end and saves the list. It returns true
     * in every case, and a filter already present is added again.
     */
    public static boolean getFiltersGift(Filter filter){
        if(sFilters==null) sFilters = getFilters();
        sFilters.add(filter);
        saveFiltersToFile(sContext, sFilters, FILTERS_LIST_FILE);
        return true;
    }

    /**
     * Replaces sFilters with the given list, drops favorites no longer in it, and saves both
     * lists. sFilters and sFavorite must already exist. An empty list is not saved, because
     * saveFiltersToFile skips empty lists.
     */
    public static void updateFilterList(List<Filter> filterList){
        saveFiltersToFile(sContext, filterList, FILTERS_LIST_FILE);
        // Clearing and refilling keeps the same list object, so code holding the list from
        // getFilters sees the update.
        sFilters.clear();
        sFilters.addAll(filterList);
        Log.v(TAG, "updateFilterList before:"+sFilters.size() + "#" + sFavorite.size());
        if(sFilters.size()==0){
            sFavorite.clear();
        }else {
            // The i-- after a removal rechecks the slot the next element shifted into; removing
            // index 1 of [a, b, c] moves c to index 1, which is examined next.
            for (int i = 0; i < sFavorite.size(); i++) {
                if (!sFilters.contains(sFavorite.get(i))) {
                    sFavorite.remove(sFavorite.get(i));
                    i--;
                }
            }
        }
        Log.v(TAG, "updateFilterList after:"+sFilters.size() + "#" + sFavorite.size());
        saveFiltersToFile(sContext, sFavorite, FAVORITE_FILTERS_LIST_FILE);
    }

    /**
     * Shares its cached instance with createFilters, so both hand out the same object.
     */
    public static FilterCategory getOriginFilterCategory(){
        if(originFilterCategory==null)
            originFilterCategory = new FilterCategory(sContext, PATH_CATE_ORIGIN);
        return originFilterCategory;
    }


    /**
     * True when the filter's English name equals any hideFiltersName entry, ignoring case.
     */
    private static boolean isFilterNeedHide(Filter item){
        boolean isNeedHid = false;
        for(String str : hideFiltersName){
            if(str.equalsIgnoreCase(item.getEnglishName())){
                isNeedHid = true;
                break;
            }
        }
        return isNeedHid;
    }

    /**
     * Rebuilds a filter list from the filter_list preference keys written by saveFiltersToFile;
     * returns null when the stored count is 0 or missing.
     */
    private static List<Filter> getFilterList(){
        if(mSharedPreferences==null) {
            mSharedPreferences = sContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
        }
        int length = mSharedPreferences.getInt("filter_list", 0);
        List<Filter> list = null;
        Log.v(TAG, "getFilterList:"+length);
        if (length != 0) {
            list = new ArrayList<Filter>();
            for (int i = 0; i < length; i++){
                String path = mSharedPreferences.getString("filter_list"+i, "");
                if(path != ""){
                    Filter nFilter = new Filter(sContext, path);
                    list.add(nFilter);

                }
            }
        }
        return list;
    }

    /**
     * Uses the same layout under favorite_filter_list. It returns null without a context or stored
     * count, which lets getFavoriteFilters fall back to the private file.
     */
    private static List<Filter> getFavoriteFilterList(){
        List<Filter> list = null;
        if(sContext!=null) {
            if (mSharedPreferences == null) {
                mSharedPreferences = sContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
            }
            int length = mSharedPreferences.getInt("favorite_filter_list", 0);
            Log.v(TAG, "getFavoriteFilterListLength:" + length);
            if (length != 0) {
                list = new ArrayList<Filter>();
                for (int i = 0; i < length; i++) {
                    String path = mSharedPreferences.getString("favorite_filter_list" + i, "");
                    if (path != "") {
                        Filter nFilter = new Filter(sContext, path);
                        list.add(nFilter);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Reads categories the same way under category_list; a null result makes getCategory try the
     * private file next.
     */
    private static List<FilterCategory> getCategoryList(){
        List<FilterCategory> list = null;
        if(sContext != null) {
            if (mSharedPreferences == null) {
                mSharedPreferences = sContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
            }
            int length = mSharedPreferences.getInt("category_list", 0);
            Log.v(TAG, "getCategoryList:" + length);
            if (length != 0) {
                list = new ArrayList<FilterCategory>();
                for (int i = 0; i < length; i++) {
                    String path = mSharedPreferences.getString("category_list" + i, "");
                    if (path != "") {
                        list.add(new FilterCategory(sContext, path));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns the index of the first filter whose type is 1, or -1 if there is none.
     */
    public static int getLockFilterIndexOfFilters(){
        // Goes through getFilters, so the list is built if needed and a statistics event is sent
        // on each call.
        List<Filter> filters = FilterFactory.getFilters();
        for (int i = 0; i < filters.size();i++){
            Filter currentFilter = filters.get(i);
            if(currentFilter.getType() == 1){
                return i;
            }
        }
        return -1;
    }

    /**
     * Exact, case-sensitive match against the fixed LOCAL_RESOURCES names. A null pathName throws
     * NullPointerException as soon as equals is called on it.
     */
    public static boolean constainsInAssets(String pathName) {
        for (String s : LOCAL_RESOURCES) {
            if (pathName.equals(s)) {
                return true;
            }
        }
        return false;
    }

}
