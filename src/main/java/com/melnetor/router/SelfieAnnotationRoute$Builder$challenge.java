/*
 * Resolves the three "challenge/..." route keys to activity class names through a HashMap filled
 * in the constructor. build returns null for any other key.
 */
package com.melnetor.router;

import com.melnetor.selfie.route.IProvider;

import java.util.HashMap;

public class SelfieAnnotationRoute$Builder$challenge implements IProvider {

    private HashMap mMap;

    public SelfieAnnotationRoute$Builder$challenge() {
        mMap = new HashMap();
        // The keys carry the "challenge/" prefix themselves, so a caller must pass the full path,
        // not the part after the prefix.
        mMap.put("challenge/user/profile", "com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        mMap.put("challenge/profile/edit", "com.cydelor.challenge.userprofile.ProfileEditActivity");
        mMap.put("challenge/vote/homepage", "com.cydelor.challenge.vote.MatchActivity");
    }
    @Override
    public String build(String url) {
        if(mMap == null || mMap.isEmpty()){
            return null;
        }
        return (String)mMap.get(url);
    }
}
