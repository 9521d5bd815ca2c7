/*
 * Sends one POST to home/launch with the installed version code, or -1 when it cannot be read,
 * each time init runs, and only logs the reply or the failure.
 */
package com.cydelor.service.launch;

import android.content.Context;
import android.util.Log;

import com.cydelor.service.BaseManager;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Reports each app start to the home server, with the app's version. */
public class LaunchServer {

    interface Api {
        @POST("home/launch")
        Call<JsonObject> launch(@Query("vc") int versionCode);
    }

    public static void init(Context context) {
        // Builds a new client on each call; nothing is retried, and the result never reaches the
        // caller.
        BaseManager.createApi(Api.class).launch(BaseManager.versionCode(context)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("LaunchServer", "launch reported: " + response.body());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.w("LaunchServer", "launch not reported: " + t);
            }
        });
    }
}
