/*
 * Collects the views a native ad is drawn into. The Builder records resource ids, and build looks
 * each one up under the root and also compiles the clickable views that a level receives through
 * registerViewForInteraction.
 */
package com.cydelor.ad.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The views a native ad is rendered into, looked up under one root. An id that is not given or
 * not found leaves its view null.
 */
public class ViewBinder {
    public View mainView;
    public View titleView;
    public View iconView;
    public View textView;
    public View callToActionView;
    public ViewGroup mainLayout;
    public ViewGroup privacyInfoLayout;
    public Activity activity;
    /** The found title, icon, text, call-to-action and main-layout views; a tap on any opens the ad. */
    public List<View> clickableViews = new ArrayList<>();

    /**
     * Ids default to 0, meaning not set; each setter returns the builder for chaining.
     */
    public static class Builder {
        private final View root;
        private int titleId;
        private int iconImageId;
        private int textId;
        private int callToActionId;
        private int privacyInfoLayoutId;
        private int mainLayoutId;
        private Activity activity;

        public Builder(View root) {
            this.root = root;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder privacyInfoLayoutId(int id) {
            privacyInfoLayoutId = id;
            return this;
        }

        public Builder mainLayoutId(int id) {
            mainLayoutId = id;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public ViewBinder build() {
            ViewBinder binder = new ViewBinder();
            binder.mainView = root;
            // The activity is passed through unchanged and stays null when setActivity was not
            // called.
            binder.activity = activity;
            binder.titleView = find(titleId);
            binder.iconView = find(iconImageId);
            binder.textView = find(textId);
            binder.callToActionView = find(callToActionId);
            View main = find(mainLayoutId);
            // A main or privacy id that points at a view that is not a ViewGroup gives null, since
            // ads are added into these as children.
            binder.mainLayout = main instanceof ViewGroup ? (ViewGroup) main : null;
            View privacy = find(privacyInfoLayoutId);
            binder.privacyInfoLayout = privacy instanceof ViewGroup ? (ViewGroup) privacy : null;
            // The order is title, icon, text, call to action, main layout; the root and the
            // privacy layout are never clickable, so e.g. a binder with only a title and a main
            // layout gets two entries.
            for (View view : new View[]{binder.titleView, binder.iconView, binder.textView,
                    binder.callToActionView, binder.mainLayout}) {
                if (view != null) {
                    binder.clickableViews.add(view);
                }
            }
            return binder;
        }

        private View find(int id) {
            // A null root or an id of 0 skips the lookup; otherwise an id that is not found gives
            // null from findViewById.
            return root == null || id == 0 ? null : root.findViewById(id);
        }
    }
}
