/*
 * Maps short route keys to fully qualified activity class names and answers lookups by key. The
 * constructor fills the table once, and build reads it.
 */
package com.melnetor.router;

import com.melnetor.selfie.route.IProvider;

import java.util.HashMap;

public class SelfieAnnotationRoute$Builder$app implements IProvider {

    private HashMap mMap;

    public SelfieAnnotationRoute$Builder$app() {
        mMap = new HashMap();
        // Keys are matched as exact, case-sensitive strings, so a key with a slash such as
        // "web/share" must match the whole string. Each key is put once, so each route has one
        // target.
        mMap.put("makeup", "com.melnetor.selfie.makeup.MakeupActivity");
        mMap.put("editor", "com.melnetor.selfie.editor.advance.EditorActivity");
        mMap.put("webview", "com.melnetor.event.WebActivity");
        mMap.put("shop", "com.melnetor.shop.ShopActivity");
        mMap.put("bcthomepage", "com.melnetor.beautycontest.HomePageActivity");
        mMap.put("web/share", "com.melnetor.share.WebShareActivity");
        mMap.put("main", "com.melnetor.selfie.MainActivity");
        mMap.put("subsribeact", "com.melnetor.selfie.subscribe.SubscribeActivity");
        mMap.put("preedit", "com.melnetor.selfie.editor.PreEditorActivity");
        mMap.put("login", "com.melnetor.selfie.LoginActivity");
        mMap.put("personalworklist","com.melnetor.beautycontest.PersonalWorkActivity");
        mMap.put("share", "com.melnetor.share.ShareActivity");
        mMap.put("camera", "com.melnetor.selfie.camera.CameraActivity");
    }
    @Override
    public String build(String url) {
        if(mMap == null || mMap.isEmpty()){
            return null;
        }
        // A key that was never put, or a null url, gives null from the HashMap, so callers receive
        // null for an unknown route as well as for an empty table.
        return (String)mMap.get(url);
    }
}
