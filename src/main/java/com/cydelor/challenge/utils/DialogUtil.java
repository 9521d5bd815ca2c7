/*
 * Builds the dialogs of the social screens on a few shared layouts. commonDialog fills
 * dialog_challenge_common with an optional title, message and two buttons, editDialog fills
 * dialog_challenge_edit with a text input, and both widen the window to full width. Buttons bound
 * through bindButton call their listener with BUTTON_NEGATIVE or BUTTON_POSITIVE and then dismiss.
 * Back and cancel buttons that call cancel() go through setOnCancelListener to onCancelClick or
 * onEditCancel, while dismiss() alone does not. Builders named get... return the dialog for the
 * caller to show; those named show... show it themselves.
 */
package com.cydelor.challenge.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The social screens' dialogs. Buttons whose text is null are hidden; a tap on a button runs its
 * listener and closes the dialog.
 */
public class DialogUtil {

    public interface OnDialogListener {
        /**
         * The right button of getMsgDialog.
         */
        void onConfirmClick();

        /** The cancel button, back or a tap outside. */
        void onCancelClick();
    }

    /**
     * Callbacks of the profile edit dialogs; onEditCancel runs when one is cancelled, and from the
     * name dialog when the trimmed name is empty.
     */
    public interface OnEditCallback {
        void onHeadImageEdit();

        void onHeadImageDelete();

        void onNameEdited(String name);

        void onDescriptionEdited(String description);

        void onGenderEdited(int gender);

        void onEditCancel();
    }

    /**
     * A two-button message dialog with no title or picture.
     */
    public static void showDialog(Activity activity, String msg, String leftText, String rightText,
                                  DialogInterface.OnClickListener left, DialogInterface.OnClickListener right) {
        showDialog(activity, null, msg, 0, leftText, rightText, left, right);
    }

