/*
 * Shows the shop manager screen. onCreate builds a ShopManagerViewMode from the activity and its
 * support fragment manager, then uses that view model's root view as the content. onCreate,
 * onStart and onResume each report their time to AppStartTrace before calling super. onResume also
 * sets the window's decor view to left-to-right layout.
 */
package com.melnetor.shop;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.util.CommonUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.shop.ui.viewmode.ShopManagerViewMode;

public class ManagerActivity extends BaseActivity {

    ShopManagerViewMode viewMode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.shop.ManagerActivity");
        super.onCreate(savedInstanceState);

        // The view model has to exist before setContentView, because the content is its root view.
        viewMode = new ShopManagerViewMode(this, getSupportFragmentManager());
        setContentView(viewMode.getRootView());

        initControl();
    }

    private void initControl() {

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.shop.ManagerActivity");
        super.onResume();
        // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices skip this
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View decorView = getWindow().getDecorView();
            // Layout is kept left-to-right in both cases
            if (CommonUtil.isRtlLayout()) decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            else decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.shop.ManagerActivity");
        super.onStart();
    }

}
