package com.cydelor.ad.server;

/**
 * The own server's native ad (getAdslotInfoBykey): link, images and texts.
 */
public class UfotoNativeAdInfo
{
    public String adHref;
    public String adSmallImg;
    public String adBigImg;
    public String adTitle;
    public String adContent;
    public String adButton;
}
