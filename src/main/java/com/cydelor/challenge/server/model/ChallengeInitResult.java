package com.cydelor.challenge.server.model;

/** The user's quota (/snsActApi/likeStat): free and bought counts left, seconds to the daily reset. */
public class ChallengeInitResult {
    public int likeNum;
    public int superLikeNum;
    public int buySuperLikeNum;
    public int cancelNum;
    public int buyCancelNum;
    public long ttl;
}
