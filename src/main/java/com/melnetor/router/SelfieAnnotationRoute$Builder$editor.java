/*
 * Resolves three crop route keys to editor activity class names through a HashMap filled in the
 * constructor. build returns null for a key that is not in the table.
 */
package com.melnetor.router;

import com.melnetor.selfie.route.IProvider;

import java.util.HashMap;

public class SelfieAnnotationRoute$Builder$editor implements IProvider {

    private HashMap mMap;

    public SelfieAnnotationRoute$Builder$editor() {
        mMap = new HashMap();
        // "guideline_fixed_crop" and "guideline_fixed_crop_blur" are separate exact keys, so
        // neither is found by a prefix of the other.
        mMap.put("image_fixed_crop", "com.cydelor.editor.crop.CropActivity");
        mMap.put("guideline_fixed_crop_blur", "com.cydelor.editor.fixedcrop.GuidelineFixedCropBlurActivity");
        mMap.put("guideline_fixed_crop", "com.cydelor.editor.fixedcrop.GuidelineFixedCropActivity");
    }
    @Override
    public String build(String url) {
        if(mMap == null || mMap.isEmpty()){
            return null;
        }
        return (String)mMap.get(url);
    }
}
