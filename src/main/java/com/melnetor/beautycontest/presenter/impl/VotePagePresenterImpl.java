package com.melnetor.beautycontest.presenter.impl;

import com.cydelor.login.UserInfo;
import com.melnetor.beautycontest.ui.view.PageViewInterface;
import com.melnetor.beautycontest.v2model.ApiManagerV2;
import com.melnetor.beautycontest.v2model.infos.CampaignInfo;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;

import java.util.List;

import retrofit2.Call;

/**
 * The vote deck: batches of works of the campaign (the server's current one when none is known)
 * for the signed-in user, or anyone, to like. The deck always arrives after getVoteWorkList returns.
 */
public class VotePagePresenterImpl extends BasePresenter<PageViewInterface.IVotePageView> {
    private Call<?> mDeckCall;

    public VotePagePresenterImpl(PageViewInterface.IVotePageView view) {
        super(view);
    }

    /** Drops a deck still on its way, so only the next one asked for arrives. */
    public void start() {
        if (mDeckCall != null) {
            mDeckCall.cancel();
            mDeckCall = null;
        }
    }

    public void getVoteWorkList(CampaignInfo campaign) {
        UserInfo user = signedInUser();
        mDeckCall = ApiManagerV2.getInstance().getVoteList(campaign == null ? null : campaign.getId(),
                user == null ? null : user.uid, answer(new Reply<List<DetailWorkInfo>>() {
                    @Override
                    void onAnswer(PageViewInterface.IVotePageView view, int code, List<DetailWorkInfo> list) {
                        view.onVoteListAttached(list);
                    }
                }));
    }

    /** vote: ApiManagerV2.TYPE.ADDLIKE or ADDUNLIKE. */
    public void addLike(CampaignInfo campaign, DetailWorkInfo work, int vote) {
        ApiManagerV2.getInstance().addLike(campaign == null ? work.getAcId() : campaign.getId(), work.getPid(), vote,
                signedInUser(), answer(new Reply<Object>() {
                    @Override
                    void onAnswer(PageViewInterface.IVotePageView view, int code, Object data) {
                    }
                }));
    }
}
