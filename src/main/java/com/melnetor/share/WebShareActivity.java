/*
 * Shows a grid of share targets for a web link passed in the intent and hands the chosen target to
 * ShareWebUtil. The link, title and thumbnail path come from extras, and an optional "shareItem"
 * list replaces the default targets. A network thumbnail stands in for the link when none is
 * given, while a local path becomes a file URI. Tapping outside the grid, or pressing back, closes
 * the page without animation.
 */
package com.melnetor.share;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melnetor.event.EventShareItemAdapter;
import com.melnetor.event.ShareWebUtil;
import com.melnetor.event.WebShareItemInfo;
import com.melnetor.onevent.OnEvent_2_30;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;
import java.util.ArrayList;

@Activity(path = "web/share")
public class WebShareActivity extends BaseActivity {
    /**
     * Grid positions map one-to-one to this array, which the adapter and the click listener both
     * index.
     */
    private String[] mSharePackName = new String[]{ShareWebUtil.FACEBOOK, ShareWebUtil.WHATSAPP, ShareWebUtil.MORE};
    private EventShareItemAdapter mItemAdapter;
    private GridView mGridView;
    private WebShareItemInfo mWebShareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.share.WebShareActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_share);
        findViewById(R.id.view_onclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithoutAnim();
            }
        });
        mWebShareInfo = new WebShareItemInfo();
        mWebShareInfo.link = getIntent().getStringExtra("web_share_link");
        mWebShareInfo.title = getIntent().getStringExtra("web_share_title");
        mWebShareInfo.thumbUriPath = getIntent().getStringExtra("web_share_thumb");
        ArrayList<String> itemlist = getIntent().getStringArrayListExtra("shareItem");
        if (itemlist != null) {
            mSharePackName = itemlist.toArray(new String[itemlist.size()]);
        }
        // A remote thumbnail is used as the link only when no link was given; an empty path leaves
        // mThumbUri unset.
        if (URLUtil.isNetworkUrl(mWebShareInfo.thumbUriPath)) {
            // A remote image (the challenge shares) is no local file: it is shared as the link.
            if (TextUtils.isEmpty(mWebShareInfo.link)) mWebShareInfo.link = mWebShareInfo.thumbUriPath;
        } else if (! TextUtils.isEmpty(mWebShareInfo.thumbUriPath)) {
            mWebShareInfo.mThumbUri = Uri.fromFile(new File(mWebShareInfo.thumbUriPath));
        }

        mGridView = (GridView) findViewById(R.id.share_grid_view);
        mItemAdapter = new EventShareItemAdapter(getApplicationContext(), mSharePackName);
        mGridView.setAdapter(mItemAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String event = null;
                // Known targets log a share event; any other target skips the event and is still
                // shared below.
                switch (mSharePackName[position]) {
                    case "com.facebook.katana":
                        event = "fb";
                        break;
                    case "com.whatsapp":
                        event = "whatsapp";
                        break;
                    case "com.facebook.orca":
                        event = "messenger";
                        break;
                    case "more":
                        event = "more";
                        break;
                }
                if (! TextUtils.isEmpty(event)) {
                    OnEvent_2_30.onEventWithArgs(WebShareActivity.this, "challengeActivity_share_detail", "share_name", event);
                }
                ShareWebUtil.getInstance().shareItem(WebShareActivity.this, mWebShareInfo, mSharePackName[position]);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithoutAnim();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.share.WebShareActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.share.WebShareActivity");
        super.onStart();
    }
}
