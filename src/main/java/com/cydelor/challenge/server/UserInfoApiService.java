/*
 * Retrofit interface for profile calls. It has two multipart POSTs that take a prebuilt part list
 * to upload head images or profile fields, and three GETs that read gallery images, head images
 * and a liked count. Unlike ChallengeAPIService, responses come back as ResultImageList or
 * ResultInfo directly, with no UserBaseModel wrapper.
 */
package com.cydelor.challenge.server;

import com.cydelor.challenge.server.model.ResultImageList;
import com.cydelor.challenge.server.model.ResultInfo;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserInfoApiService {

    /**
     * The caller builds every part, uid and sign included, so the method itself adds nothing to
     * the request.
     */
    @Multipart
    @POST("/snsUserApi/editHeadImage")
    Call<ResultImageList> editHeadImage(@Part List<MultipartBody.Part> partList);

    @Multipart
    @POST("/snsUserApi/edit")
    Call<ResultInfo> editUserInfo(@Part List<MultipartBody.Part> partList);

    //获取相册列表
    @GET("snsUserApi/listChallengeThumb/{targetUserId}")
    Call<ResultImageList> getGalleryImgList(@Path("targetUserId") String targetUserId,
                                            @Query("uid") String uid,
                                            @Query("sign") String sign);

    /**
     * With no leading slash, Retrofit resolves this path relative to the base URL's path, unlike
     * the two POSTs above.
     */
    @GET("snsUserApi/listHeadImg/{targetUserId}")
    Call<ResultImageList> getHeadImgList(@Path("targetUserId") String targetUserId,
                                         @Query("uid") String uid,
                                         @Query("sign") String sign);

    @GET("snsUserApi/beLikedNum")
    Call<ResultInfo> getUserInfoLikeNum(@Query("uid") String uid,
                                        @Query("sign") String sign);
}
