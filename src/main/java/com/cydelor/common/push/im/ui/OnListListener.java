package com.cydelor.common.push.im.ui;

import com.cydelor.common.push.im.server.ChatMessageModel;

/** Taps in a chat's message list, handled by the chat screen. */
public interface OnListListener {
    void openOtherPage();

    void openMyPage();

    void retrySend(ChatMessageModel messageModel);

    void openBigPhoto(String imageUrl);
}
