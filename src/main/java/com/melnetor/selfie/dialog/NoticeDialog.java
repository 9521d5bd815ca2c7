package com.melnetor.selfie.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * The app's small dialogs: a message with one or two buttons (alter_dialog_confirm,
 * alter_dialog_cancel), a loading spinner and the slow-network notice. A button without a
 * listener closes the dialog; callers may set their own listeners on the buttons afterwards.
 */
public class NoticeDialog {
    private static final int THEME = android.R.style.Theme_Material_Light_Dialog_NoActionBar;

    public static Dialog showNormalAlterDialog(Activity activity, String msg, String ok, String cancel,
                                               View.OnClickListener okListener, View.OnClickListener cancelListener) {
        return showNormalAlterDialog(activity, THEME, null, msg, ok, cancel, okListener, cancelListener);
    }

    /** A null title or cancel text leaves that view out. */
    public static Dialog showNormalAlterDialog(Activity activity, int themeRes, String title, String msg, String ok,
                                               String cancel, View.OnClickListener okListener,
                                               View.OnClickListener cancelListener) {
        Dialog dialog = createAlterDialog(activity, themeRes, title, msg, ok, cancel, okListener, cancelListener);
        dialog.show();
        return dialog;
    }

    /** Not shown yet: the caller sets its dismiss listener and shows it. */
    public static Dialog showBctReVoteAlterDialog(Activity activity, int continueRes, int submitRes, int msgRes,
                                                  View.OnClickListener onContinue, View.OnClickListener onSubmit) {
        return createAlterDialog(activity, THEME, null, activity.getString(msgRes), activity.getString(submitRes),
                activity.getString(continueRes), onSubmit, onContinue);
    }

    public static Dialog showLoadingDlg(Activity activity) {
        Dialog dialog = new Dialog(activity, THEME);
        dialog.setContentView(R.layout.notice_dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /** Tells the user that the network is slow (2G) and things may take a while. */
    public static Dialog showSickNetDialog(Activity activity) {
        return showNormalAlterDialog(activity, activity.getString(R.string.notice_sick_net),
                activity.getString(R.string.notice_dialog_ok), null, null, null);
    }

    private static Dialog createAlterDialog(Activity activity, int themeRes, String title, String msg, String ok,
                                            String cancel, View.OnClickListener okListener,
                                            View.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(activity, themeRes);
        dialog.setContentView(R.layout.notice_dialog_alter);
        setText(dialog, R.id.alter_dialog_title, title);
        setText(dialog, R.id.alter_dialog_msg, msg);
        setButton(dialog, R.id.alter_dialog_confirm, ok, okListener);
        setButton(dialog, R.id.alter_dialog_cancel, cancel, cancelListener);
        return dialog;
    }

    private static TextView setText(Dialog dialog, int id, String text) {
        TextView view = (TextView) dialog.findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    private static void setButton(final Dialog dialog, int id, String text, View.OnClickListener listener) {
        setText(dialog, id, text).setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
