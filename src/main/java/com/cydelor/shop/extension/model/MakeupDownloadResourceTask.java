/*
 * Downloads a makeup package's zip next to its local folder, unzips it into the parent directory
 * and deletes the zip. It returns false when the path is rejected, the download fails, or the
 * unzip fails or throws. ShopResourceDownloader picks this task for the makeup category.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.util.ZipUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class MakeupDownloadResourceTask extends BaseDownloadResourceTask{
    @Override
    protected boolean doDownload(Object object)
    {
        return downloadResource((ShopResourcePackageV2) object);
    }

    public MakeupDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
    }

    protected boolean downloadResource(ShopResourcePackageV2 shopResourcePackage) {
        boolean isOK = true;
        String path = ResourceUtil.getResourceLocalPath(shopResourcePackage);
        if (path.isEmpty()) {
            // Empty means the category is unmapped or the name resolved outside the makeup folder,
            // so nothing is downloaded.
            return false;
        }
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        String zipfilename = path + ".zip";

        isOK = downloadFile(shopResourcePackage.getPackageurl(), zipfilename, true);

        if (isOK) {
            try {
                int index = path.lastIndexOf("/");
                String tempPath = path.substring(0, index) + "/";
                // Unzipping into the parent rather than into path lets the archive's own top-level
                // folder supply the package folder.
                isOK = ZipUtil.unzipEx(mContext, zipfilename, tempPath, null);

                file = new File(zipfilename);

                // The zip is removed once unzipEx returns, whether it reported success or not.
                if(file.exists()){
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
