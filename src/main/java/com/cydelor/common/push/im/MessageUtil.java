package com.cydelor.common.push.im;

import android.content.Context;

import com.cydelor.common.push.im.server.ChatMessageModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The last messages of each chat, kept on the device so a chat shows at once before the server's
 * history arrives. Time labels (type 7) are not kept: the chat screen makes them again.
 */
public class MessageUtil {
    private static final String SP_NAME = "chat_messages";
    private static final int KEEP = 10;

    private static String key(String myUid, String otherUid) {
        return myUid + "_" + otherUid;
    }

    /** Oldest first; an empty list when none were kept. */
    public static List<ChatMessageModel> getLastTenMessage(Context context, String myUid, String otherUid) {
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key(myUid, otherUid), null);
        List<ChatMessageModel> list = json == null ? null
                : new Gson().<List<ChatMessageModel>>fromJson(json, new TypeToken<List<ChatMessageModel>>() {
                }.getType());
        return list == null ? new ArrayList<ChatMessageModel>() : list;
    }

    /** Keeps the last ten messages of the list (oldest first). */
    public static void saveLastTenMessage(Context context, String myUid, String otherUid, List<ChatMessageModel> messages) {
        List<ChatMessageModel> kept = new ArrayList<>();
        for (ChatMessageModel m : messages) {
            if (m.type != 7) {
                kept.add(m);
            }
        }
        kept = kept.subList(Math.max(0, kept.size() - KEEP), kept.size());
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(key(myUid, otherUid), new Gson().toJson(kept)).apply();
    }
}
