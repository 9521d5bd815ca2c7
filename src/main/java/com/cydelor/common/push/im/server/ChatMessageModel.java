package com.cydelor.common.push.im.server;

/**
 * One chat row. type: 0 introduction, 1 sending, 2 sent, 3 failed, 5 received in another chat,
 * 6 received, 7 time label, 8 not friends. msgType: 1 text, 2/3 system, 4 image. sendTime in seconds.
 */
public class ChatMessageModel {
    public int type;
    public int msgType;
    public String fromUid;
    public String toUid;
    public String body;
    public String imageUrl;
    public String bigPhoto;
    public long sendTime;

    public ChatMessageModel(int type) {
        this.type = type;
    }

    public ChatMessageModel copy() {
        ChatMessageModel m = new ChatMessageModel(type);
        m.msgType = msgType;
        m.fromUid = fromUid;
        m.toUid = toUid;
        m.body = body;
        m.imageUrl = imageUrl;
        m.bigPhoto = bigPhoto;
        m.sendTime = sendTime;
        return m;
    }

    public boolean isSendMessage() {
        return type == 1 || type == 2 || type == 3 || type == 8;
    }

    public boolean isReceiveMessage() {
        return type == 5 || type == 6;
    }
}
