package com.cydelor.challenge.manager;

import android.content.Context;

import com.cydelor.common.push.im.MessageUtil;
import com.cydelor.common.push.im.server.ChatMessageModel;

import java.util.List;

/** The chat screen's local history: the store of MessageUtil, which the introduction row reads too. */
public class MessageManager {

    public static List<ChatMessageModel> getLastTenMessage(Context context, String myUid, String otherUid) {
        return MessageUtil.getLastTenMessage(context, myUid, otherUid);
    }

    public static void saveLastTenMessage(Context context, String myUid, String otherUid, List<ChatMessageModel> messages) {
        MessageUtil.saveLastTenMessage(context, myUid, otherUid, messages);
    }
}
