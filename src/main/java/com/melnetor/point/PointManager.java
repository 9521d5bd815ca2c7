/*
 * Wraps the points service behind a lazily created singleton. The constructor builds one Retrofit
 * client with a Gson converter and a 30-second connect timeout. Each public method builds a
 * request signature, calls the matching IPService endpoint and enqueues the call with the caller's
 * callback. The token is never sent as a parameter; it only feeds the sign. Each method returns at
 * once, and its result arrives asynchronously through the callback.
 */
package com.melnetor.point;

import com.melnetor.point.resp.PointImplResponse;
import com.melnetor.util.EncryptUtil;

import java.security.DigestException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class PointManager {
    private static final String HOST = "http://cpi.points.example/";
    private static final String TAG = "PointManager";
    /**
     * Default base URL; a "selfie.server" system property, read once when the instance is built,
     * overrides it.
     */
    private static String mHost = HOST;
    private static PointManager mInstance = null;

    /**
     * 获取积分列表
     */
    private static final String LISTGOODS = "listGoods";
    private static final String INTEGRALAPI = "integralApi";
    private Retrofit mRetrofitInstance = null;
    private IPService mIService = null;

    private static final String TYPE = "type";

    private PointManager() {

        // Retrofit rejects a base URL whose path does not end in '/', so an override through the
        // property must keep the trailing slash, and the relative endpoint paths below resolve
        // under it.
        mRetrofitInstance = new Retrofit.Builder()
                .baseUrl(System.getProperty("selfie.server", mHost))
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build())
                .build();
        mIService = mRetrofitInstance.create(IPService.class);
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so the base URL
     * is fixed from then on.
     */
    public static PointManager getInstance() {
        if (mInstance == null)
            mInstance = new PointManager();
        return mInstance;
    }

    interface IPService {
        @GET(INTEGRALAPI + "/" + LISTGOODS)
        Call<PointImplResponse.PointWorkListResponse> getPointWorkList(@Query(TYPE) int type);

        @GET(INTEGRALAPI + "/integralAdstatus")
        Call<PointImplResponse.PersonalPointInfoResponse> getPeraonalPointWork(@Query("uid") String uid, @Query("sign") String sign);

        @GET(INTEGRALAPI + "/consumeIntegral")
        Call<PointImplResponse.ConsumPointResponse> ConsumPointWork(@Query("type") int type, @Query("shopId") int shopid, @Query("uid") String uid, @Query("sign") String sign);

        @POST(INTEGRALAPI + "/makeIntegral")
        Call<PointImplResponse.ConsumPointResponse> makePointInvalid(@Header("sign") String sign, @Query("type") int type, @Query("orderId") String orderId, @Query("uid") String uid);

    }

    public void getPointList(Callback<PointImplResponse.PointWorkListResponse> callback) {
        // The type is fixed at 1, and the list endpoint takes no uid or sign.
        mIService.getPointWorkList(1).enqueue(callback);
    }

    public void getPersonalPointInfo(String uid, String token, Callback<PointImplResponse.PersonalPointInfoResponse> callback) {
        // The sign is the MD5 of the endpoint path with the token as a query string; for example,
        // token abc hashes "/integralApi/integralAdstatus?token=abc". The server receives only the
        // uid and this hash.
        String sign = EncryptUtil.MD5(String.format("/integralApi/integralAdstatus?token=%s", token));
        mIService.getPeraonalPointWork(uid, sign).enqueue(callback);
    }

    public void ConsumPointWork(String uid, String token, int shopId, Callback<PointImplResponse.ConsumPointResponse> callback) {

        String sign = EncryptUtil.MD5(String.format("/integralApi/consumeIntegral?token=%s", token));
        // Same signing scheme with the consume path; the type is always sent as 1.
        mIService.ConsumPointWork(1, shopId, uid, sign).enqueue(callback);
    }

    public void MakePointInvaild(String orderId, String uid, String token, Callback<PointImplResponse.ConsumPointResponse> callback) {
        String sign = "";

        // SHA1 covers all four values, token included, but only type, orderId and uid go out as
        // query parameters, with the hash sent as a "sign" header.
        Map<String, Object> singParams = new HashMap<>();
        singParams.put("orderId", orderId);
        singParams.put("token", token);
        singParams.put("type", 1);
        singParams.put("uid", uid);

        try {
            sign = EncryptUtil.SHA1(singParams);
        } catch (DigestException e) {
            // A DigestException is only printed; the request is still enqueued with sign at its
            // initial value.
            e.printStackTrace();
        }

        mIService.makePointInvalid(sign, 1, orderId, uid).enqueue(callback);
    }


}
