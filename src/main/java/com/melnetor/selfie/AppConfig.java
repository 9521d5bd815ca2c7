/*
 * Holds the app's shared runtime state (screen size, start mode, flags, a list of returned URIs)
 * in one lazily created instance. It also wraps a single private SharedPreferences file with typed
 * getters and setters, each with its own default. Callers must set appContext before any
 * preference or version method runs, because the preference file is opened from it on first use
 * and version data is read through its PackageManager. Several methods compare a stored integer
 * with the current version code to detect the first run after an update. It also configures and
 * starts the ad SDK.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;

import com.melnetor.util.CommonConfig;
import com.melnetor.util.CompatibilityUtil;
import com.melnetor.util.LocationManager;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.SdkInitializer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Only one instance exists, obtained through getInstance(), because the constructor is private;
 * its public fields act as global state for the whole app.
 */
public class AppConfig {

    /**
     * Stays null until the first getInstance() call builds the instance.
     */
    private static AppConfig mAppConfig = null;
    /**
     * Evaluated once, when the class is loaded, so a storage path that changes later is not
     * reflected here.
     */
    public final static String RES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public final static String START_CHANNEL_ANIM = "start_channel_anim";
    public final static String LimitCount = "limitlaunchlength";

    /**
     * Filled by addReturnUri() and emptied by clearReturnUri(); getReturnUriList() hands out this
     * same list object rather than a copy.
     */
    private ArrayList<Uri> mReturnUriList = new ArrayList<Uri>();
    public boolean isSupportFalsh = false;

    public int mScreenW = 0;
    public int mScreenH = 0;

    public int screenWidth;
    public int screenHeight;


    public final static String TOTAL_LAUNCH_COUNT = "TotalLaunchCount";
    public final static String TOTAL_LAUNCH_DAY_COUNT = "TotalLaunchDayCount";
    public final static String LaunchCount = "launchCountIn7days";
    public final static String LastLaunchTime = "lastlaunchtime";
    /**
     * Differs from LastLaunchTime above only in letter case, so the two constants name two
     * separate preference entries.
     */
    public final static String LAST_LAUNCH_TIME = "LastLaunchTime";

    public boolean isMainActivtyAlive = false;

    public final static String LikeApp = "likeapp20151130";
    public final static String ClickOk = "likeappOk";

    public final static String TOTAL_CAPTURE_COUNT = "TotalCaptureCount";

    public boolean changeToPersonalWkList = false;

    public LocationManager mLocationManager = null;


    public final static String CollageFacebookShareUnLock = "isCollageFaceBookUnlocked";
    public final static String CollageUnlock = "isCollageUnlocked";
    public final static String FilterShareUnlock = "filterShareToUnlock";

    public final static String FilterLaunchCount = "launchFilterCount";

    public final static String FilterLaunchCountByDay = "launchFilterCountByDay";

    public final static String LastFilterLaunchTime = "lastFilterLaunchTime";

    public boolean isFromHome = false;
    public static final int MODE_START_NORMALLY = 1;
    public static final int MODE_START_FROM_OTHER_APP = 2;
    public Context appContext = null;

    /**
     * Opened lazily: every accessor below checks for null and opens the "config_pref" file from
     * appContext first, so appContext must be assigned before the first preference call.
     */
    private SharedPreferences mPref = null;

    private static final String SP_NAME = "config_pref";

    private static final String KEY_TOUCH_SCREEN = "camera_touch_screen_key";
    private static final String KEY_CAMERA_FLASH = "camera_flash_key";
    private static final String KEY_CAMERA_DELAYTIME = "camera_delay_time_key";
	
