/*
 * Shows the photo named by the intent and uploads it to the contest when submit is tapped.
 * onCreate checks the file and keeps the campaign id, which stays null without that extra. submit
 * reads the signed-in user and either opens the login screen or starts the upload. The upload's
 * answer is reduced to one code that onUploaded handles on mHandler. Both a missing user and a
 * refused token lead to the login screen, and its RESULT_OK brings control back to submit.
 */
package com.melnetor.beautycontest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cydelor.login.UserInfo;
import com.melnetor.beautycontest.v2model.ApiManagerV2;
import com.melnetor.beautycontest.v2model.infos.CampaignInfo;
import com.melnetor.beautycontest.v2model.infos.ImgInfo;
import com.melnetor.login.LoginManager;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.LoginActivity;
import com.melnetor.selfie.R;
import com.melnetor.util.ToastUtil;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Joins a cropped photo to the contest. Extras: img_path (the photo file), img_type ("false" a
 * path given as such, "true" one resolved from a Uri: a file path either way),
 * intent_key_campaigninfo (optional; the current campaign without it). Shows the photo; submit uploads it
 * for the signed-in user and ends with RESULT_OK. A refused or missing sign-in goes through the
 * login screen and then submits again.
 */
public class JoinActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Identifies the login screen's result in onActivityResult, which only then retries the
     * upload.
     */
    private static final int REQUEST_LOGIN = 16;

    private File mPhoto;
    /**
     * A boxed Integer so that "no campaign" can stay null; it is passed to upload unchanged.
     */
    private Integer mAcId;
    private View mSubmit;
    private View mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("img_path");
        // Both an empty extra and a path that is not an existing file end the screen before any
        // view is set up, so the other fields are never touched.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            finish();
            return;
        }
        mPhoto = new File(path);
        CampaignInfo campaign = (CampaignInfo) getIntent().getSerializableExtra("intent_key_campaigninfo");
        if (campaign != null) {
            mAcId = campaign.getId();
        }
        setContentView(R.layout.activity_bct_join);
        Glide.with(this).load(mPhoto).into((ImageView) findViewById(R.id.iv_join_photo));
        findViewById(R.id.iv_join_back).setOnClickListener(this);
        mSubmit = findViewById(R.id.tv_join_submit);
        mSubmit.setOnClickListener(this);
        mProgress = findViewById(R.id.pb_join_upload);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_join_back) {
            finish();
        } else if (v.getId() == R.id.tv_join_submit) {
            submit();
        }
    }

    private void submit() {
        UserInfo user = LoginManager.getIntance().getUserInfo(this);
        if (user == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
            return;
        }
        // Disabling the button before the call starts keeps a second tap from starting a second
        // upload while one is still pending.
        showUploading(true);
        ApiManagerV2.getInstance().upload(mPhoto, mAcId, user, new Callback<ApiManagerV2.Result<ImgInfo>>() {
            @Override
            public void onResponse(Call<ApiManagerV2.Result<ImgInfo>> call, Response<ApiManagerV2.Result<ImgInfo>> response) {
                ApiManagerV2.Result<ImgInfo> body = response.body();
                // A response without a body becomes -1, which matches neither known code and so
                // ends in the failure toast.
                onUploaded(body == null ? -1 : body.code);
            }

            @Override
            public void onFailure(Call<ApiManagerV2.Result<ImgInfo>> call, Throwable t) {
                onUploaded(-1);
            }
        });
    }

    private void onUploaded(final int code) {
        // The result is handled through the activity's handler rather than inside the Retrofit
        // callback, and the code is final so the Runnable can capture it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every outcome first re-enables submit and hides the progress bar, so a failure
                // leaves the screen ready for another try.
                showUploading(false);
                if (code == ApiManagerV2.CODE_OK) {
                    ToastUtil.showShortToast(JoinActivity.this, R.string.text_bct_join_done);
                    setResult(RESULT_OK);
                    finish();
                } else if (code == ApiManagerV2.CODE_TOKEN_INVALID) {
                    ToastUtil.showShortToast(JoinActivity.this, R.string.str_login_tokeninvalid);
                    // After a successful login, onActivityResult calls submit again, and submit
                    // then reads the newly signed-in user.
                    startActivityForResult(new Intent(JoinActivity.this, LoginActivity.class), REQUEST_LOGIN);
                } else {
                    ToastUtil.showShortToast(JoinActivity.this, R.string.text_bct_join_failed);
                }
            }
        });
    }

    private void showUploading(boolean uploading) {
        mSubmit.setEnabled(!uploading);
        mProgress.setVisibility(uploading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user leaving the login screen, leaves the screen as it is
        // with submit enabled.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            submit();
        }
    }
}
