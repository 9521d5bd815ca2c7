package com.cydelor.challenge.server.model;

import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import java.io.Serializable;

/**
 * Another user as the challenge server lists them: a recommended card or a friend (a match).
 * gender 1 male, 2 female; birthTime in ms (Long.MIN_VALUE unknown); distance in metres (-1
 * unknown); likeState 2 = super-liked me; isTop 0/1 pinned; isNew and createTime in seconds.
 */
public class MatchUser implements Serializable {
    public String uid;
    public String userName;
    public String headImg;
    public int headImgNum;
    public int gender;
    public long birthTime = Long.MIN_VALUE;
    public long distance = -1;
    public int likeState;
    public long isNew;
    public int isTop;
    public long createTime;
    public LastMessage recentMsg;

    /** The last message of a chat, as the chat list shows it. */
    public static class LastMessage implements Serializable {
        public String msg;
        public String fuid;
        public String tuid;
        public long createTime;
        public boolean isNew;
        public int msgType;
    }

    /** The small avatar. */
    public String getHeadImageUrl() {
        return BitmapServerUtil.getResizeBitmapUri(headImg, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);
    }

    public void changeTop() {
        isTop = isTop == 1 ? 0 : 1;
    }

    public static LastMessage getRecentMsgFromChatMessage(ChatMessageModel model) {
        LastMessage last = new LastMessage();
        last.msg = model.body;
        last.fuid = model.fromUid;
        last.tuid = model.toUid;
        last.createTime = model.sendTime;
        last.msgType = model.msgType;
        return last;
    }
}
