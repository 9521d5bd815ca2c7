/*
 * Shows another user's profile in a host container. setFragmentManager and setMatcherInfo must
 * come before show(), which either adds the fragment with a replace transaction or, if it is
 * already added, cancels any running animation and replays onShown. onCreateView inflates the
 * BaseProfileView, wires its photo-paging and share callbacks, binds the current MatchUser and
 * starts the request for the full photo list. That list is applied only if the same user is still
 * bound when the reply arrives. onBackClick, close and removeSelf form the exit path; subclasses
 * override onShown and close to animate, and mShowing keeps back from closing the page twice.
 */
package com.cydelor.challenge.userprofile.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.UserInfoApiService;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.model.ResultImageList;
import com.cydelor.challenge.userprofile.view.BaseProfileView;
import com.cydelor.challenge.utils.BitmapStorageUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.UserInfo;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Another user's profile, laid over the host screen in a container: the user's photos (the card
 * photo at once, then all of them from snsUserApi/listHeadImg), name, gender, age, distance and
 * a share button. Paging through the photos tells the OnHeadImageChangeListener.
 */
public class MatcherProfileFragment extends Fragment {

    /**
     * Told the uid of the bound user and the URL of each photo the pager lands on, so a host can
     * follow along.
     */
    public interface OnHeadImageChangeListener {
        void onHeadImageSelected(String uid, String url);
    }

    /**
     * Set by the host; without it show() does nothing and removeSelf() cannot take the fragment
     * away.
     */
    private FragmentManager mFragmentManager;
    /**
     * Holds the application context, so keeping it here does not hold on to an Activity.
     */
    private Context mContext;
    /**
     * The user now bound; the photo-list reply is compared against this by reference to drop
     * replies for an earlier user.
     */
    private MatchUser mMatchUser;
    private OnHeadImageChangeListener mOnHeadImageChangeListener;
    /**
     * Non-null only between onCreateView and onDestroyView; callbacks and setMatcherInfo check it
     * before touching the view.
     */
    private BaseProfileView mProfileView;
    /**
     * True from show() until the next onBackClick(), so back is consumed once per showing.
     */
    private boolean mShowing;

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void setOnHeadImageChangeListener(OnHeadImageChangeListener listener) {
        mOnHeadImageChangeListener = listener;
    }

    /**
     * Rebinds at once when the view already exists; otherwise onCreateView binds later. context
     * must not be null.
     */
    public void setMatcherInfo(Context context, MatchUser matchUser) {
        mContext = context.getApplicationContext();
        mMatchUser = matchUser;
        if (mProfileView != null) {
            bindUser();
        }
    }

    /**
     * Puts the page into the container (or keeps it there, showing the current user).
     */
    public void show(int containerId) {
        // Both are needed: the transaction uses the manager and onCreateView binds the user, so
        // nothing is shown without them.
        if (mFragmentManager == null || mMatchUser == null) {
            return;
        }
        mShowing = true;
        // Already added: a running close animation from a subclass is cancelled, and a cancelled
        // ViewPropertyAnimator does not run its end action, so the pending removal is dropped
        // before the entrance replays.
        if (isAdded()) {
            if (getView() != null) {
                getView().animate().cancel();
                onShown(getView());
            }
            return;
        }
        // replace swaps out whatever fragment is in containerId; commitAllowingStateLoss lets this
        // run after the host saved its state, at the cost of the change possibly not surviving a
        // restore.
        mFragmentManager.beginTransaction().replace(containerId, this).commitAllowingStateLoss();
    }

    /**
     * Closes the page if it is showing.
     *
     * @return true if it was showing (the back action is then used up)
     */
    public boolean onBackClick() {
        // Not showing: returning false lets the host handle back itself.
        if (!mShowing) {
            return false;
        }
        // Cleared before close() so a second back press during an animated close is passed on
        // instead of starting another close.
        mShowing = false;
        // getView() is null if the view was never created; the default close ignores the root.
        close(getView());
        return true;
    }

    /**
     * Runs when the page appears; the default shows it as it is.
     */
    protected void onShown(View root) {
        // Clears any leftover offset so a reused view appears in place.
        root.setTranslationY(0);
    }

    /**
     * Takes the page away; subclasses may animate first, then call removeSelf().
     */
    protected void close(View root) {
        removeSelf();
    }

