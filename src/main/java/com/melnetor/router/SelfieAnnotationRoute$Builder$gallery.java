/*
 * Resolves the single "gallery" route key to its activity class name. build returns null for any
 * other key.
 */
package com.melnetor.router;

import com.melnetor.selfie.route.IProvider;

import java.util.HashMap;

public class SelfieAnnotationRoute$Builder$gallery implements IProvider {

    private HashMap mMap;

    public SelfieAnnotationRoute$Builder$gallery() {
        mMap = new HashMap();
        mMap.put("gallery", "com.melnetor.gallery.GalleryActivity");
    }
    @Override
    public String build(String url) {
        if(mMap == null || mMap.isEmpty()){
            return null;
        }
        // Only the exact string "gallery" yields a class name.
        return (String)mMap.get(url);
    }
}
