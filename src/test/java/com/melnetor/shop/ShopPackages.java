package com.melnetor.shop;

import android.content.Context;

import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.google.gson.Gson;
import com.melnetor.base.ResourceDownloadListener;

import java.io.FileReader;
import java.io.Reader;
import java.util.concurrent.atomic.AtomicBoolean;

import server.LocalServer;

/** The shop tests' packages: taken from the server, installed and removed as the screens do. */
final class ShopPackages {

    /** The package as the server lists it in its category (with its URLs). */
    static ShopResourcePackageV2 get(Context context, int category, int id) throws Exception {
        for (ShopResourcePackageV2 p : ApiManager.parsePackages(ApiManager.getInstance()
                .getShopResourceV2WithStringResponseRecommend(context, category, 0))) {
            if (p.getId() == id) {
                p.setCategory(category);
                return p;
            }
        }
        throw new AssertionError("no package " + id);
    }

    /** Downloaded and installed through ShopResourceManager, as the shop does before "use". */
    static ShopResourcePackageV2 install(Context context, int category, int id) throws Exception {
        ShopResourcePackageV2 p = get(context, category, id);
        final AtomicBoolean done = new AtomicBoolean();
        new ShopResourceManager(context).downloadResourcePackage(p, false, new ResourceDownloadListener() {
            @Override
            public void onDownloading(int percent) {
            }

            @Override
            public void onDownloadFailed(String reason) {
                throw new AssertionError(reason);
            }

            @Override
            public void onDownloadSucceed() {
                done.set(true);
            }
        });
        LocalServer.await(done::get);
        return p;
    }

    /** Removes every catalogue package a test installed (filters are also unregistered). */
    static void uninstallAll(Context context) throws Exception {
        try (Reader in = new FileReader("stubs/server/data/shop/packages.json")) {
            for (ShopResourcePackageV2 p : new Gson().fromJson(in, ShopResourcePackageV2[].class)) {
                new ShopResourceManager(context).cancelDownload(p);
            }
        }
    }
}