    public final static String SP_KEY_FIRST_BRIGHT_TIPS = "sp_key_first_bright_tips";
    public final static String SP_KEY_SHOP_NEW_RES_TAG = "sp_key_shop_new_res_tag_mainact";
    public final static String SP_KEY_SHOP_NEW = "shop_AAA_new";
    public final static String SP_KEY_COLLAGE_NEW = "collage_new";
    public final static String SP_KEY_FILTER_NEW = "filter_new";
    public final static String SP_KEY_MAINEDITOR_STAMP_NEW_RES_TAG = "sp_key_editor_stamp_new_res_tag_mainact";
    public final static String SP_KEY_SHOP_NEW_RES_SHOW = "sp_key_shop_new_res_tag_hasshow";
    public final static String SP_KEY_SHOP_NEW_RES_REQUESTTIME = "sp_key_shop_new_res_tag_requesttime";
    public final static String SP_KEY_ADCANCE_EDITOR_NEW = "adedit_new";
    public final static String SP_KEY_HOME_CHALLENGE_NEW = "home_challenge_new";	
    public final static String SP_KEY_CAMERA_TOP_MORE = "camera_top_more";
    public final static String SP_KEY_VERSION_SHORTCUT_GALLERY = "SP_KEY_VERSION_SHORTCUT_GALLERY";
    public final static String SP_KEY_GOOGLE_INAPP_OBJ = "sp_key_google_inapp_obj";

    public boolean isHaveWaterMarker = true;// 是否有水印
    public boolean isFirstStartWaterAnim = false;
    /**
     * Kept in memory only; unlike the preference-backed settings it resets to true on each new
     * process.
     */
    private boolean isMakeupOpen = true;
    
    public String mCountry = null;
    public String mSavePath = null;
    /**
     * Captured once, when the single instance is built; a later change of the device locale does
     * not update it.
     */
    public final String mLanguage = Locale.getDefault().getLanguage();
    
    public boolean isStartCapture = false;
    public boolean mBoolAlreadyInitSdk = false;
    
    private AppConfig() {
	// Like mLanguage, the country is read once here and is what isTRCountry() tests.
	mCountry = Locale.getDefault().getCountry();
    }

    /**
     * 单例获取配置类
     * 
     * @return
     */
    public static AppConfig getInstance() {
	// The first call creates the instance, and every later call returns that same object.
	if (mAppConfig == null) {
	    mAppConfig = new AppConfig();
	}
	return mAppConfig;

    }

    public void setMakeUpOpen(boolean open) {
    	isMakeupOpen = open;
	}
    
    public boolean getMakeUpOpend() {
		return isMakeupOpen;
	}
    
    public boolean isTRCountry() {
	// True only when the country captured at construction is exactly "TR"; a null country gives
	// false.
	return mCountry == null ? false : (mCountry.equals("TR") ? true : false);
    }

