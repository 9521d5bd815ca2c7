package com.melnetor.beautycontest.presenter.impl;

import com.cydelor.login.UserInfo;
import com.melnetor.beautycontest.ui.view.PageViewInterface;
import com.melnetor.beautycontest.v2model.ApiManagerV2;

/**
 * The work detail pager: reporting a work (by the signed-in user if any) and deleting one's own;
 * the screen drops a deleted work at once, so only a refused token comes back from a delete.
 */
public class DetailWksPagePresenterImpl extends BasePresenter<PageViewInterface.IDetailPageView> {

    public DetailWksPagePresenterImpl(PageViewInterface.IDetailPageView view) {
        super(view);
    }

    public void reportInvalid(int type, int pid, String reason) {
        UserInfo user = signedInUser();
        ApiManagerV2.getInstance().reportInvalid(type, pid, reason, user == null ? null : user.uid,
                answer(new Reply<Object>() {
                    @Override
                    void onAnswer(PageViewInterface.IDetailPageView view, int code, Object data) {
                        view.reportInvalid(code == ApiManagerV2.CODE_OK);
                    }
                }));
    }

    public void deleteWork(int pid, int acId, String uid, String token) {
        ApiManagerV2.getInstance().deleteWork(pid, acId, uid, token, answer(new Reply<Object>() {
            @Override
            void onAnswer(PageViewInterface.IDetailPageView view, int code, Object data) {
            }
        }));
    }
}
