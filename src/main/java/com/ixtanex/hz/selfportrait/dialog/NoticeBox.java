/*
 * Static helpers that build and show themed dialogs from a NoticeParams description. showDialog
 * picks a builder from the numeric dialog type. Both builders then share processDialogButton to
 * fill in the header, message, close icon and the two buttons from the params. Exceptions during
 * construction are logged and turned into a null result rather than propagated.
 */
package com.ixtanex.hz.selfportrait.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.faceeditor.AppConfig;
import com.melnetor.faceeditor.R;

public final class NoticeBox {

	/**
	 * Created lazily from the application context in getLayoutInflater and then reused by later
	 * calls.
	 */
	private static LayoutInflater inflater = null;

	private NoticeBox() {
	}

	/**
	 * 获取LayoutInflater
	 * 
	 * @return
	 */
	private static synchronized LayoutInflater getLayoutInflater() {
		if (inflater == null) {
			inflater = (LayoutInflater) AppConfig.getInstance().appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return inflater;
	}

	/**
	 * Show the dialog.
	 * 
	 * @param params
	 *            The NoticeParams
	 * @return
	 */
	public static Dialog showDialog(NoticeParams params) {
		// Stays null when the context is missing, when the type is neither 4 nor 6, or when
		// building throws.
		Dialog dialog = null;

		try {
			if (params.getContext() != null) {
				switch (params.getDialogType()) {

				case 4:
					dialog = showCommonDialog(params);
					break;

				case 6:
					dialog = showPhoneDialog(params);
					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
			// Any exception while building is logged and swallowed, so callers must handle a null
			// return.
			Log.e("dialog====", e.toString());
		}

		return dialog;
	}

	/**
	 * show the dialog
	 * 
	 * @param params
	 * @return
	 */
	private static Dialog showCommonDialog(NoticeParams params) {
		
		final Dialog dialog = new Dialog(params.getContext(),
				R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_common);
		
		processDialogButton(params, dialog);
		
		// Type 4 dialogs close on an outside touch, and the dismiss listener from params runs
		// however the dialog ends.
		dialog.setCanceledOnTouchOutside(true);

		dialog.setOnDismissListener(params.getDialogDismissListener());
		dialog.show();
		
		return dialog;
	}

	private static Dialog showPhoneDialog(NoticeParams params) {
		final Dialog dialog = new Dialog(params.getContext(),
				R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_title_common);
		
		processDialogButton(params, dialog);

		// Type 6 dialogs ignore outside touches and set the dim amount to zero, so the window
		// behind is not darkened.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(params.getDialogDismissListener());
		LayoutParams p = dialog.getWindow().getAttributes();
		p.dimAmount = 0;
		dialog.show();
		
		return dialog;
	}

	/**
	 * Binds params onto whichever views the dialog's layout contains. The header, message and both
	 * buttons are null-checked, so a layout may leave them out.
	 */
	public synchronized static void processDialogButton(NoticeParams params, final Dialog dialog) {

		TextView dialogHeader = (TextView) dialog.findViewById(R.id.dialog_header);
		TextView dialogContext = (TextView) dialog.findViewById(R.id.dialog_context);
		if (dialogHeader!= null && params.getHeaderText() != null) {
			dialogHeader.setText(params.getHeaderText());
		}
		if (dialogContext != null && params.getMessage() != null) {
			dialogContext.setText(params.getMessage());
		}
		
		ImageView cancelImage = (ImageView) dialog.findViewById(R.id.cancel_image);
		// By default the close icon just dismisses the dialog. When isImageClick is set, the
		// caller's common listener receives the click instead, and dismissing the dialog is then
		// up to that listener.
		if (!params.isImageClick()) {
			cancelImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else {
			cancelImage.setOnClickListener(params.getCommonListener());
		}
		
		Button btnCancel = (Button) dialog.findViewById(R.id.dialog_leftbutton);
		Button btnOK = (Button) dialog.findViewById(R.id.dialog_rightbutton);
		// Only layouts that have the phone image toggle it: showing the phone image hides the
		// right button, and hiding it shows the button.
		if (dialog.findViewById(R.id.check_phone_image) != null) {
			ImageView pone = (ImageView) dialog.findViewById(R.id.check_phone_image);
			if (params.isPhoneVisible()) {
				pone.setVisibility(View.VISIBLE);
				btnOK.setVisibility(View.GONE);
			}else {
				pone.setVisibility(View.GONE);
				btnOK.setVisibility(View.VISIBLE);
			}
		}
		if (null != btnCancel) {
			// Text is replaced only when params supplies some; otherwise the label defined in the
			// layout stays.
			if (params.getLeftButtonText() != null) {
				btnCancel.setText(params.getLeftButtonText());
			}
			btnCancel.setOnClickListener(params.getLeftButtonListener());
		}
		if (btnOK != null) {
			if (params.getRightButtonText() != null) {
				btnOK.setText(params.getRightButtonText());
			}
			btnOK.setOnClickListener(params.getRightButtonListener());
		}

	}

	private static void showToast(NoticeParams param) {
	}

}
