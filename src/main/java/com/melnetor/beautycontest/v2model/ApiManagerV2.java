package com.melnetor.beautycontest.v2model;

import com.cydelor.login.UserInfo;
import com.melnetor.beautycontest.v2model.infos.CampaignInfo;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.v2model.infos.ImgInfo;
import com.melnetor.beautycontest.v2model.infos.PersonalWorkInfo;
import com.melnetor.util.EncryptUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The contest server's client. Every answer is an envelope {code, message, data}: 200 ok, 301 the
 * token is not (or no longer) the uid's, 302 bad parameters. acId: a campaign id; where it may be
 * null (not sent) the current campaign is meant. Calls made for a signed-in user send
 * uid and sign = MD5("/contestApi/<call>?token=" + token).
 * GET campaign (data: CampaignInfo, the current one); GET rankList?acId (the campaign's works,
 * most liked first); GET photoCount?acId&uid&sign (int); GET voteList?acId[&uid] (a batch of works
 * to vote on, none of the voter's own or already voted on); POST like acId, pid, type[, uid, sign];
 * POST report type, pid, reason[, uid] (marks the work inappropriate); POST delete pid, acId, uid,
 * sign (own works only); GET personalWorks?uid&page(1-based)&pageSize[&sign] (PersonalWorkInfo;
 * with the owner's sign the inappropriate works are listed too); POST upload multipart file
 * (JPEG), acId, uid, sign, userName, gender, headImg (data: the new ImgInfo). Image URLs in the
 * answers are absolute.
 */
public class ApiManagerV2 {
    private static final String HOST = "https://contest.example/";
    private static final String API = "contestApi/";

    public static final int CODE_OK = 200;
    public static final int CODE_TOKEN_INVALID = 301;

    public enum TYPE {
        GENDERMAN(1), GENDERFEMAL(2), ADDLIKE(1), ADDUNLIKE(2);

        private final int value;

        TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class Result<T> {
        public int code;
        public String message;
        public T data;
    }

    interface ContestApi {
        @GET(API + "campaign")
        Call<Result<CampaignInfo>> campaign();

        @GET(API + "rankList")
        Call<Result<List<DetailWorkInfo>>> rankList(@Query("acId") Integer acId);

        @GET(API + "photoCount")
        Call<Result<Integer>> photoCount(@Query("acId") Integer acId, @Query("uid") String uid, @Query("sign") String sign);

        @GET(API + "voteList")
        Call<Result<List<DetailWorkInfo>>> voteList(@Query("acId") Integer acId, @Query("uid") String uid);

        @FormUrlEncoded
        @POST(API + "like")
        Call<Result<Object>> like(@Field("acId") int acId, @Field("pid") int pid, @Field("type") int type,
                                  @Field("uid") String uid, @Field("sign") String sign);

        @FormUrlEncoded
        @POST(API + "report")
        Call<Result<Object>> report(@Field("type") int type, @Field("pid") int pid, @Field("reason") String reason,
                                    @Field("uid") String uid);

        @FormUrlEncoded
        @POST(API + "delete")
        Call<Result<Object>> delete(@Field("pid") int pid, @Field("acId") int acId, @Field("uid") String uid,
                                    @Field("sign") String sign);

        @GET(API + "personalWorks")
        Call<Result<PersonalWorkInfo>> personalWorks(@Query("uid") String uid, @Query("page") int page,
                                                     @Query("pageSize") int pageSize, @Query("sign") String sign);

        @Multipart
        @POST(API + "upload")
        Call<Result<ImgInfo>> upload(@Part MultipartBody.Part file, @Part("acId") RequestBody acId,
                                     @Part("uid") RequestBody uid, @Part("sign") RequestBody sign,
                                     @Part("userName") RequestBody userName, @Part("gender") RequestBody gender,
                                     @Part("headImg") RequestBody headImg);
    }

    private static ApiManagerV2 sInstance;

    private final ContestApi mApi;

    private ApiManagerV2() {
        mApi = new Retrofit.Builder()
                .baseUrl(System.getProperty("selfie.server", HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build())
                .build()
                .create(ContestApi.class);
    }

    public static synchronized ApiManagerV2 getInstance() {
        if (sInstance == null) {
            sInstance = new ApiManagerV2();
        }
        return sInstance;
    }

    /** Null without a token (a call that is not the signed-in user's own). */
    private static String sign(String call, String token) {
        return token == null ? null : EncryptUtil.MD5("/" + API + call + "?token=" + token);
    }

    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value == null ? "" : value);
    }

    public void getCampaign(Callback<Result<CampaignInfo>> callback) {
        mApi.campaign().enqueue(callback);
    }

    public void getRankList(Integer acId, Callback<Result<List<DetailWorkInfo>>> callback) {
        mApi.rankList(acId).enqueue(callback);
    }

    public void getUserPhotoCount(Integer acId, String uid, String token, Callback<Result<Integer>> callback) {
        mApi.photoCount(acId, uid, sign("photoCount", token)).enqueue(callback);
    }

    /** uid: the voter, null when signed out. */
    public Call<Result<List<DetailWorkInfo>>> getVoteList(Integer acId, String uid,
                                                          Callback<Result<List<DetailWorkInfo>>> callback) {
        Call<Result<List<DetailWorkInfo>>> call = mApi.voteList(acId, uid);
        call.enqueue(callback);
        return call;
    }

    /** voter null: an anonymous vote. */
    public void addLike(int acId, int pid, int type, UserInfo voter, Callback<Result<Object>> callback) {
        mApi.like(acId, pid, type, voter == null ? null : voter.uid,
                voter == null ? null : sign("like", voter.token)).enqueue(callback);
    }

    public void reportInvalid(int type, int pid, String reason, String uid, Callback<Result<Object>> callback) {
        mApi.report(type, pid, reason, uid).enqueue(callback);
    }

    public void deleteWork(int pid, int acId, String uid, String token, Callback<Result<Object>> callback) {
        mApi.delete(pid, acId, uid, sign("delete", token)).enqueue(callback);
    }

    /** token: only for the signed-in user's own works, else null. */
    public void getPersonalWorks(String uid, int page, int pageSize, String token,
                                 Callback<Result<PersonalWorkInfo>> callback) {
        mApi.personalWorks(uid, page, pageSize, sign("personalWorks", token)).enqueue(callback);
    }

    /** Sends a JPEG photo to the campaign (null: the current one) as the user's work. */
    public void upload(File photo, Integer acId, UserInfo user, Callback<Result<ImgInfo>> callback) {
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", photo.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), photo));
        mApi.upload(file, acId == null ? null : text(String.valueOf(acId)), text(user.uid), text(sign("upload", user.token)),
                text(user.userName), text(String.valueOf(user.gender)), text(user.getHeadImageUrl(0)))
                .enqueue(callback);
    }
}
