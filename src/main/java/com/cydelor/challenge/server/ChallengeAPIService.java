/*
 * Retrofit interface listing the server calls for liking, recommendations, reporting, chat and
 * friend lists, pinning, and purchases. It also holds int constants for response codes and for the
 * type arguments of several calls. Each method returns a Retrofit Call wrapping UserBaseModel
 * around its payload; no request is sent until the Call is executed or enqueued. Every method
 * takes uid and sign as its last two arguments. Each group of type constants sits right after the
 * method whose type argument it supplies.
 */
package com.cydelor.challenge.server;

import com.cydelor.challenge.base.LikeResult;
import com.cydelor.challenge.server.model.ChallengeInitResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.login.server.UserBaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit generates the implementation at runtime. Each path here begins with a slash, so it
 * resolves from the host root of the base URL and drops any path the base URL has.
 */
public interface ChallengeAPIService {

    /**
     * Interface fields are implicitly public static final, so these codes are shared constants;
     * 200 marks success and the others name specific refusals.
     */
    int RESPONSE_CODE_SUCCESS = 200;
    int RESPONSE_CODE_TOKEN_INVALID = 301;
    int RESPONSE_CODE_NOT_FRIENDS = 401;
    int RESPONSE_CODE_OUT_OF_USE = 1001;
    int RESPONSE_CODE_HAS_LIKED = 1002;

    //获取个人喜欢状态接口
    @GET("/snsActApi/likeStat")
    Call<UserBaseModel<ChallengeInitResult>> initData(@Query("uid") String uid,
                                                      @Query("sign") String sign);

    //获取推荐人列表接口
    @GET("/snsActApi/recommend")
    Call<UserBaseModel<List<MatchUser>>> getRecommend(@Query("uid") String uid,
                                                      @Query("page") int page,
                                                      @Query("pageSize") int pageSize,
                                                      @Query("longitude") String longitude,
                                                      @Query("latitude") String latitude,
                                                      @Query("sign") String sign);

    // 普通喜欢接口
    @GET("/snsActApi/like")
    Call<UserBaseModel<LikeResult>> like(@Query("type") int type,
                                         @Query("fUid") String fUid,
                                         @Query("uid") String uid,
                                         @Query("sign") String sign);

    // 超级喜欢接口
    @GET("/snsActApi/superLike")
    Call<UserBaseModel<LikeResult>> superLike(@Query("type") int type,
                                              @Query("fUid") String fUid,
                                              @Query("uid") String uid,
                                              @Query("sign") String sign);

    /**
     * Values for the type argument of like and superLike above.
     */
    int LIKE_TYPE_LIKE = 1;
    int LIKE_TYPE_UNLIKE = 2;

    //取消操作接口
    @GET("/snsActApi/cancel")
    Call<UserBaseModel<LikeResult>> cancel(@Query("type") int type,
                                           @Query("fUid") String fUid,
                                           @Query("uid") String uid,
                                           @Query("sign") String sign);

    /**
     * Values for the type argument of cancel; 3 undoes a super like, which has no matching
     * LIKE_TYPE value.
     */
    int CANCEL_TYPE_LIKE = 1;
    int CANCEL_TYPE_DISLIKE = 2;
    int CANCEL_TYPE_SUPERLIKE = 3;

    // 举报
    @FormUrlEncoded
    @POST("/userApi/report")
    Call<UserBaseModel<String>> report(@Field("type") int type,
                                       @Field("reportUid") String reportUid,
                                       @Field("detail") String detail,
                                       @Field("uid") String uid,
                                       @Field("sign") String sign);

    /**
     * Values for report's type. Report is the only form-encoded POST here, so its arguments travel
     * as body fields rather than in the query string.
     */
    int REPORT_TYPE_ILLEGAL = 0;
    int REPORT_TYPE_BAD = 1;
    int REPORT_TYPE_OTHER = 2;

    // 记录通知服务器开启聊天
    @GET("/chatApi/inform")
    Call<UserBaseModel<String>> startChat(@Query("fUid") String fUid,
                                          @Query("uid") String uid,
                                          @Query("sign") String sign);

    // 取消匹配
    @GET("/chatApi/cancelMatch")
    Call<UserBaseModel<String>> cancelMatch(@Query("fUid") String fUid,
                                            @Query("uid") String uid,
                                            @Query("sign") String sign);

    /**
     * fType takes one of the FRIEND_LIST_TYPE values declared just below.
     */
    @GET("/chatApi/friendList")
    Call<UserBaseModel<List<MatchUser>>> getFriendList(@Query("fType") int fType,
                                                       @Query("uid") String uid,
                                                       @Query("sign") String sign);
    int FRIEND_LIST_TYPE_ALL = 0;
    int FRIEND_LIST_TYPE_IS_NEW = 1;
    int FRIEND_LIST_TYPE_CHAT_LIST = 2;

    /**
     * Paged by page and pageSize, the same parameters getRecommend takes.
     */
    @GET("/chatApi/listChatMsg")
    Call<UserBaseModel<List<ChatMessageModel>>> getMessageList(@Query("toUid") String toUid,
                                                               @Query("page") int page,
                                                               @Query("pageSize") int pageSize,
                                                               @Query("uid") String uid,
                                                               @Query("sign") String sign);

    // 置顶
    @GET("/chatApi/topper")
    Call<UserBaseModel<String>> topper(@Query("type") int type,
                                       @Query("fUid") String fUid,
                                       @Query("uid") String uid,
                                       @Query("sign") String sign);

    /**
     * Values for topper's type: 1 pins, 0 removes the pin.
     */
    int TOPPER_TYPE_CANCEL = 0;
    int TOPPER_TYPE_TOP = 1;

    // ---------- 购买 ----------
    // 普通喜欢
    @GET("/snsActApi/buyLike")
    Call<UserBaseModel<Boolean>> buyLike (@Query("packageName") String packageName,
                                          @Query("productId") String productId,
                                          @Query("token") String token,
                                          @Query("uid") String uid,
                                          @Query("sign") String sign);

    // 超级喜欢
    @GET("/snsActApi/buySuperLike")
    Call<UserBaseModel<Boolean>> buySuperLike (@Query("packageName") String packageName,
                                               @Query("productId") String productId,
                                               @Query("token") String token,
                                               @Query("uid") String uid,
                                               @Query("sign") String sign);

    // 撤回
    @GET("/snsActApi/buyCancel")
    Call<UserBaseModel<Boolean>> buyCancel (@Query("packageName") String packageName,
                                            @Query("productId") String productId,
                                            @Query("token") String token,
                                            @Query("uid") String uid,
                                            @Query("sign") String sign);
}
