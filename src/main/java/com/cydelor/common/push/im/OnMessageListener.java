package com.cydelor.common.push.im;

import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.pushCore.FireBaseMessage;

/** A screen that takes social pushes while it is started. */
public interface OnMessageListener {
    void onReceive(FireBaseMessage message);

    void onError(int code, ChatMessageModel message);

    void onSendSuccess(ChatMessageModel message);

    /** The user whose chat is open here ("" for none): pushes from that user raise no notification. */
    String getChatUid();
}
