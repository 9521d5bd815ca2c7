/*
 * Login screen offering Facebook and Google sign-in. A button tap checks the network and starts
 * the matching UfotoLoginManager login. LoginManager is set up in onCreate with a callback, and it
 * also receives onActivityResult and onDestroy. The callback shows a loading dialog when the
 * third-party step succeeds. On full success it publishes the user, returns RESULT_OK and
 * finishes; failure and cancel only close the dialog. The bottom line of text gets clickable terms
 * and privacy parts that open SettingWebActivity. The start, create and resume steps are timed
 * through AppStartTrace.
 */
package com.melnetor.selfie;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melnetor.login.LoginManager;
import com.melnetor.onevent.OnEvent_2_50;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.setting.SettingWebActivity;
import com.melnetor.util.ClickUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ToastUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UfotoLoginManager;
import com.cydelor.login.UserInfo;
import com.cydelor.login.thirdLogin.LoginCallback;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

@Activity(path = "login")
public class LoginActivity extends BaseActivity implements
		View.OnClickListener {

	public static final int OPEN_LOGINPAGE = 0x08;
	public static final int OPEN_LOGINPAGE_WITHOTHER = 0x10;
	
	private TextView mTvBottom = null;
	private LoginManager mLoginManager = LoginManager.getIntance();
	private Dialog mDialogLoading = null;
	private String mLoginType = null; //使用的社交账号类型：facebook 或 gmail

	enum PrivacyPolicyType {
		TERM_OF_USE,
		PRIVACY_POLICY,
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The timestamp is taken before super.onCreate, so it marks the very start of creation.
		AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.selfie.LoginActivity");
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_login);
		initControls();
		DebugUtils.setDebug(false);
		// mLoginCallback is a field initializer, so it is already set here, even though it is
		// declared below.
		mLoginManager.init(this, mLoginCallback);
	}

	private LoginCallback mLoginCallback = new LoginCallback() {
		@Override
		public void loginSuccess(UserInfo userInfo) {
			// mLoginType was set in onClick before the login began, so the event records which
			// button was used.
			OnEvent_2_50.onEventWithArgs(getApplicationContext(), "login_regist_success_type", "type", mLoginType);
			dismissLoading();
			Log.e("LoginActivity", "loginSuccess ");
			// Only non-null info is posted on EventBus; updateMyAccount receives it either way.
			if (userInfo != null) {
				EventBus.getDefault().post(userInfo);
			}
			UserManager.getInstance().updateMyAccount(userInfo);

			ToastUtil.showShortToast(LoginActivity.this, R.string.str_login_success);
			// Closing through iv_close finishes without a result, so the caller sees the default
			// RESULT_CANCELED instead.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void loginThirdPartSuccess(UserInfo userInfo) {
			// isDestroyed exists only from API 17 (JELLY_BEAN_MR1). Older versions fall back to
			// isFinishing and wrap the show in a try block.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (!isDestroyed()) {
					mDialogLoading = NoticeDialog.showLoadingDlg(LoginActivity.this);
				}
			} else {
				if (!isFinishing()) {
					try {
						mDialogLoading = NoticeDialog.showLoadingDlg(LoginActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void loginFail(int errorCode, String msg) {
			dismissLoading();
			ToastUtil.showShortToast(LoginActivity.this, R.string.str_login_failed);
			Log.e("LoginActivity", "loginFail " + msg + ", " + errorCode);
		}

		@Override
		public void cancel() {
			dismissLoading();
		}
	};

	/**
	 * Uses the same version split as loginThirdPartSuccess, so a dialog is never dismissed on a
	 * dead window.
	 */
	private void dismissLoading(){
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (!isDestroyed()) {
					mDialogLoading.dismiss();
				}
			} else {
				if (!isFinishing()) {
					mDialogLoading.dismiss();
				}
			}
		}
	}

	private void initControls() {
		View v = findViewById(R.id.iv_close);
		v.setOnClickListener(this);

		View ll_loginfacebook = findViewById(R.id.ll_loginfacebook);
		ll_loginfacebook.setOnClickListener(this);

		View ll_logingmail = findViewById(R.id.ll_logingmail);
		ll_logingmail.setOnClickListener(this);

		//widen the login buttons for "fr", "es" and "ru"
		if(Locale.getDefault().getLanguage().toLowerCase().equals("fr") || Locale.getDefault().getLanguage().toLowerCase().equals("es") || Locale.getDefault().getLanguage().toLowerCase().equals("ru")){
			// 250 dp is converted to pixels so that the wider buttons scale with screen density.
			ll_loginfacebook.getLayoutParams().width = UIUtils.dp2px(getApplicationContext(),250);
			ll_logingmail.getLayoutParams().width = UIUtils.dp2px(getApplicationContext(),250);
		}

		mTvBottom = (TextView) this.findViewById(R.id.tv_bottom);

		initTermsOfUseAndPrivacyPolicy();
	}

	@SuppressLint("StringFormatInvalid")
    private void initTermsOfUseAndPrivacyPolicy() {
		String termsOfUse = getResources().getString(R.string.str_login_privacypolicy_termsofuse);
		String privacyPolicy = getResources().getString(R.string.str_login_privacypolicy_privacypolicye);
		String termsOfUseAndPrivacyPolicy = getResources().getString(R.string.str_login_privacypolicy_termsofuse_and_privacypolicy);

        String fullStr;
        // For Arabic the resource is used without formatting. The span positions below still
        // require both link words to appear in fullStr, with terms before privacy, because indexOf
        // returns -1 when a word is absent.
        if(!Locale.getDefault().getLanguage().equalsIgnoreCase("ar")){
            fullStr = String.format(termsOfUseAndPrivacyPolicy, termsOfUse, privacyPolicy);
        }
        else{
            fullStr = termsOfUseAndPrivacyPolicy;
        }
		
		SpannableString spannableString = new SpannableString(fullStr);

		int pos1 = fullStr.indexOf(termsOfUse);
		int pos2 = fullStr.indexOf(privacyPolicy);
		
		// For text "A Terms B Privacy" with Terms at 2: plain [0,2), link [2,7), plain [7,pos2),
		// link [pos2,end). The privacy link runs to the end of the string, so any trailing text is
		// clickable too.
		spannableString.setSpan(new PrivacyPolicyNormalSpan(),0, pos1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new PrivacyPolicyClickTextSpan(PrivacyPolicyType.TERM_OF_USE),pos1, pos1 + termsOfUse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new PrivacyPolicyNormalSpan(),pos1 + termsOfUse.length(), pos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new PrivacyPolicyClickTextSpan(PrivacyPolicyType.PRIVACY_POLICY),pos2,fullStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTvBottom.setText(spannableString);
		// LinkMovementMethod makes ClickableSpan taps call onClick; the transparent highlight
		// hides the tap flash.
		mTvBottom.setMovementMethod(LinkMovementMethod.getInstance());
		mTvBottom.setHighlightColor(Color.TRANSPARENT);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.ll_loginfacebook:
			mLoginType = "facebook";
			if (CommonUtil.isNetworkAvailable(LoginActivity.this)) {
				// Facebook login starts only when ClickUtil.isClickable(3000) allows it; the
				// Google path has no such check.
				if (ClickUtil.isClickable(3000)) {
					UfotoLoginManager.loginFaceBook();
				}
			} else {
				ToastUtil.showShortToast(getApplicationContext(), R.string.common_network_error);
			}

			break;
		case R.id.ll_logingmail:
			mLoginType = "gmail";
			if (CommonUtil.isNetworkAvailable(LoginActivity.this)) {
				UfotoLoginManager.loginGoogle();
			} else {
				ToastUtil.showShortToast(getApplicationContext(), R.string.common_network_error);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Link span that remembers which document to open.
	 */
	class PrivacyPolicyClickTextSpan extends ClickableSpan{
		PrivacyPolicyType policyType;
		public PrivacyPolicyClickTextSpan(PrivacyPolicyType type){
			policyType = type;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.parseColor("#2d83f7"));
			ds.setFakeBoldText(true);
			// The size is 12 dip converted to pixels, the same as in the plain span, so both parts
			// of the line match.
			ds.setTextSize(DensityUtil.dip2px(getApplicationContext(), 12f));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(LoginActivity.this,SettingWebActivity.class);
			switch (policyType){
				case TERM_OF_USE:
						intent.putExtra("text",LoginActivity.this.getResources().getString(R.string.about_service));
						// The base address comes from the system property selfie.server, or a
						// fixed default; the two links differ only in the page path.
						intent.putExtra("http",System.getProperty("selfie.server","http://res.example")+"/aboutus/src/Service.html");
					break;
				case PRIVACY_POLICY:
						intent.putExtra("text",LoginActivity.this.getResources().getString(R.string.about_privacy));
						intent.putExtra("http",System.getProperty("selfie.server","http://res.example")+"/aboutus/src/policy.other.html");
					break;
				default:
					break;
			}
			LoginActivity.this.startActivity(intent);
		}
	}

	/**
	 * A ClickableSpan with a no-op click, used only to give the plain parts gray 12 dip text.
	 */
	class PrivacyPolicyNormalSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.parseColor("#545454"));
			ds.setTextSize(DensityUtil.dip2px(getApplicationContext(), 12f));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// do nothing
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded, so the LoginManager set up in onCreate can handle the return
		// from the sign-in screens.
		mLoginManager.onActivityResult(requestCode, resultCode, data);

	}
	@Override
	protected void onDestroy() {
		// isDestroyed() is already true here, so dismissLoading's checks would skip it.
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			mDialogLoading.dismiss();
		}
		super.onDestroy();
		// The login manager is released after super.onDestroy.
		mLoginManager.onDestroy();
	}

	@Override
	protected void onResume() {
		// The resume timestamp is taken before super.onResume.
		AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.selfie.LoginActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		// The start timestamp is taken before super.onStart.
		AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.selfie.LoginActivity");
		super.onStart();
	}

}
