/*
 * Contract of two checks, one for whether an ad may be loaded and one for whether it may be shown.
 */
package com.melnetor.ads;

public interface IAdCondition {
    boolean canLoadAd();
    boolean canShowAd();
}
