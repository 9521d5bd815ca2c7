package com.melnetor.beautycontest.ui.view;

import com.melnetor.beautycontest.v2model.infos.CampaignInfo;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.v2model.infos.PersonalWorkInfo;

import java.util.List;

/**
 * What the contest presenters tell their screens, always on the main thread. Every screen hears
 * when the server refuses the signed-in user's token (code 301).
 */
public interface PageViewInterface {

    interface IBaseView {
        void onTokenInvalid();
    }

    interface IHomePageView extends IBaseView {
        /** Null when the campaign could not be had. */
        void onCompaignInfoAttached(CampaignInfo info);

        /** Best first; null on failure. */
        void onRankListAttached(List<DetailWorkInfo> workList);

        void onUserPhotoCountAttached(int count);
    }

    interface IDetailPageView extends IBaseView {
        void reportInvalid(boolean isSucc);
    }

    interface IPersonalWorkView extends IBaseView {
        /** Null on failure. */
        void onPersonalWorksAttached(PersonalWorkInfo info);
    }

    interface IVotePageView extends IBaseView {
        /** Null on failure. */
        void onVoteListAttached(List<DetailWorkInfo> infos);
    }
}
