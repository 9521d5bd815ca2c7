/*
 * An Android screen for editing the signed-in user's profile: up to six cover photos, nickname,
 * gender, birthday and description. Every edit changes a cloned UserInfo and redraws its row
 * through a refresh method, and photo picks come back through onActivityResult, where the request
 * code chooses between appending and replacing. Nothing is sent until back is pressed:
 * onBackPressed uploads a clone through UserProfileManager, and mOnServerUpdate blocks a second
 * upload while one is running. On a first visit, onFirstEditLoading walks the user through a cover
 * photo, then the name, then the gender, and each step is started when the one before it ends.
 */
package com.cydelor.challenge.userprofile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.challenge.userprofile.view.UserPhotoEditView;
import com.cydelor.challenge.utils.ChallengeConfig;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetUtils;
import com.cydelor.editor.util.ImageUtil;
import com.cydelor.login.UserInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@Activity(path = "challenge/profile/edit")
public class ProfileEditActivity extends BaseActivity implements View.OnClickListener,
        UserPhotoEditView.OnItemClickListener, DialogUtil.OnEditCallback {

    public static final String KEY_NEED_FIRST_EDIT_LOADING = "need_first_edit_loading";
    public static final String KEY_ADD_FIRST_COVER = "add_first_cover";
    private UserPhotoEditView mUserPhotoEditView;
    private ImageView mNameAddIcon;
    private ImageView mGenderAddIcon;
    private ImageView mBirthtimeAddIcon;
    private ImageView mDescriptionAddIcon;
    private TextView mUserName;
    private TextView mGender;
    private TextView mBirthTime;
    private TextView mDescription;
    /**
     * Index of the photo cell last tapped, or -1 before any tap; replace and delete both act on
     * this index.
     */
    private int mSelectHeadImage = -1;
    private UserInfo mUserInfo;
    /**
     * The two request codes start the same crop screen, and onActivityResult uses them to tell an
     * appended photo from a replaced one.
     */
    private final int REQUESTCODE_GALLERY_ADD = 1;
    private final int REQUESTCODE_GALLERY_EXCHANGE = 2;
    /**
     * True only during the guided first edit; step 3 of onFirstEditLoading clears it, and after
     * that every step call does nothing.
     */
    private boolean mFirstEdit = false;
    /**
     * Set while an upload is running, so that a repeated back press cannot start a second upload.
     */
    private boolean mOnServerUpdate = false;
    /**
     * When set, cancelling the add-photo picker closes the screen; a photo that is added clears
     * it.
     */
    private boolean mAddFirstCover = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Records this activity's onCreate time with Firebase Performance's AppStartTrace before
        // the base class runs; onStart and onResume do the same.
        AppStartTrace.setLauncherActivityOnCreateTime(ProfileEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        // With no account stored, initUserInfo has finished the screen and nothing is shown.
        if (mUserInfo == null) {
            return;
        }
        // Both conditions are needed: the feature flag is not yet stored and the caller asked for
        // it. The flag is stored as soon as step 1 starts, so a later launch skips the walkthrough
        // even if this one is abandoned.
        mFirstEdit = !ChallengeConfig.isFeatureUsed(getApplicationContext(), "first_profile_edit")
                && getIntent().getBooleanExtra(KEY_NEED_FIRST_EDIT_LOADING, false);
        if (mFirstEdit) {
            onFirstEditLoading(1);
            ChallengeConfig.setFeatureUsed(getApplicationContext(), "first_profile_edit");
        }
        // Opens the add picker for slot 0 at once; if that picker is cancelled, onActivityResult
        // finishes the screen.
        mAddFirstCover = getIntent().getBooleanExtra(KEY_ADD_FIRST_COVER, false);
        if (mAddFirstCover){
            onItemClicked(0);
        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_profile_edit);
    }

    private void refreshName() {
        // An empty name shows the plus icon and a hint string in the hint colour in place of a
        // value.
        if (TextUtils.isEmpty(mUserInfo.userName)) {
            mNameAddIcon.setVisibility(View.VISIBLE);
            mUserName.setText(R.string.profile_edit_add_nickname);
            mUserName.setTextColor(getResources().getColor(R.color.profile_text_color_hint));
        } else {
            mNameAddIcon.setVisibility(View.GONE);
            mUserName.setText(String.format("%s", mUserInfo.userName));
            mUserName.setTextColor(getResources().getColor(R.color.profile_text_color_normal));
        }
    }

    private void refreshGender() {
        // Only 1 and 2 count as a chosen gender; any other value, such as 0, shows the hint.
        if (mUserInfo.gender != 1 && mUserInfo.gender != 2) {
            mGenderAddIcon.setVisibility(View.VISIBLE);
            mGender.setText(R.string.profile_edit_add_gender);
            mGender.setTextColor(getResources().getColor(R.color.profile_text_color_hint));
        } else {
            mGenderAddIcon.setVisibility(View.GONE);
            mGender.setText(mUserInfo.getGender());
            mGender.setTextColor(getResources().getColor(R.color.profile_text_color_normal));
        }
    }

    private void refreshBirthTime() {
        // Long.MIN_VALUE marks a birthday that was never set. Any other value is shown as
        // yyyy-MM-dd in the device's default time zone.
        if (mUserInfo.birthTime == Long.MIN_VALUE) {
            mBirthtimeAddIcon.setVisibility(View.VISIBLE);
            mBirthTime.setText(R.string.profile_edit_add_birthday);
            mBirthTime.setTextColor(getResources().getColor(R.color.profile_text_color_hint));
        } else {
            mBirthtimeAddIcon.setVisibility(View.GONE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String time = sdf.format(mUserInfo.birthTime);
            mBirthTime.setText(String.format("%s", time));
            mBirthTime.setTextColor(getResources().getColor(R.color.profile_text_color_normal));
        }
    }

    private void refreshDescription() {
        // The first check keeps trim() off a null description. A text of spaces only, such as "
        // ", also counts as empty and shows the hint.
        if (TextUtils.isEmpty(mUserInfo.description) || TextUtils.isEmpty(mUserInfo.description.trim())) {
            mDescriptionAddIcon.setVisibility(View.VISIBLE);
            mDescription.setText(R.string.profile_edit_about_me);
            mDescription.setTextColor(getResources().getColor(R.color.profile_text_color_hint));
        } else {
            mDescriptionAddIcon.setVisibility(View.GONE);
            mDescription.setText(String.format("%s", mUserInfo.description));
            mDescription.setTextColor(getResources().getColor(R.color.profile_text_color_normal));
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.profile_edit_title));

        mUserPhotoEditView = (UserPhotoEditView) findViewById(R.id.upev_user_photo_edit);
        mUserPhotoEditView.setOnItemClickListener(this);

        // Every row is an included layout that reuses the ids tv_title, iv_add and tv_info, so
        // each child is looked up inside its own row.
        View nameItem = findViewById(R.id.inc_name);
        ((TextView) nameItem.findViewById(R.id.tv_title)).setText(R.string.profile_edit_nickname);
        mNameAddIcon = (ImageView) nameItem.findViewById(R.id.iv_add);
        mUserName = (TextView) nameItem.findViewById(R.id.tv_info);
        nameItem.setOnClickListener(this);

        View genderItem = findViewById(R.id.inc_gender);
        ((TextView) genderItem.findViewById(R.id.tv_title)).setText(R.string.profile_edit_gender);
        mGenderAddIcon = (ImageView) genderItem.findViewById(R.id.iv_add);
        mGender = (TextView) genderItem.findViewById(R.id.tv_info);
        genderItem.setOnClickListener(this);

        View birthItem = findViewById(R.id.inc_birthtime);
        ((TextView) birthItem.findViewById(R.id.tv_title)).setText(R.string.profile_edit_age);
        mBirthtimeAddIcon = (ImageView) birthItem.findViewById(R.id.iv_add);
        mBirthTime = (TextView) birthItem.findViewById(R.id.tv_info);
        birthItem.setOnClickListener(this);

        View descriptionItem = findViewById(R.id.inc_description);
        descriptionItem.findViewById(R.id.v_line).setVisibility(View.INVISIBLE);
        ((TextView) descriptionItem.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.profile_edit_description));
        mDescriptionAddIcon = (ImageView) descriptionItem.findViewById(R.id.iv_add);
        mDescription = (TextView) descriptionItem.findViewById(R.id.tv_info);
        descriptionItem.setOnClickListener(this);

        // The refresh calls below read mUserInfo, so the account must be loaded first. Without
        // one, the screen has already been finished and nothing is drawn.
        initUserInfo();
        if (mUserInfo == null) {
            return;
        }
        refreshCoverPhotos();
        refreshName();
        refreshGender();
        refreshBirthTime();
        refreshDescription();
    }

    protected void initData() {

    }

    private void initUserInfo() {
        // Edits go to the object returned by clone(). The account in UserManager is replaced only
        // through updateMyAccount once the server replies.
        mUserInfo = UserManager.getInstance().getMyAccount();
        if (mUserInfo != null) {
            mUserInfo = mUserInfo.clone();
        } else {
            finish();
        }
    }

    private void refreshCoverPhotos() {
        // Walks the six photo slots, 0 to 5. A slot with no URL is cleared by passing null.
        for (int i = 0; i < 6; i++) {
            String coverPhotoUrl = mUserInfo.getHeadImageUrl(i);
            if (!TextUtils.isEmpty(coverPhotoUrl)) {
                UserPhotoEditView.UserPhotoEditItemView itemView = mUserPhotoEditView.getItem(i);
                if (itemView != null) {
                    itemView.setBitmap(coverPhotoUrl);
                }
            } else {
                mUserPhotoEditView.getItem(i).setBitmap(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // 单图选取返回的图片地址
            String tmp = data.getStringExtra("crop_bitmap_key");
            if (!TextUtils.isEmpty(tmp)) {
                File file = ImageUtil.getCacheFile(getApplicationContext(), tmp);
                if (file != null) {
                    switch (requestCode) {
                        case REQUESTCODE_GALLERY_ADD:
                            // An add appends the photo, while a replace overwrites the entry at
                            // mSelectHeadImage.
                            mUserInfo.addHeadImage(file.getAbsolutePath());
                            refreshCoverPhotos();
                            // Once a photo is in, a later cancel of the add picker no longer
                            // closes the screen.
                            mAddFirstCover = false;
                            break;
                        case REQUESTCODE_GALLERY_EXCHANGE:
                            mUserInfo.getHeadImageList().set(mSelectHeadImage, file.getAbsolutePath());
                            refreshCoverPhotos();
                            break;
                    }
                }
            }
        }
        // During the first-cover or first-edit flow, cancelling the add picker leaves the whole
        // screen.
        if (requestCode == REQUESTCODE_GALLERY_ADD && resultCode == RESULT_CANCELED && (mAddFirstCover || mFirstEdit)) {
            finish();
        }
        // Any result of a replace request, including a cancel, and an added photo (step 1 adds
        // the cover) move the first-edit sequence to step 2. Once mFirstEdit is false, this call
        // does nothing.
        if (requestCode == REQUESTCODE_GALLERY_EXCHANGE || (requestCode == REQUESTCODE_GALLERY_ADD && resultCode == RESULT_OK)) {
            onFirstEditLoading(2);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClicked(int position) {
        mSelectHeadImage = position;
        // Three cases: an empty slot opens the add picker; slot 0 holding the only photo (slot 1
        // empty) opens the replace picker directly, with no delete choice; any other filled slot
        // shows the edit dialog, whose choices come back as onHeadImageEdit or onHeadImageDelete.
        // Example: with photos in slots 0 and 1, tapping 0 shows the dialog, and tapping 4 opens
        // the add picker.
        if (TextUtils.isEmpty(mUserInfo.getHeadImageUrl(position))) {
            onHeadImageAdd();
        } else if (position == 0 && TextUtils.isEmpty(mUserInfo.getHeadImageUrl(1))) {
            onHeadImageEdit();
        } else {
            DialogUtil.showHeadImageEdittDialog(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        // When offline, nothing is uploaded. The dialog's cancel button logs a failed exit and
        // closes without saving.
        if (!NetUtils.isConnected(getApplicationContext())) {
            DialogUtil.getMsgDialog(this,
                    getResources().getString(R.string.text_network_error),
                    getResources().getString(R.string.dialog_retry),
                    null,
                    new DialogUtil.OnDialogListener() {
                        @Override
                        public void onConfirmClick() {

                        }

                        @Override
                        public void onCancelClick() {
                            SelfieRouterInterface.onEvent("social_profilepage_back_with_fail");
                            finish();
                        }
                    }).show();
        } else if (!mOnServerUpdate) {
            // Starts a single upload. The loading dialog stays up until one of the three callbacks
            // closes it.
            mOnServerUpdate = true;
            final Dialog loadingDialog = DialogUtil.getLoadingDialog(this);
            loadingDialog.show();
            UserProfileManager.updateUserInfo(mUserInfo.clone(), new UserInfoEditServer.OnUserInfoServerListener() {
                @Override
                public void onUserInfoUpdateSuccess(UserInfo userInfo) {
                    SelfieRouterInterface.onEvent("social_profilepage_back_with_success");
                    mOnServerUpdate = false;
                    UserManager.getInstance().updateMyAccount(userInfo);
                    DialogUtil.close(loadingDialog);
                    setResult(RESULT_OK);
                    finish();
                    LogUtils.v("UserInfo", "RESULT_OK");
                }

                @Override
                public void onUserInfoUpdateFailure(UserInfo userInfo, String errorMessage) {
                    mOnServerUpdate = false;
                    // The account is still replaced with the userInfo passed back on failure. The
                    // screen stays open unless the error dialog's cancel button is used, and
                    // because the flag is cleared, pressing back again retries the upload.
                    UserManager.getInstance().updateMyAccount(userInfo);
                    DialogUtil.close(loadingDialog);
                    LogUtils.v("UserInfo", "onUserInfoUpdateFailure: %s", errorMessage);
                    DialogUtil.getMsgDialog(ProfileEditActivity.this,
                            getResources().getString(R.string.dialog_edit_error_msg),
                            null,
                            null,
                            new DialogUtil.OnDialogListener() {
                                @Override
                                public void onConfirmClick() {

                                }

                                @Override
                                public void onCancelClick() {
                                    finish();
                                }
                            }).show();
                }

                @Override
                public void onCancel() {
                    mOnServerUpdate = false;
                    DialogUtil.close(loadingDialog);
                    setResult(RESULT_CANCELED);
                    SelfieRouterInterface.onEvent("social_profilepage_back_with_fail");
                    finish();
                    LogUtils.v("UserInfo", "RESULT_CANCELED");
                }
            });
        } else {
            // While an upload is running, a back press only logs a failed exit and leaves the
            // screen open.
            SelfieRouterInterface.onEvent("social_profilepage_back_with_fail");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // The toolbar back icon goes through the same save path as the system back key.
            onBackPressed();
        }
        if (v.getId() == R.id.inc_name) {
            Dialog nameEditDialog = DialogUtil.getNameEditDialog(this, mUserInfo.userName, this);
            // Any dismissal of the name dialog, whether saved or cancelled, moves the first-edit
            // sequence to its gender step.
            nameEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onFirstEditLoading(3);
                }
            });
            nameEditDialog.show();
        }
        if (v.getId() == R.id.inc_gender) {
            DialogUtil.getGenderEditDialog(this, this).show();
        }
        if (v.getId() == R.id.inc_birthtime) {
            int year = 0;
            int month = 0;
            int day = 0;
            // An unset birthday opens the picker on today's date.
            if (mUserInfo.birthTime == Long.MIN_VALUE) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } else {
                // The stored time is formatted and parsed back to split it into fields.
                // Date.getYear counts years from 1900 and getMonth is zero-based, as DatePicker
                // expects. Example: 1990-05-17 gives 90 + 1900 = 1990, month 4 and day 17.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String time = sdf.format(mUserInfo.birthTime);
                try {
                    year = sdf.parse(time).getYear() + 1900;
                    month = sdf.parse(time).getMonth();
                    day = sdf.parse(time).getDate();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            DialogUtil.showDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, so 1 is added. The fields are not zero-padded,
                    // for example 1990-5-17, and this still parses under yyyy-MM-dd to local
                    // midnight of that day. If parsing fails, the birthday is left unchanged.
                    String time = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        mUserInfo.birthTime = sdf.parse(time).getTime();
                        refreshBirthTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, year, month, day);
        }
        if (v.getId() == R.id.inc_description) {
            DialogUtil.getDescriptionEditDialog(this, mUserInfo.description, this).show();
        }
    }

    public void onHeadImageAdd() {
        // Both photo routes open the same square crop screen with a 960 by 960 limit and JPEG
        // output. They differ only in the request code that onActivityResult receives.
        Router.getInstance().build("guideline_fixed_crop_blur")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("aspectRatioX", 1).putExtra("aspectRatioY", 1)
                .putExtra("maxWidth", 960).putExtra("maxHeight", 960)
                .putExtra("compressFormat", "jpg")
                .exec(this, REQUESTCODE_GALLERY_ADD);
    }

    @Override
    public void onHeadImageEdit() {
        Router.getInstance().build("guideline_fixed_crop_blur")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("aspectRatioX", 1).putExtra("aspectRatioY", 1)
                .putExtra("maxWidth", 960).putExtra("maxHeight", 960)
                .putExtra("compressFormat", "jpg")
                .exec(this, REQUESTCODE_GALLERY_EXCHANGE);
    }

    @Override
    public void onHeadImageDelete() {
        // Removes the slot chosen by the last onItemClicked, then redraws all six cells.
        mUserInfo.removeHeadImage(mSelectHeadImage);
        refreshCoverPhotos();
    }

    @Override
    public void onNameEdited(String name) {
        // Name, description and gender edits change only the local copy; they reach the server
        // when back is pressed.
        mUserInfo.userName = name;
        refreshName();
    }

    @Override
    public void onDescriptionEdited(String description) {
        mUserInfo.description = description;
        refreshDescription();
    }

    @Override
    public void onGenderEdited(int gender) {
        mUserInfo.gender = gender;
        refreshGender();
    }

    @Override
    public void onEditCancel() {

    }

    /**
     * Runs the guided steps in order. Step 1 opens the add picker when slot 0 is empty, and the
     * picker's result calls step 2. Step 2 opens the name dialog when the name is empty, and its
     * dismissal calls step 3. Step 3 opens the gender dialog when gender is unset, then ends the
     * sequence. A field that is already filled skips straight to the next step: a user with a
     * cover and a name goes from step 1 to step 3 at once.
     */
    private void onFirstEditLoading(int firstEdit) {
        if (mFirstEdit) {
            switch (firstEdit) {
                case 1:
                    if (TextUtils.isEmpty(mUserInfo.getHeadImageUrl(0))) {
                        onItemClicked(0);
                    } else {
                        onFirstEditLoading(2);
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty(mUserInfo.userName)) {
                        findViewById(R.id.inc_name).callOnClick();
                    } else {
                        onFirstEditLoading(3);
                    }
                    break;
                case 3:
                    if (mUserInfo.gender != 1 && mUserInfo.gender != 2) {
                        findViewById(R.id.inc_gender).callOnClick();
                    }
                    // Cleared even when the gender dialog was just opened, so that later picker
                    // results or name dialog dismissals do not start the steps again.
                    mFirstEdit = false;
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(ProfileEditActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(ProfileEditActivity.class.getName());
        super.onStart();
    }
}
