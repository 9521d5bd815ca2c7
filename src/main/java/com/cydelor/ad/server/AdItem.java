package com.cydelor.ad.server;

import java.util.List;

/**
 * One ad slot of the server's slot config (Gson model of listAdSlot and of the bundled asset).
 * adInfoList holds the levels of the slot's waterfall, index 0 first.
 */
public class AdItem
{
    public int slotId;
    public boolean enable;
    /** Seconds between two shows of the slot. */
    public int showPeriod;
    /** Milliseconds a lower sync level waits for level 0. */
    public int waitTime;
    public List<AdInfo> adInfoList;

    public static class AdInfo
    {
        /** One of the AdConfig.ADTYPE_ values. */
        public int type;
        public String advertiseKey;
        /** Seconds a loaded ad may be reused. */
        public int cache;
        /** 1 when the level loads in parallel with the other sync levels. */
        public int isSync;
        /** At most unitNum shows within unitTime seconds; 0 means no limit. */
        public int unitNum;
        public int unitTime;

        public boolean isSync()
        {
            return isSync == 1;
        }

        @Override
        public String toString()
        {
            return "AdInfo{type=" + type + ", advertiseKey=" + advertiseKey + ", cache=" + cache
                    + ", isSync=" + isSync + ", unitNum=" + unitNum + ", unitTime=" + unitTime + "}";
        }
    }
}
