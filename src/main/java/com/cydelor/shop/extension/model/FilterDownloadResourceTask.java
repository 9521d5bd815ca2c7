/*
 * Downloads and unpacks one filter package, either into its final folder or, in temp mode, into a
 * side folder named with the TEMP suffix that a later normal run can move into place. doDownload
 * hands the package to downloadResource, which chooses one of three routes: a temp download, reuse
 * of a finished temp copy, or a fresh download. A fresh download writes the package zip beside its
 * folder, unzips it into the parent directory and deletes the zip. Each route returns false when
 * any of its steps fails.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.util.ZipUtil;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class FilterDownloadResourceTask extends  BaseDownloadResourceTask
{
    /**
     * Selects the temp-download route. Only the three-argument constructor sets it, and it stays
     * fixed for the task's life; ShopResourceDownloader passes true for temp downloads.
     */
    private boolean mBooleanDownToTempPath = false;

    @Override
    protected boolean doDownload(Object object)
    {
        // The argument is cast without a check, so the task must be run with a
        // ShopResourcePackageV2.
        return downloadResource((ShopResourcePackageV2) object);
    }

    public FilterDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
    }

    public FilterDownloadResourceTask(boolean booleanDownToTempPath, Context context, ResourceDownloadListener listener) {
        super(context, listener);
        mBooleanDownToTempPath = booleanDownToTempPath;
    }

    protected boolean downloadResource(ShopResourcePackageV2 shopResourcePackage) {
        boolean isOK = true;
        if(mBooleanDownToTempPath){
            isOK = downloadToTempPath(shopResourcePackage);
        }else if(ResourceUtil.isTempResourceDownloaded(shopResourcePackage)==ShopResourceManager.STATUS_DOWNLOADED){
            // a previously downloaded temp copy is moved into place instead of downloading again
            onUseTempResource();
            // Both paths come from the same name, so they differ only by the TEMP suffix.
            String tempPath = ResourceUtil.getResourceTempLocalPath(shopResourcePackage);
            String path = ResourceUtil.getResourceLocalPath(shopResourcePackage);
            // An older copy at the final path would make the rename fail: it is replaced.
            FileUtils.deleteDir(path);
            // On this branch success is just the rename's result; no download or unzip happens.
            isOK = new File(tempPath).renameTo(new File(path));
        }
        else {
            String path = ResourceUtil.getResourceLocalPath(shopResourcePackage);
            // An empty path means the category is unmapped or the name resolved outside its base
            // folder; nothing is written to disk then.
            if (path.isEmpty()) {
                return false;
            }
            File file = new File(path);
            if (!file.exists()) {
                // mkdirs also creates the parent folder that the sibling zip file is written into.
                file.mkdirs();
            }
            String zipfilename = path + ".zip";

            isOK = downloadFile(shopResourcePackage.getPackageurl(), zipfilename, true);

            if (isOK) {
                try {
                    int index = path.lastIndexOf("/");
                    // For path /files/filters/abc the zip is /files/filters/abc.zip and it unzips
                    // into /files/filters/, so the archive's own top-level entries decide what
                    // appears in the abc folder.
                    String tempPath = path.substring(0, index) + "/";
                    isOK = ZipUtil.unzipEx(mContext, zipfilename, tempPath, null);

                    file = new File(zipfilename);

                    if (file.exists()) {
                        file.delete();
                    }
                }catch (IOException e)
                {

                    e.printStackTrace();
                    isOK =false;
                }
            }
        }



        return isOK;
    }


    protected boolean downloadToTempPath(ShopResourcePackageV2 shopResourcePackage) {
        boolean isOK = true;
        // Mirrors the fresh download but targets the TEMP-suffixed path, so the zip is that temp
        // path plus .zip.
        String path = ResourceUtil.getResourceTempLocalPath(shopResourcePackage);
        if (path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String zipfilename = path + ".zip";

        isOK = downloadFile(shopResourcePackage.getPackageurl(), zipfilename, true);

        if (isOK) {
            try {
                int index = path.lastIndexOf("/");
                String tempPath = path.substring(0, index) + "/";
                isOK = ZipUtil.unzipEx(mContext, zipfilename, tempPath, null);

                // Whatever the unzip left at the final local path is renamed to the temp path, so
                // isTempResourceDownloaded finds the package there and the final location stays
                // free. An older temp copy would make the rename fail: it is replaced.
                File dest = new File(ResourceUtil.getResourceLocalPath(shopResourcePackage));
                if(dest!=null&&dest.exists()) {
                    FileUtils.deleteDir(path);
                    // The rename is attempted even when the unzip failed, and the result is true
                    // only if both succeeded.
                    isOK = dest.renameTo(new File(path)) && isOK;
                }
                file = new File(zipfilename);

                if (file.exists()) {
                    file.delete();
                }
            }catch (IOException e)
            {

                e.printStackTrace();
                isOK =false;
            }
        }

        return isOK;
    }

}
