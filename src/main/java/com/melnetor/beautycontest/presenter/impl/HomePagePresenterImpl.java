package com.melnetor.beautycontest.presenter.impl;

import com.cydelor.login.UserInfo;
import com.melnetor.beautycontest.ui.view.PageViewInterface;
import com.melnetor.beautycontest.v2model.ApiManagerV2;
import com.melnetor.beautycontest.v2model.infos.CampaignInfo;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;

import java.util.List;

/**
 * The contest home: the current campaign, then its rank list, and the signed-in user's photo
 * count in it (without a campaign at hand: the server's current one).
 */
public class HomePagePresenterImpl extends BasePresenter<PageViewInterface.IHomePageView> {

    public HomePagePresenterImpl(PageViewInterface.IHomePageView view) {
        super(view);
    }

    public void start() {
        ApiManagerV2.getInstance().getCampaign(answer(new Reply<CampaignInfo>() {
            @Override
            void onAnswer(PageViewInterface.IHomePageView view, int code, CampaignInfo info) {
                view.onCompaignInfoAttached(info);
                ApiManagerV2.getInstance().getRankList(info == null ? null : info.getId(),
                        answer(new Reply<List<DetailWorkInfo>>() {
                            @Override
                            void onAnswer(PageViewInterface.IHomePageView view, int code,
                                                 List<DetailWorkInfo> list) {
                                view.onRankListAttached(list);
                            }
                        }));
            }
        }));
    }

    /** Nothing is asked without a signed-in user; no answer is given when the server can't be had. */
    public void getUserPhotoCount(CampaignInfo campaign, UserInfo user) {
        if (user == null) {
            return;
        }
        ApiManagerV2.getInstance().getUserPhotoCount(campaign == null ? null : campaign.getId(), user.uid, user.token,
                answer(new Reply<Integer>() {
                    @Override
                    void onAnswer(PageViewInterface.IHomePageView view, int code, Integer count) {
                        if (count != null) {
                            view.onUserPhotoCountAttached(count);
                        }
                    }
                }));
    }
}
