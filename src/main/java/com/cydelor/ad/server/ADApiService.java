/*
 * Declares the ad server's HTTP endpoints for Retrofit, each a GET whose arguments become query
 * parameters and whose response body is wrapped in BaseModel. The calls cover the ad slot list,
 * channel switches, the API code, error logging, and fetching and reporting one self-served ad by
 * its advertise key.
 */
package com.cydelor.ad.server;

import com.cydelor.common.network.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ADApiService {

    /**
     * Values sent as the type parameter of reportUfotoAd: 1 for a show, 2 for a click.
     */
    int TYPE_SHOW = 1;
    int TYPE_CLICK = 2;

    /**
     * The apiCode argument travels alongside the slot list query; getAdApiCode returns a code as a
     * String.
     */
    @GET("/adSlot/v1.3/listAdSlot")
    Call<BaseModel<List<AdItem>>> getAdList(@Query("language") String language,
            @Query("version") int version,
            @Query("appName") String appName,
            @Query("installTimestamp") Long installTimestamp,
            @Query("apiCode") String apiCode);

    @GET("/adSlot/listSlotChannel")
    Call<BaseModel<List<ADSwitchModel>>> getAdSwitch(@Query("appName") String appName);

    @GET("/adSlot/listAdSlotApiCode")
    Call<BaseModel<String>> getAdApiCode(@Query("appName") String appName);

    @GET("/log/error")
    Call<BaseModel<String>> reportError(@Query("httpCode") int httpCode,
                                        @Query("message") String message,
                                        @Query("netType") int netType,
                                        @Query("sdkVersion") String sdkVersion,
                                        @Query("appPackage") String appPackage,
                                        @Query("appVersion") String appVersion,
                                        @Query("mobileBrand") String mobileBrand,
                                        @Query("mobileType") String mobileType,
                                        @Query("osVersion") String osVersion,
                                        @Query("osInformation") String osInformation);


    @GET("/adSlot/getAdslotInfoBykey")
    Call<BaseModel<UfotoNativeAdInfo>> requestufotoAd(@Query("advertiseKey") String advertiseKey,
            @Query("language") String language);

    @GET("/adSlot/adslotReportData")
    Call<BaseModel<String>> reportUfotoAd(@Query("advertiseKey") String advertiseKey,
            @Query("type") int type);
}
