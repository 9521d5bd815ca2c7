package com.cydelor.common.push.im.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.common.network.HttpParameterBuilder;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.login.server.UserBaseModel;
import com.melnetor.util.EncryptUtil;

import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Sends a chat message (msgType 1 text, 4 picture) to the chat server: POST multipart
 * /chatApi/sendMsg with uid, sign = MD5("/chatApi/sendMsg?token=" + token), toUid, msgType, body
 * (text) or file (picture). The answer {code, data: the stored message} marks the message sent
 * (type 2, the server's sendTime in seconds, a picture's URL as body) or failed (type 3) and goes
 * to the screens listening to FireBaseMessagingData: onSendSuccess, or onError with the code
 * (401 not friends, 301 token invalid, -1 no answer), on the main thread.
 */
public class SendMessage {
    private static final String HOST = "https://sns.example/";
    private static final String PATH = "/chatApi/sendMsg";

    interface ChatApi {
        @Multipart
        @POST(PATH)
        Call<UserBaseModel<ChatMessageModel>> send(@Part List<MultipartBody.Part> parts);
    }

    /** A picture message (msgType 4) sends its bigPhoto file. */
    public static void sendMessage(Context context, ChatMessageModel message, String token) {
        send(message, token, message.msgType == 4 ? message.bigPhoto : null);
    }

    public static void sendImage(Context context, ChatMessageModel message, String token, String path) {
        send(message, token, path);
    }

    private static void send(final ChatMessageModel message, String token, String imagePath) {
        List<MultipartBody.Part> parts = HttpParameterBuilder.newBuilder()
                .addParameter("uid", message.fromUid)
                .addParameter("sign", EncryptUtil.MD5(PATH + "?token=" + token))
                .addParameter("toUid", message.toUid)
                .addParameter("msgType", String.valueOf(message.msgType))
                .addParameter("body", imagePath == null ? message.body : null)
                .addImage("file", imagePath)
                .bulider();
        RetrofitManager.setmBaseUrl(System.getProperty("selfie.server", HOST));
        final Handler main = new Handler(Looper.getMainLooper());
        RetrofitManager.getInstance().newBuilder().callbackExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        }).build().create(ChatApi.class).send(parts).enqueue(new Callback<UserBaseModel<ChatMessageModel>>() {
            @Override
            public void onResponse(Call<UserBaseModel<ChatMessageModel>> call, Response<UserBaseModel<ChatMessageModel>> response) {
                UserBaseModel<ChatMessageModel> body = response.body();
                if (body != null && body.code == 200 && body.data != null) {
                    message.type = 2;
                    message.sendTime = body.data.sendTime;
                    message.body = body.data.body;
                    FireBaseMessagingData.dispatchSendResult(200, message);
                } else {
                    message.type = 3;
                    FireBaseMessagingData.dispatchSendResult(body == null ? response.code() : body.code, message);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<ChatMessageModel>> call, Throwable t) {
                message.type = 3;
                FireBaseMessagingData.dispatchSendResult(-1, message);
            }
        });
    }
}
