/*
 * Adds a per-ad-id load check to the inherited ad conditions.
 */
package com.melnetor.ads.mainpage;

import com.melnetor.ads.IAdCondition;

public interface IMainAdCondition extends IAdCondition {
    public boolean canLoadAd(int adId);
}
