package com.melnetor.beautycontest.v2model.infos;

import java.io.Serializable;

/**
 * The current contest campaign as the contest server gives it (Gson names = field names); kept
 * by the contest home under "CampaignInfoV2". isEnable: whether it takes entries and votes.
 */
public class CampaignInfo implements Serializable {
    private int id;
    private String banner;
    private String rankHint;
    private String winning;
    private String tips;
    private String descTitle;
    private String description;
    private boolean isEnable;

    public int getId() {
        return id;
    }

    public String getBanner() {
        return banner;
    }

    public String getRankHint() {
        return rankHint;
    }

    public String getWinning() {
        return winning;
    }

    public String getTips() {
        return tips;
    }

    public String getDescTitle() {
        return descTitle;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIsEnable() {
        return isEnable;
    }
}
