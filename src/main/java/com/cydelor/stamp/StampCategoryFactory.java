package com.cydelor.stamp;

import android.content.Context;

import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The sticker packs on the device: downloaded ones (files/.CandySelfie/stamp_<eventname>), the
 * latest first as the shop's ResourceOrder keeps them, then the bundled ones (assets/stamps/).
 * The list is read once; reset() makes the next call read it again.
 */
public class StampCategoryFactory {
    /** The bundled packs' names, folders under assets/stamps/. */
    private static final String[] LOCAL_RESOURCES = {"cute", "party"};
    private static List<StampCategory> sCates;

    public static synchronized List<StampCategory> getCates(Context context) {
        if (sCates == null) {
            List<StampCategory> cates = new ArrayList<StampCategory>();
            File[] dirs = new File(context.getFilesDir(), ".CandySelfie").listFiles();
            for (int i = 0; dirs != null && i < dirs.length; i++) {
                if (dirs[i].getName().startsWith("stamp_") && new File(dirs[i], "config.json").isFile()) {
                    cates.add(new StampCategory(context, dirs[i].getAbsolutePath()));
                }
            }
            String[] order = ResourceOrder.getSequenceResourceUnique(ResourceInfo.SHOP_RESOURCE_CATE_STICKER);
            final List<String> keys = order == null ? new ArrayList<String>() : Arrays.asList(order);
            Collections.sort(cates, new Comparator<StampCategory>() {
                @Override
                public int compare(StampCategory a, StampCategory b) {
                    int d = rank(keys, a) - rank(keys, b);
                    return d != 0 ? d : a.getName().compareTo(b.getName());
                }
            });
            for (String name : LOCAL_RESOURCES) {
                cates.add(new StampCategory(context, "stamps/" + name));
            }
            sCates = cates;
        }
        return new ArrayList<StampCategory>(sCates);
    }

    /** Position in the shop's order; packs it does not know go last, by name. */
    private static int rank(List<String> keys, StampCategory cate) {
        int i = keys.indexOf(cate.getName().toLowerCase());
        return i < 0 ? keys.size() : i;
    }

    public static synchronized void reset() {
        sCates = null;
    }

    public static boolean containsInAssets(String name) {
        return Arrays.asList(LOCAL_RESOURCES).contains(name);
    }
}
