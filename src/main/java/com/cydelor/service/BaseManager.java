package com.cydelor.service;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cydelor.service.contestbutton.ContestButtonInfo;
import com.cydelor.service.homebutton.HomeButtonInfo;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the home services: the listener the home screen implements, and the client of the home
 * server (buttons, update check, launch report), pointed at selfie.server when that is set.
 */
public class BaseManager {
    private static final String HOST = "https://home.example/";

    public interface NewDataUpdateListeren {
        /** New home buttons arrived (their thumbs may be cached ahead). */
        void updateHomeBtnData(List<HomeButtonInfo> infos);

        void getContestBtnData(List<ContestButtonInfo> infos);

        /** New contest buttons arrived. */
        void updateContestBtnData(List<ContestButtonInfo> infos);

        /** The home buttons to show; allBmpDownloaded when every thumb was already cached. */
        void getHomeBtnData(List<HomeButtonInfo> infos, boolean allBmpDownloaded);

        boolean hasDownloadedBmp(String url);

        boolean canClearConfigFile(String id);
    }

    protected NewDataUpdateListeren mListener;

    public void setNewDataUpdateListener(NewDataUpdateListeren listener) {
        mListener = listener;
    }

    public void onDestroy() {
        mListener = null;
    }

    public static <T> T createApi(Class<T> api) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("selfie.server", HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api);
    }

    /** -1 when the package can't be read. */
    public static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