    public void setPreferenceValue(String key, boolean value) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    Editor edit = mPref.edit();
	    edit.putBoolean(key, value);
	    // apply() makes the new value visible to later reads right away and writes it to disk in
	    // the background, so the caller does not block.
	    edit.apply();
	}

    public void setPreferenceValue(String key, long value) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    Editor edit = mPref.edit();
	    edit.putLong(key, value);
	    edit.apply();
	}
    
    public void setPreferenceValue(String key, String value) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    Editor edit = mPref.edit();
	    edit.putString(key, value);
	    edit.apply();
	}
    
    public String getPreferenceValue(String key, String defaultValue) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getString(key, defaultValue);
	}
	
    /**
     * Despite the name, this reads and increments: it returns the stored count (0 if absent) and
     * saves count + 1. For example, the first call returns 0 and stores 1; the second returns 1
     * and stores 2.
     */
    public int getPreference(final String key) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    int count = mPref.getInt(key, 0);
	    Editor edit = mPref.edit();
	    edit.putInt(key, count + 1);
	    edit.apply();
	    return count;
	}
    
	public int getPreferenceValue(String key, int defaultValue) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getInt(key, defaultValue);
	}
	
    /**
     * A missing key reads as true.
     */
    public boolean getUser(final String key) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getBoolean(key, true);
	}

    public String getPreferenceDate() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // Same key as SP_KEY_SET_CURRENTTIME; an unset value reads as the empty string.
	    return mPref.getString("set_current_time", "");
	}

    public int getPreferenceOlympic() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // Same key as SP_KEY_SET_OLYMPIC; an unset value reads as 1.
	    return mPref.getInt("set_olympic", 1);
	}

    public void setPreferenceValue(String key, int value) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    Editor edit = mPref.edit();
	    edit.putInt(key, value);
	    edit.apply();
	}
    
    /**
     * 获取是否收藏水印
     * 
     * @return
     */
    public boolean getWaterMakerValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}

		// The default depends on the channel: if the setting was never saved, the watermark is on
		// unless CompatibilityUtil.isToBChannel() reports true.
		boolean defaultValue = !CompatibilityUtil.isToBChannel(appContext);
	    // The key constant is declared below the method; Java allows this for static final fields.
	    return mPref.getBoolean(SP_KEY_SET_WATERMARSK, defaultValue);
	}

    /**
     * 获取水印使用时候的键值
     * 
     * @return
     */
    public final static String SP_KEY_SET_WATERMARSK = "set_watermark";

    /**
     * 获取是否保持横屏的镜像
     * 
     * @return
     */
    public boolean getMirrorValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
    	
    	// Uses the same channel-dependent default as the watermark setting: on unless
    	// isToBChannel() is true.
    	final boolean defaultValue = !CompatibilityUtil.isToBChannel(appContext);
	    return mPref.getBoolean(SP_KEY_SET_MIRROR, defaultValue);
	}
    public final static String SP_KEY_SET_MIRROR = "set_mirror";
    /**
     * 获取fastselfie
     * 
     */
    public boolean getFastSelfieValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}

		// The default is the reverse of the watermark and mirror defaults: fast selfie is on only
		// for the channel that isToBChannel() reports.
		final boolean defaultValue = CompatibilityUtil.isToBChannel(appContext);
	    return mPref.getBoolean(SP_KEY_SET_FASTSELFIE, defaultValue);
	}
    public final static String SP_KEY_SET_FASTSELFIE = "set_fastselfie";
    

    /**
     * 获取是否有new标志
     * 
     * @return
     */
    public boolean getHomeNewIconChallengeValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // A "new" marker that reads true until some caller stores false under the same key; the
	    // other *New* getters below follow the same pattern.
	    return mPref.getBoolean(SP_KEY_HOME_CHALLENGE_NEW, true);
	}

    /**
     * 获取镜像有无new标志
     * 
     * 
     * @return
     */
    public boolean getMirrorNewFlag() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getBoolean(SP_KEY_SET_MIRROR_NEW, true);
	}
    public final static String SP_KEY_SET_MIRROR_NEW = "set_mirror_new";

    /**
     * 获取水印 标志下标
     * 
     * @return
     */
    public int getWaterMarkIndex() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // An index that was never saved reads as 1, not 0.
	    return mPref.getInt(SP_KEY_WATERMARK_INDEX, 1);
	}
    public final static String SP_KEY_WATERMARK_INDEX = "watermark_index";

    public void setWaterMarkIndex(int index) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    Editor edit = mPref.edit();
	    edit.putInt(SP_KEY_WATERMARK_INDEX, index);
	    edit.apply();
	}

    /**
     * Stores a boolean exactly as setPreferenceValue(String, boolean) does.
     */
    public void setPreferenceBooleanValue(String key, boolean value) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    Editor edit = mPref.edit();
	    edit.putBoolean(key, value);
	    edit.apply();
	}

    public boolean getPreferenceBooleanValue(String key) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // Defaults to true; use the two-argument overload when a missing key should read as false.
	    return mPref.getBoolean(key, true);
	}
    
    public boolean getPreferenceBooleanValue(String key, boolean defaultVal) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getBoolean(key, defaultVal);
	}
    


    /**
     * 获取水印第一次加载的标志
     * 
     * @return
     */
    public boolean getWaterMarkFirstLoad() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // One-shot flag: the first call returns true and stores false, so every later call returns
	    // false.
	    boolean waterFirst = mPref.getBoolean(SP_KEY_LOAD_WATERMARK, true);
	    if (waterFirst) {
		Editor edit = mPref.edit();
		edit.putBoolean(SP_KEY_LOAD_WATERMARK, false);
		edit.apply();
	    }
	    return waterFirst;
	}
    public final static String SP_KEY_LOAD_WATERMARK = "load_watermark";

    public void saveMakeUpItemIndex(String make) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    Editor edit = mPref.edit();
	    edit.putString(SP_KEY_MAKEUP_USE_INDEX_PRE, make);
	    edit.apply();
	}

    /*
     * 记录当前使用的值
     */
    public final static String SP_KEY_MAKEUP_USE_INDEX_PRE = "makeup_item_index_pre";

    public String getMakeUpItemIndex() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // Returns the empty string when nothing has been saved.
	    return mPref.getString(SP_KEY_MAKEUP_USE_INDEX_PRE, "");
	}

    /**
     * 是否保存原图
     * 
     * @return
     */
    public boolean getSaveOriginImageValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // Off unless explicitly saved as true.
	    return mPref.getBoolean(SP_KEY_SAVE_ORIGIN, false);
	}
    public final static String SP_KEY_SAVE_ORIGIN = "save_origin_image";

    /**
     * 是否设置home 界面的key
     * 
     * @return
     */
    public boolean getSettingHomeOpenValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getBoolean(SP_KEY_SETTING_HOME_OPEN, true);
	}
    public final static String SP_KEY_SETTING_HOME_OPEN = "setting_home_open";

    /**
     * 判断collage 图标的是否有new的标志
     * 
     * 
     * @return
     */
    public boolean getCollageIconHomeNewValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getBoolean(SP_KEY_COLLAGE_HOME_NEW_ICON, true);
	}
    public final static String SP_KEY_COLLAGE_HOME_NEW_ICON = "setting_home_new_icon2";

    /**
     * 开机动画切换logo
     * 
     * @return
     */
    public boolean getStartChannelAnimValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // Reads the START_CHANNEL_ANIM key and defaults to true.
	    return mPref.getBoolean(START_CHANNEL_ANIM, true);
	}

    public boolean getSettingFastSelfieItemNewValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getBoolean(SP_KEY_SETTING_FASTSELFIE_NEW_ITEM, true);
	}
    public final static String SP_KEY_SETTING_FASTSELFIE_NEW_ITEM = "setting_fastselfie_new_item";
    
    public boolean getSettingRealTimeBeautyItemNewValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getBoolean(SP_KEY_SETTING_REALTIME_NEW_ITEM, true);
	}
    public final static String SP_KEY_SETTING_REALTIME_NEW_ITEM = "setting_realtime_new_item";
    
    public boolean getHallowmasActionNewValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getBoolean(SP_KEY_HALLOWMAS_ACTION_NEW_ICON, true);
	}
    public final static String SP_KEY_HALLOWMAS_ACTION_NEW_ICON = "hallowmas_action_new_icon";

    public boolean getHomeMakeupNewValue() {
	if (mPref == null) {
	    mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
	}
	return mPref.getBoolean(SP_KEY_MAKEUP_HOME_NEW_ICON, true);
    }

    public final static String SP_KEY_MAKEUP_HOME_NEW_ICON = "makeup_home_new_icon2";

    public boolean isFirstLoadAfterUpdate(String key) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    boolean result = false;
	    // An unset key reads as 0, so a feature never recorded counts as changed on the first
	    // call.
	    int prev = mPref.getInt(key, 0);
	    int curr = getVersionCode();
	    // Any difference counts, not only an increase. For example, stored 0 and current 57
	    // returns true and saves 57; the next call then finds 57 equal to 57 and returns false.
	    if (curr != prev) {
		// this is the first start after an update.
		result = true;

		// record new version
		Editor edit = mPref.edit();
		edit.putInt(key, curr);
		edit.apply();
	    }
	    return result;
	}

    public boolean isFirstLoadAfterUpdateLikeApp(String key) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    boolean result = false;
	    // The stored value lives under the caller's key with "LikeApp" appended, so it never
	    // collides with the integer that isFirstLoadAfterUpdate() keeps under the plain key.
	    String prev = mPref.getString(key + "LikeApp", "");
	    // getVersionCode() also refreshes versionName, so this call must come before versionName
	    // is read on the next line.
	    String ver = "." + getVersionCode();
	    String curr = versionName.replace(ver, "");
	    if (!curr.equals(prev)) {
		result = true;
		Editor edit = mPref.edit();
		edit.putString(key + "LikeApp", curr);
		edit.apply();
	    }
	    return result;
	}

    public boolean isFeatureUsedAfterUpdate(String key) {
	boolean isUpdate = false;
	// Only SP_KEY_FILTER_NEW is ever checked; any other key returns false. Unlike
	// isFirstLoadAfterUpdate(), this method only reads and stores nothing; useFeature() records
	// the current version.
	if(SP_KEY_FILTER_NEW.equals(key)){
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		}
		int prev = mPref.getInt(key, 0);
		int curr = getVersionCode();
		// For example, stored 0 and current 57 gives true until useFeature(SP_KEY_FILTER_NEW)
		// saves 57.
		if (curr != prev) {
			isUpdate = true;
		}
	}
	return isUpdate;
    }

    public boolean isOlympicEventNew() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getBoolean(SP_KEY_SET_OLYMPIC_EVENT_NEW, true);
	}
    public final static String SP_KEY_SET_OLYMPIC_EVENT_NEW = "set_olympic_event_new";
    
    /**
     * Writes the current version code under the key, which makes isFeatureUsedAfterUpdate() return
     * false until the version code changes again.
     */
    public void useFeature(String key) {
	if (mPref == null) {
	    mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
	}
	Editor edit = mPref.edit();
	edit.putInt(key, getVersionCode());
	edit.apply();
    }

    /**
     * Each call queries the PackageManager again and refreshes both versionCode and versionName
     * before returning.
     */
    public int getVersionCode() {
	getVersionInfo();
	return versionCode;
    }

    /**
     * Stays -1 until a package lookup succeeds; if the lookup fails, the previous values are kept.
     */
    private int versionCode = -1;

    private String versionName = null;

    private void getVersionInfo() {
	PackageManager pm = appContext.getPackageManager();
	PackageInfo pi = null;
	try {
	    pi = pm.getPackageInfo(appContext.getPackageName(), 0);
	    versionCode = pi.versionCode;
	    versionName = pi.versionName;
	} catch (NameNotFoundException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Stays MODE_START_NORMALLY until setStartMode() is called, for example with
     * MODE_START_FROM_OTHER_APP.
     */
    private int startMode = MODE_START_NORMALLY;

    public void setStartMode(int mode) {
	startMode = mode;
    }

    public int getStartMode() {
	return startMode;
    }

    public void addReturnUri(Uri uri) {
	mReturnUriList.add(uri);
    }

    public void clearReturnUri() {
	mReturnUriList.clear();
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect the shared state.
     */
    public ArrayList<Uri> getReturnUriList() {
	return mReturnUriList;
    }

    public void saveRotateDegree(int const_ResId, float degree) {
	if (mPref == null) {
		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
	}
	// The new value is built on the stored one, so rotations accumulate across calls for each
	// resource id.
	float previous = getRotateDegree(const_ResId);
	Editor edit = mPref.edit();
	// Wraps the sum at 360. For example, 270 + 180 = 450 is stored as 90. Java's float % keeps the
	// sign, so -90 + 0 stays -90.
	edit.putFloat("camera_rotate_degree_" + const_ResId, (previous + degree)
		% 360);
	edit.apply();
    }

    public float getRotateDegree(int const_ResId) {
	if (mPref == null) {
		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
	}
	// Each resource id gets its own key, "camera_rotate_degree_" followed by the id; an unset
	// angle reads as 0.
	return mPref.getFloat("camera_rotate_degree_" + const_ResId, 0);
    }

    public int mFilterIndex = 1;

    public boolean getRealTimeEffectValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // Same key as SP_KEY_SET_REALTIMEEFFECT; defaults to true.
	    return mPref.getBoolean("set_realtimeeffect", true);
	}

    public boolean getPushValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // Same key as SP_KEY_PUSH_OPEN; defaults to true.
	    return mPref.getBoolean("set_push_open", true);
	}
    
    public String getPath() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getString("path", "");
	}
    
    public boolean getVoteAnimationValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    return mPref.getBoolean("vote_animation_new", true);
	}	

    public final static String FROM_TYPE = "from_type";

    public int getType() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // Uses the same literal as FROM_TYPE; defaults to 0.
	    return mPref.getInt("from_type", 0);
	}

    /**
     * These constants spell the same literal keys that getPushValue(), getPreferenceDate(),
     * getPreferenceOlympic(), getRealTimeEffectValue() and getVoteAnimationValue() read, so
     * writers using them reach the same entries.
     */
    public final static String SP_KEY_PUSH_OPEN = "set_push_open";
    public final static String SP_KEY_SET_CURRENTTIME = "set_current_time";
    public final static String SP_KEY_SET_OLYMPIC = "set_olympic";
    public final static String SP_KEY_SET_REALTIMEEFFECT = "set_realtimeeffect";
    public final static String SP_KEY_VOTE_ANIMATION_NEW = "vote_animation_new";
    
    public final static String SP_KEY_SWITCH_SOCIAL = "sp_key_social_switch";

    public boolean getCameraTopMoreValue() {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
    	// Shown by default unless isToBChannel() reports true, like the watermark default.
    	boolean defaultValue = !CompatibilityUtil.isToBChannel(appContext);
	    return mPref.getBoolean(SP_KEY_CAMERA_TOP_MORE, defaultValue);
	}


    public final static String SP_KEY_MKCAMERA_GUIDE_FIRST = "mkcamera_guide_first";

    public final static String SP_KEY_HELP_CAMERA = "help_camera";
	public final static String KEY_MAKEUP_HELP_VIEW = "key_makeup_help_view";
	public final static String KEY_MAKEUP_GUIDE_VIEW = "key_makeup_guide_view";
	public final static String SP_KEY_FIRST_WATERMARK_TIPS = "sp_key_first_watermark_tips";
	public final static String SP_KEY_CURRENT_DATA  = "key_current_data";
	public final static String SP_KEY_VALENTINE_CAMERA_PAGE_ENTRY = "sp_key_valentinecamerapageentry";
	public final static String SP_KEY_VALENTINE_DIALOG_ENTRY = "sp_key_valentinedlgentry";

	//vip广告存储用户的广告状态
	public final static String SP_KEY_VIP_ADS = "sp_key_vip_ads";
	public final static String SP_KEY_LOGIC_IN_APP_TIME = "sp_key_logic_in_app_time";
	private boolean isUseFilterResFromShop = false;

	public boolean getTodayMainFlashAdLoaded(String adType) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    // The key is the ad type with "_MAINAD" appended. It reads false until
	    // setTodayMainFlashAdLoadedTrue() is called for the same type, and nothing in this class
	    // sets it back to false.
	    return mPref.getBoolean(adType + "_MAINAD", false);
	}

	public void setTodayMainFlashAdLoadedTrue(String adType) {
    	if (mPref == null) {
    		mPref = appContext.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
    	}
	    Editor edit = mPref.edit();
	    edit.putBoolean(adType + "_MAINAD", true);
	    edit.apply();
	}
	
	
	/**
	 * Runs in a fixed order: app keys for three ad sources, then the country code from
	 * CommonConfig, then init(context), and last the debug flag.
	 */
	public void initAdSdk(final Context context, final boolean debug) {
		//Step.1
		AdSdk.getInstance().setAdAppKey(SdkInitializer.SDK_ALTAMOB, null);
        AdSdk.getInstance().setAdAppKey(SdkInitializer.SDK_CLOUDMOB, "1598");
        AdSdk.getInstance().setAdAppKey(SdkInitializer.SDK_GOOGLE, "ca-app-pub-0000000000000000~0000000000");

		//Step.2
		AdSdk.getInstance().setCounty(CommonConfig.getInstance(context).getCountryCode());

		//Step.3
		AdSdk.getInstance().init(context);
		
		//Step.4
		AdSdk.getInstance().setDebug(debug);
	}



	public boolean isVipAds() {
    // Unlike getPreferenceBooleanValue(key), a missing VIP flag reads as false.
    return getPreferenceBooleanValue(SP_KEY_VIP_ADS, false);
  }

  public void setVipAds(boolean isVipAds) {
    setPreferenceBooleanValue(SP_KEY_VIP_ADS, isVipAds);
  }

	public int getLogicInAppTime() {
    // The key carries the version code, for example "sp_key_logic_in_app_time_57". After an update
    // the key changes, so the value reads as 0 again until it is saved.
    return getPreferenceValue(SP_KEY_LOGIC_IN_APP_TIME + "_" + getVersionCode(), 0);
  }

  public void setLogicInAppTime(int inAppTime) {
    // Writes under the key for the current version only; values saved by earlier versions stay in
    // the file but are no longer read.
    setPreferenceValue(SP_KEY_LOGIC_IN_APP_TIME + "_" + getVersionCode(), inAppTime);
  }

  public void setUseFilterResFromShop(boolean b){
    isUseFilterResFromShop = b;
  }

  /**
   * Read-and-clear: returns the flag set by setUseFilterResFromShop() and resets it. After
   * setUseFilterResFromShop(true), the first call returns true and the second returns false.
   */
  public boolean isUseFilterResFromShop(){
    boolean result = isUseFilterResFromShop;
    isUseFilterResFromShop = false;
    return result;
  }

}
