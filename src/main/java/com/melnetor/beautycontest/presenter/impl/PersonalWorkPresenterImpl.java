package com.melnetor.beautycontest.presenter.impl;

import com.melnetor.beautycontest.ui.view.PageViewInterface;
import com.melnetor.beautycontest.v2model.ApiManagerV2;
import com.melnetor.beautycontest.v2model.infos.PersonalWorkInfo;

/** A user's contest photos, page by page; the token only for one's own. */
public class PersonalWorkPresenterImpl extends BasePresenter<PageViewInterface.IPersonalWorkView> {

    public PersonalWorkPresenterImpl(PageViewInterface.IPersonalWorkView view) {
        super(view);
    }

    /** page: 1-based; token: null for someone else's works. */
    public void getPersonalWorkList(int page, int pageSize, String uid, String token) {
        ApiManagerV2.getInstance().getPersonalWorks(uid, page, pageSize, token, answer(new Reply<PersonalWorkInfo>() {
            @Override
            void onAnswer(PageViewInterface.IPersonalWorkView view, int code, PersonalWorkInfo info) {
                view.onPersonalWorksAttached(info);
            }
        }));
    }
}
