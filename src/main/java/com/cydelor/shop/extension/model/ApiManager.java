package com.cydelor.shop.extension.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The shop server's client. Every answer is an envelope {code, msg, data} with code 200 on success:
 * GET shop/resource/detail?id=ID (data: one package), GET shop/resource/list?category=C[&recommend=1]
 * (data: the category's packages, only the recommended ones with recommend=1), GET shop/banner/list
 * (data: [{id, category, imgurl}]). A package's packageurl, imgurl and indexImgUrl are absolute URLs.
 */
public class ApiManager {
    private static final String HOST = "https://shop.example/";

    private static ApiManager sInstance;

    private final ShopApi mApi;

    interface ShopApi {
        @GET("shop/resource/detail")
        Call<ShopDetailResourceResponse> getDetail(@Query("id") int id);

        @GET("shop/resource/list")
        Call<ResponseBody> getList(@Query("category") int category, @Query("recommend") Integer recommend);

        @GET("shop/banner/list")
        Call<ResponseBody> getBanner();
    }

    private ApiManager() {
        mApi = new Retrofit.Builder()
                .baseUrl(System.getProperty("selfie.server", HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build())
                .build()
                .create(ShopApi.class);
    }

    public static synchronized ApiManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApiManager();
        }
        return sInstance;
    }

    public void getShopDetailReource(int id, Callback<ShopDetailResourceResponse> callback) {
        mApi.getDetail(id).enqueue(callback);
    }

    public void getShopResourceList(int category, Callback<ResponseBody> callback) {
        mApi.getList(category, null).enqueue(callback);
    }

    public void getShopBanner(Callback<ResponseBody> callback) {
        mApi.getBanner().enqueue(callback);
    }

    /** Blocks; the body as sent. Throws when the request fails or the server answers an error. */
    public String getShopResourceV2WithStringResponseRecommend(Context context, int category, int recommend) throws IOException {
        Response<ResponseBody> response = mApi.getList(category, recommend).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("shop list: HTTP " + response.code());
        }
        return response.body().string();
    }

    /** The packages of a list or banner answer; null when it is empty, unsuccessful or unreadable. */
    public static List<ShopResourcePackageV2> parsePackages(String json) {
        try {
            JsonElement root = json == null ? null : new JsonParser().parse(json);
            if (root == null || !root.isJsonObject()) {
                return null;
            }
            JsonObject envelope = root.getAsJsonObject();
            JsonElement data = envelope.get("data");
            if (!envelope.has("code") || envelope.get("code").getAsInt() != 200
                    || data == null || !data.isJsonArray() || data.getAsJsonArray().size() == 0) {
                return null;
            }
            return new Gson().fromJson(data, new TypeToken<List<ShopResourcePackageV2>>() {}.getType());
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            return null;
        }
    }
}
