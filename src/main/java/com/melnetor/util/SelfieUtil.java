/*
 * Home-screen helpers built on the app config and shared preferences: a contest check reads the
 * cached campaign, saveInventory records owned products from a billing inventory, and the rating
 * and update dialogs share one untitled dialog builder. The update dialog leaves its buttons'
 * actions to listeners given by the caller.
 */
package com.melnetor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.service.update.CheckUpdateInfo;
import com.melnetor.beautycontest.v2model.infos.CampaignInfo;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;

/** Home-screen helpers: rating and update dialogs, purchases, contest state. */
public class SelfieUtil {

    /**
     * Only these products are checked and stored; a product not listed here is never recorded.
     */
    private static final String[] SKUS = {"1000d", "vip_month", "vip_month_3", "vip_month_12"};

    /** Whether the cached contest campaign (stored by the contest home) is open for entries. */
    public static boolean getBeautyContestPostOpened(Context context) {
        CampaignInfo info = SharedPreferencesUtil.getObject(context, "CampaignInfoV2", CampaignInfo.class);
        // No cached campaign (null) counts as closed.
        return info != null && info.getIsEnable();
    }

    /** Stores the products the user owns, ';'-joined, in the app config. */
    public static void saveInventory(Context context, Inventory inventory) {
        StringBuilder owned = new StringBuilder();
        // Products are appended in this array's order, each followed by ';': owning vip_month and
        // 1000d stores "1000d;vip_month;", and owning none stores an empty string.
        for (String sku : SKUS) {
            Purchase p = inventory.getPurchase(sku);
            if (p != null && p.hasPurchased()) {
                owned.append(sku).append(';');
            }
        }
        // Overwrites the whole stored value each time, so products no longer owned drop out.
        AppConfig.getInstance().setPreferenceValue(AppConfig.SP_KEY_GOOGLE_INAPP_OBJ, owned.toString());
    }

    /**
     * Asks the user to rate the app. Rate opens the store page and sets "likeappOk", so the
     * prompt never comes again; Later just closes it.
     */
    public static void showLikeAppDialog(final Activity activity, boolean cancelable) {
        final Dialog dialog = newDialog(activity, R.layout.dialog_like_app);
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.tv_likeapp_text)).setText(R.string.likeapp_text);
        TextView rate = (TextView) dialog.findViewById(R.id.btn_likeapp_rate);
        rate.setText(R.string.likeapp_rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the store is opened, so even when no store app is
                // installed the prompt counts as answered.
                activity.getSharedPreferences(AppConfig.LikeApp, Context.MODE_PRIVATE).edit()
                        .putBoolean(AppConfig.ClickOk, true).apply();
                try {
                    // The market: scheme opens the store app's page for this package; without a
                    // handler, ActivityNotFoundException leads to the toast instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        TextView later = (TextView) dialog.findViewById(R.id.btn_likeapp_later);
        later.setText(R.string.likeapp_later);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later writes no flag.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Shows the update offer: the update's picture on top, Install and Cancel below. */
    public static Dialog showCheckUpdateDialog(Activity activity, CheckUpdateInfo info,
                                               View.OnClickListener installListener, View.OnClickListener cancelListener) {
        Dialog dialog = newDialog(activity, R.layout.dialog_check_update);
        ImageView top = (ImageView) dialog.findViewById(R.id.iv_checkupdate_top);
        // The bundled picture is set first so the top is never empty; a non-empty image URL then
        // loads over it through Glide, with the same picture as placeholder.
        top.setImageResource(R.drawable.ic_checkupdate_top);
        if (!TextUtils.isEmpty(info.getImgUrl())) {
            Glide.with(activity).load(info.getImgUrl()).placeholder(R.drawable.ic_checkupdate_top).into(top);
        }
        ((TextView) dialog.findViewById(R.id.tv_checkupdate_text)).setText(R.string.checkupdate_text);
        TextView install = (TextView) dialog.findViewById(R.id.btn_checkupdate_install);
        install.setText(R.string.checkupdate_install);
        // Neither button dismisses the dialog here; the listeners decide, and the returned dialog
        // lets the caller close it.
        install.setOnClickListener(installListener);
        TextView cancel = (TextView) dialog.findViewById(R.id.btn_checkupdate_cancel);
        cancel.setText(R.string.checkupdate_cancel);
        cancel.setOnClickListener(cancelListener);
        dialog.show();
        return dialog;
    }

    private static Dialog newDialog(Activity activity, int layout) {
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature must come before setContentView; Android rejects window features
        // once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }
}
