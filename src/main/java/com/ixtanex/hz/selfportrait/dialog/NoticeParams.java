/*
 * Carries one notice dialog's options. The private constructor and fields leave the nested Builder
 * as the only writer, and the getters are how the dialog reads them back. The Builder writes
 * straight into a single instance it creates up front, so build() hands out that same object, and
 * setter calls made after build() still change it. Options never set stay null, and the two flags
 * stay false.
 */
package com.ixtanex.hz.selfportrait.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * What NoticeBox.showDialog shows: the dialog type (4 common, 6 phone), its texts and listeners.
 * Made with the Builder.
 */
public class NoticeParams {

    private Context context;
    private int dialogType;
    private DialogInterface.OnDismissListener dialogDismissListener;
    private CharSequence headerText;
    private CharSequence message;
    private boolean imageClick;
    /**
     * Filled only by setImageClick, together with the imageClick flag; no other setter touches it.
     */
    private View.OnClickListener commonListener;
    private boolean phoneVisible;
    private CharSequence leftButtonText;
    private View.OnClickListener leftButtonListener;
    private CharSequence rightButtonText;
    private View.OnClickListener rightButtonListener;

    private NoticeParams() {
    }

    public Context getContext() {
        return context;
    }

    public int getDialogType() {
        return dialogType;
    }

    public DialogInterface.OnDismissListener getDialogDismissListener() {
        return dialogDismissListener;
    }

    public CharSequence getHeaderText() {
        return headerText;
    }

    public CharSequence getMessage() {
        return message;
    }

    /** True when the close image runs getCommonListener() instead of just dismissing. */
    public boolean isImageClick() {
        return imageClick;
    }

    public View.OnClickListener getCommonListener() {
        return commonListener;
    }

    /** True when the phone dialog shows its phone image in place of the right button. */
    public boolean isPhoneVisible() {
        return phoneVisible;
    }

    public CharSequence getLeftButtonText() {
        return leftButtonText;
    }

    public View.OnClickListener getLeftButtonListener() {
        return leftButtonListener;
    }

    public CharSequence getRightButtonText() {
        return rightButtonText;
    }

    public View.OnClickListener getRightButtonListener() {
        return rightButtonListener;
    }

    public static class Builder {

        /**
         * Created along with the Builder, so every setter and build() act on this one instance.
         */
        private final NoticeParams p = new NoticeParams();

        /**
         * Context and type are the required values, so they are constructor arguments; every other
         * option is left at its default unless a setter is called.
         */
        public Builder(Context context, int dialogType) {
            p.context = context;
            p.dialogType = dialogType;
        }

        public Builder setDialogDismissListener(DialogInterface.OnDismissListener listener) {
            p.dialogDismissListener = listener;
            return this;
        }

        public Builder setHeaderText(CharSequence text) {
            p.headerText = text;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            p.message = message;
            return this;
        }

        /** The close image then runs this listener instead of dismissing the dialog. */
        public Builder setImageClick(View.OnClickListener listener) {
            // The flag is set even when listener is null, so isImageClick() being true does not
            // promise a non-null getCommonListener().
            p.imageClick = true;
            p.commonListener = listener;
            return this;
        }

        public Builder setPhoneVisible(boolean visible) {
            p.phoneVisible = visible;
            return this;
        }

        public Builder setLeftButton(CharSequence text, View.OnClickListener listener) {
            p.leftButtonText = text;
            p.leftButtonListener = listener;
            return this;
        }

        public Builder setRightButton(CharSequence text, View.OnClickListener listener) {
            p.rightButtonText = text;
            p.rightButtonListener = listener;
            return this;
        }

        /**
         * Returns the Builder's own instance, not a copy; calling build() twice yields the same
         * object.
         */
        public NoticeParams build() {
            return p;
        }
    }
}
