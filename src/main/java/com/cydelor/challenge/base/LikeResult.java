package com.cydelor.challenge.base;

/**
 * Answer of like, super like and cancel: whether a match came of it, what is left of the free and
 * bought quota, and the seconds until the daily quota is reset.
 */
public class LikeResult {
    public boolean isMatched;
    public int remain;
    public int buyRemain;
    public long ttl;
}
