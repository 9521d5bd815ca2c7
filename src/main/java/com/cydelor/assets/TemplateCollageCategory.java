package com.cydelor.assets;

import android.content.Context;
import android.util.Log;

import com.cydelor.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The collage templates on hand: bundled ones in assets/collage/<title>/ and downloaded shop
 * packages in <files>/new_collage_list/<title>/, each folder holding TemplateCollage.FILE.
 */
public class TemplateCollageCategory {
    private static final String TAG = "TemplateCollageCategory";
    public static final String ASSETS_DIR = "collage";
    public static final String DOWNLOAD_DIR = "new_collage_list";
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /** True when the template is bundled or its downloaded folder holds the template file. */
    public static boolean isResourceExist(Context context, String title) {
        File folder = downloadFolder(context, title);
        return folder != null && (new File(folder, TemplateCollage.FILE).isFile() || inAssets(context, title));
    }

    /** Deletes the downloaded folder; a bundled template stays. */
    public static void deleteResourceExist(Context context, String title) {
        File folder = downloadFolder(context, title);
        if (folder != null) {
            FileUtils.deleteDir(folder.getPath());
        }
    }

    /** The first number in the title, e.g. "grid_4" gives 4; 0 when there is none. */
    public static int getCellCountFromTitle(String title) {
        Matcher m = NUMBER.matcher(title == null ? "" : title);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    /** Bundled templates first, then downloaded ones, each sorted by title; unreadable ones left out. */
    public static List<TemplateCollage> getTemplates(Context context) {
        List<String> titles = new ArrayList<>();
        try {
            String[] bundled = context.getAssets().list(ASSETS_DIR);
            if (bundled != null) {
                Arrays.sort(bundled);
                for (String entry : bundled) {
                    // A device lists the folders; Robolectric lists the files in them ("pair_2/template.json").
                    String title = entry.split("/")[0];
                    if (!titles.contains(title)) titles.add(title);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "no bundled templates", e);
        }
        String[] downloaded = new File(context.getFilesDir(), DOWNLOAD_DIR).list();
        if (downloaded != null) {
            Arrays.sort(downloaded);
            for (String title : downloaded) {
                if (!titles.contains(title)) titles.add(title);
            }
        }
        List<TemplateCollage> templates = new ArrayList<>();
        for (String title : titles) {
            TemplateCollage t = getTemplate(context, title);
            if (t != null) templates.add(t);
        }
        return templates;
    }

    /** The downloaded template of that title, else the bundled one, else null. */
    public static TemplateCollage getTemplate(Context context, String title) {
        File folder = downloadFolder(context, title);
        if (folder == null) return null;
        File file = new File(folder, TemplateCollage.FILE);
        try (InputStream in = file.isFile() ? new FileInputStream(file)
                : context.getAssets().open(ASSETS_DIR + "/" + title + "/" + TemplateCollage.FILE);
             Scanner s = new Scanner(in, "UTF-8")) {
            return TemplateCollage.parse(title, s.useDelimiter("\\A").hasNext() ? s.next() : "");
        } catch (Exception e) {
            Log.w(TAG, "cannot read template " + title, e);
            return null;
        }
    }

    private static boolean inAssets(Context context, String title) {
        try {
            String[] files = context.getAssets().list(ASSETS_DIR + "/" + title);
            return files != null && Arrays.asList(files).contains(TemplateCollage.FILE);
        } catch (IOException e) {
            return false;
        }
    }

    /** Null for a title that is not a plain folder name (empty, ".", ".." or with a separator). */
    private static File downloadFolder(Context context, String title) {
        if (title == null || title.isEmpty() || title.equals(".") || title.equals("..") || title.contains("/")) {
            return null;
        }
        return new File(new File(context.getFilesDir(), DOWNLOAD_DIR), title);
    }
}