    /**
     * imageRes 0 shows no picture; a null title shows none.
     */
    public static void showDialog(Activity activity, String title, String msg, int imageRes, String leftText, String rightText,
                                  DialogInterface.OnClickListener left, DialogInterface.OnClickListener right) {
        Dialog dialog = commonDialog(activity, title, msg, leftText, rightText, left, right);
        // The picture view is only made visible when a resource is given; otherwise the layout's
        // own visibility stands.
        if (imageRes != 0) {
            ImageView image = dialog.findViewById(R.id.iv_dialog_image);
            image.setImageResource(imageRes);
            image.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    /**
     * Not cancelable, so back does not close it; the caller must dismiss it, for example with
     * close().
     */
    public static Dialog getLoadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_challenge_loading);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Takes null, and skips a dialog that is not showing.
     */
    public static void close(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Confirm on the right, cancel on the left; null texts fall back to OK / Cancel.
     */
    public static Dialog getMsgDialog(Activity activity, String msg, String confirmText, String cancelText,
                                      final OnDialogListener listener) {
        String confirm = confirmText != null ? confirmText : activity.getString(R.string.text_ok);
        String cancel = cancelText != null ? cancelText : activity.getString(R.string.text_cancel);
        // Cancel text goes on the left, confirm on the right; the left listener is null because
        // that button is rebound below.
        final Dialog dialog = commonDialog(activity, null, msg, cancel, confirm, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });
        // Back reaches onCancelClick here.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });
        // The cancel button cancels, so it reaches onCancelClick like back does.
        dialog.findViewById(R.id.tv_dialog_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * "It's a match": the couple photo; "Send a message" opens the chat, "Share" shares the photo.
     */
    public static Dialog getMatchSuccessDialog(final Activity activity, final MatchUser user, final Bitmap couple) {
        // Built directly on dialog_match_success rather than the common layout; the caller shows
        // it.
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_match_success);
        fullWidth(dialog);
        ((ImageView) dialog.findViewById(R.id.iv_couple_photo)).setImageBitmap(couple);
        ((TextView) dialog.findViewById(R.id.tv_match_message))
                .setText(activity.getString(R.string.text_match_success, user.userName == null ? "" : user.userName));
        // Opens a chat with the matched user marked new, then closes the dialog.
        dialog.findViewById(R.id.tv_match_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
                info.uid = user.uid;
                info.userName = user.userName;
                info.headImage = user.headImg;
                info.isNew = true;
                ActivityManager.startActivity(activity, ChatActivity.class, info);
                dialog.dismiss();
            }
        });
        // Writes the couple photo to a cache file and shares it; the dialog stays open, and
        // nothing happens without a photo or when the write fails.
        dialog.findViewById(R.id.tv_match_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = couple == null ? null : BitmapStorageUtil.cacheBitmap(couple);
                if (!TextUtils.isEmpty(path)) {
                    SelfieRouterInterface.shareCouplePhoto(activity, path);
                }
            }
        });
        return dialog;
    }

    /**
     * Reason (illegal / offensive / other) and an optional detail, sent to /userApi/report.
     */
    public static void showReportDialog(final Activity activity, final String reportUid) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_report);
        fullWidth(dialog);
        final RadioGroup group = dialog.findViewById(R.id.rg_report_type);
        final EditText detail = dialog.findViewById(R.id.et_dialog_input);
        dialog.findViewById(R.id.tv_dialog_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_dialog_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any checked id other than the illegal and bad buttons, including -1 when none is
                // checked, reports as other.
                int checked = group.getCheckedRadioButtonId();
                int type = checked == R.id.rb_report_illegal ? ChallengeAPIService.REPORT_TYPE_ILLEGAL
                        : checked == R.id.rb_report_bad ? ChallengeAPIService.REPORT_TYPE_BAD
                        : ChallengeAPIService.REPORT_TYPE_OTHER;
                // Dismissed before the request, so the reply only shows a toast.
                dialog.dismiss();
                // The detail is trimmed and may be empty.
                sendReport(activity, type, reportUid, detail.getText().toString().trim());
            }
        });
        dialog.show();
    }

    private static void sendReport(final Activity activity, int type, String reportUid, String detail) {
        UserInfo me = UserManager.getInstance().getMyAccount();
        // With no account logged in, the login screen opens instead of sending.
        if (me == null) {
            SelfieRouterInterface.jumpToLoginActivity(activity);
            return;
        }
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                .report(type, reportUid, detail, me.uid, UserManager.sign("/userApi/report"))
                .enqueue(new Callback<UserBaseModel<String>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                        UserBaseModel<String> body = response.body();
                        // A token-invalid code gets its own message; any other code but success,
                        // or no body at all, counts as a failed report.
                        if (body != null && body.code == ChallengeAPIService.RESPONSE_CODE_TOKEN_INVALID) {
                            CacheUtil.showTokenInvalid(activity);
                        } else {
                            boolean ok = body != null && body.code == ChallengeAPIService.RESPONSE_CODE_SUCCESS;
                            Toast.makeText(activity, ok ? R.string.toast_report_success : R.string.toast_report_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                        // A network failure shows the shared network error.
                        CacheUtil.showNetworkError(activity);
                    }
                });
    }

    /**
     * Replace (right) or delete (left) the chosen photo.
     */
    public static void showHeadImageEdittDialog(Activity activity, final OnEditCallback callback) {
        // Delete is the left button, replace the right one.
        Dialog dialog = commonDialog(activity, null, activity.getString(R.string.dialog_head_image_edit),
                activity.getString(R.string.text_delete), activity.getString(R.string.text_replace),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onHeadImageDelete();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onHeadImageEdit();
                    }
                });
        // Back reports onEditCancel; a button tap only dismisses, so no cancel follows a choice.
        // callback must not be null.
        cancelCalls(dialog, callback);
        dialog.show();
    }

    public static Dialog getNameEditDialog(Activity activity, String name, final OnEditCallback callback) {
        final Dialog dialog = editDialog(activity, R.string.profile_edit_nickname, name, false, callback);
        // Sets the confirm handler; the left button already cancels through editDialog.
        dialog.findViewById(R.id.tv_dialog_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((EditText) dialog.findViewById(R.id.et_dialog_input)).getText().toString().trim();
                // An empty or blank name counts as a cancel; the dialog is then dismissed, not
                // cancelled, so onEditCancel runs only once.
                if (text.isEmpty()) {
                    callback.onEditCancel();
                } else {
                    callback.onNameEdited(text);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static Dialog getDescriptionEditDialog(Activity activity, String description, final OnEditCallback callback) {
        final Dialog dialog = editDialog(activity, R.string.profile_edit_description, description, true, callback);
        dialog.findViewById(R.id.tv_dialog_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the name, an empty description is passed on as the empty string.
                callback.onDescriptionEdited(((EditText) dialog.findViewById(R.id.et_dialog_input)).getText().toString().trim());
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Male (1) on the left, female (2) on the right.
     */
    public static Dialog getGenderEditDialog(Activity activity, final OnEditCallback callback) {
        // A title but no message; the codes 1 and 2 are the same ones refreshUserInfoViews maps to
        // gender icons.
        Dialog dialog = commonDialog(activity, activity.getString(R.string.profile_edit_gender), null,
                activity.getString(R.string.text_male), activity.getString(R.string.text_female),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onGenderEdited(1);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onGenderEdited(2);
                    }
                });
        // The caller shows it; back reports onEditCancel.
        cancelCalls(dialog, callback);
        return dialog;
    }

    /**
     * month is 0-based; no date after today can be picked.
     */
    public static void showDatePickerDialog(Activity activity, DatePickerDialog.OnDateSetListener listener,
                                            int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog(activity, listener, year, month, day);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Left reports BUTTON_NEGATIVE and right BUTTON_POSITIVE; a null title or message hides its
     * view as well.
     */
    private static Dialog commonDialog(Activity activity, String title, String msg, String leftText, String rightText,
                                       final DialogInterface.OnClickListener left, final DialogInterface.OnClickListener right) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_challenge_common);
        fullWidth(dialog);
        setText((TextView) dialog.findViewById(R.id.tv_dialog_title), title);
        setText((TextView) dialog.findViewById(R.id.tv_dialog_message), msg);
        bindButton(dialog, R.id.tv_dialog_left, leftText, left, DialogInterface.BUTTON_NEGATIVE);
        bindButton(dialog, R.id.tv_dialog_right, rightText, right, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    /**
     * Title from a resource, input prefilled with text and the cursor at its end; multiLine gives
     * a text input of at least three lines. The right button has no handler until the caller sets
     * one.
     */
    private static Dialog editDialog(Activity activity, int titleRes, String text, boolean multiLine, OnEditCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_challenge_edit);
        fullWidth(dialog);
        ((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(titleRes);
        EditText input = dialog.findViewById(R.id.et_dialog_input);
        if (multiLine) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setMinLines(3);
        }
        if (text != null) {
            input.setText(text);
            input.setSelection(input.length());
        }
        dialog.findViewById(R.id.tv_dialog_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() so the listener from cancelCalls reports onEditCancel.
                dialog.cancel();
            }
        });
        cancelCalls(dialog, callback);
        return dialog;
    }

    /**
     * callback must not be null; it runs on every cancel but not on dismiss.
     */
    private static void cancelCalls(Dialog dialog, final OnEditCallback callback) {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onEditCancel();
            }
        });
    }

    private static void bindButton(final Dialog dialog, int id, String text, final DialogInterface.OnClickListener listener,
                                   final int which) {
        TextView button = dialog.findViewById(id);
        setText(button, text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener still dismisses.
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                // dismiss() does not fire the cancel listener, so a button tap never also reports
                // a cancel.
                dialog.dismiss();
            }
        });
    }

    private static void setText(TextView view, String text) {
        // Only null hides the view; an empty string leaves it visible.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    private static void fullWidth(Dialog dialog) {
        // When there is no window the theme's size stays; otherwise full width, height fitted to
        // content.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
