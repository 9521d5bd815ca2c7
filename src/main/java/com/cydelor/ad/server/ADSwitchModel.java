package com.cydelor.ad.server;

/**
 * One ad channel of listSlotChannel: channelId is an ad type id (AdConfig.ADTYPE_*), and status 0
 * means the channel is closed; any other status leaves it open.
 */
public class ADSwitchModel
{
    public static final int STATUS_CLOSED = 0;

    public int channelId;
    public int status;
}
