package com.melnetor.filter;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A folder of filters: "filters/<category>" in the assets, or an absolute folder (a shop package
 * unpacked under files/filters/<eventname>). Its config.json lists the filter folders in order:
 * {"filters": ["Rose", "Tulip"]}. The filters are read on the first getFilters call.
 * Two categories are equal when their paths are.
 */
public class FilterCategory {
    private static final String TAG = "FilterCategory";

    private final Context mContext;
    private final String mPath;
    private ArrayList<Filter> mFilters;

    public FilterCategory(Context context, String path) {
        mContext = context;
        mPath = Filter.resolve(context, path);
    }

    public String getPath() {
        return mPath;
    }

    /** The category's filters in config.json order, or null when it has none. */
    public ArrayList<Filter> getFilters() {
        if (mFilters == null) {
            try {
                JSONArray names = new JSONObject(Filter.readText(mContext, mPath + "/config.json"))
                        .getJSONArray("filters");
                ArrayList<Filter> filters = new ArrayList<Filter>();
                for (int i = 0; i < names.length(); i++) {
                    filters.add(new Filter(mContext, mPath + "/" + names.getString(i)));
                }
                mFilters = filters;
            } catch (Exception e) {
                Log.w(TAG, "cannot read category " + mPath, e);
            }
        }
        return mFilters == null || mFilters.isEmpty() ? null : mFilters;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilterCategory && mPath.equals(((FilterCategory) o).mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }
}