    /**
     * Does nothing when no FragmentManager was set.
     */
    protected void removeSelf() {
        if (mFragmentManager != null) {
            mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_matcher_profile, container, false);
        mProfileView = root.findViewById(R.id.bpv_profile);
        // The liked-count row is hidden on this page.
        mProfileView.findViewById(R.id.ll_liked).setVisibility(View.GONE);
        mProfileView.setOnHeadImageShownListener(new BaseProfileView.OnHeadImageShownListener() {
            @Override
            public void onHeadImageShown(String url) {
                // mMatchUser is read when the page changes, so the uid reported is that of the
                // user bound at that moment.
                if (mOnHeadImageChangeListener != null && mMatchUser != null) {
                    mOnHeadImageChangeListener.onHeadImageSelected(mMatchUser.uid, url);
                }
            }
        });
        // The second optional view serves as the share button here.
        mProfileView.findViewById(R.id.tv_optional_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // bindUser needs mProfileView, so it runs after the lookup above; onShown then sets the
        // entrance state on the new root.
        bindUser();
        onShown(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Cleared so late network replies and setMatcherInfo see no view and skip binding.
        mProfileView = null;
        super.onDestroyView();
    }

    /**
     * Copies the MatchUser into a fresh UserInfo with the card photo as its only photo, shows it,
     * then asks for the full photo list.
     */
    private void bindUser() {
        // Kept in a final local so the reply can be matched to this exact user object.
        final MatchUser user = mMatchUser;
        UserInfo info = new UserInfo();
        info.uid = user.uid;
        info.userName = user.userName;
        info.gender = user.gender;
        info.birthTime = user.birthTime;
        if (!TextUtils.isEmpty(user.headImg)) {
            info.addHeadImage(user.headImg);
        }
        mProfileView.setUserInfo(info);
        TextView distance = mProfileView.findViewById(R.id.tv_optional_first);
        // -1 marks an unknown distance and hides the label. Below 1000 it is metres, else
        // kilometres with one decimal: 850 gives "850m", 1234 gives 1.234 and so "1.2km".
        if (user.distance == -1) {
            distance.setVisibility(View.GONE);
        } else {
            distance.setVisibility(View.VISIBLE);
            distance.setText(user.distance < 1000 ? String.format(Locale.US, "%dm", user.distance)
                    : String.format(Locale.US, "%.1fkm", user.distance / 1000.0));
        }
        requestHeadImages(user);
    }

    /**
     * All photos of the user; they replace the card photo if the user is still the one shown.
     */
    private void requestHeadImages(final MatchUser user) {
        // When no account is logged in, the uid and sign are sent as null.
        UserInfo me = UserManager.getInstance().getMyAccount();
        String path = "/snsUserApi/listHeadImg";
        ChallengeRetrofitManager.getInstance().create(UserInfoApiService.class)
                .getHeadImgList(user.uid, me == null ? null : me.uid, me == null ? null : UserManager.sign(path))
                .enqueue(new Callback<ResultImageList>() {
                    @Override
                    public void onResponse(Call<ResultImageList> call, Response<ResultImageList> response) {
                        // body() is null on a non-2xx response.
                        ResultImageList result = response.body();
                        // Dropped if the view is gone, a different user was bound meanwhile, or
                        // the reply has no photos; the card photo then stays.
                        if (mProfileView == null || user != mMatchUser || result == null || !result.isSuccess()
                                || result.d == null || result.d.isEmpty()) {
                            return;
                        }
                        // Replaces the photo list in the view's UserInfo and redraws the pager,
                        // which goes back to the first page.
                        UserInfo info = mProfileView.getUserInfo();
                        info.getHeadImageList().clear();
                        info.getHeadImageList().addAll(result.d);
                        mProfileView.refreshHeadImageView();
                    }

                    // A failed request leaves the card photo in place.
                    @Override
                    public void onFailure(Call<ResultImageList> call, Throwable t) {
                    }
                });
    }

    /**
     * Shares the photo being shown (saved to a local file first, as the share screen wants).
     */
    private void share() {
        // Nothing to share before the view exists or when there are no photos.
        UserInfo info = mProfileView == null ? null : mProfileView.getUserInfo();
        if (info == null || info.getHeadImageList().isEmpty()) {
            return;
        }
        // The pager's current page picks the photo; Math.min clamps it to the last index of the
        // list.
        int page = ((android.support.v4.view.ViewPager) mProfileView.findViewById(R.id.vp_head_image)).getCurrentItem();
        String url = info.getHeadImageUrl(Math.min(page, info.getHeadImageList().size() - 1));
        final Context context = mContext;
        // Downloads the bitmap through GlideUtil, writes it to a cache file and hands that path to
        // the share screen; a failed load or write shares nothing.
        GlideUtil.getInstance(context).setImageUrl(url).addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String imageUrl) {
                String path = BitmapStorageUtil.cacheBitmap(bitmap);
                if (!TextUtils.isEmpty(path)) {
                    SelfieRouterInterface.shareMatcherInfo(context, path);
                }
            }

            @Override
            public void onLoadFailed() {
            }
        }).download();
    }
}
