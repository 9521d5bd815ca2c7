/*
 * Supplies one view per entry of a package-name array and fills each view with the icon and label
 * that match that package. getView either reuses the recycled view or inflates item_share_target,
 * then calls the static bind, which other code can also call on any view that has the same two
 * child ids. bind checks the package against four known names (two of them from ShareWebUtil). Any
 * other value, including MORE and null, gets the "more" icon and label.
 */
package com.melnetor.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * Grid items of the web share sheet: one icon and label per target package.
 */
public class EventShareItemAdapter extends BaseAdapter {
    public static final String MESSENGER = "com.facebook.orca";
    public static final String INSTAGRAM = "com.instagram.android";

    private final Context mContext;
    /**
     * The array is kept as passed and is not copied; its order is the item order, and a null array
     * makes getCount throw.
     */
    private final String[] mPackages;

    public EventShareItemAdapter(Context context, String[] packages) {
        mContext = context;
        mPackages = packages;
    }

    @Override
    public int getCount() {
        return mPackages.length;
    }

    @Override
    public Object getItem(int position) {
        return mPackages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view can be reused safely because bind always resets both the icon and the label, so
        // nothing from the view's previous item remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_share_target, parent, false);
        bind(view, mPackages[position]);
        return view;
    }

    /** Sets the icon and label of a share item view for a target package (unknown ones read "More"). */
    public static void bind(View item, String pkg) {
        int icon = R.drawable.share_icon_more;
        int label = R.string.share_target_more;
        // The constant is always on the left of equals, so a null pkg matches nothing and gets the
        // defaults without throwing. For example, "com.whatsapp" takes the WhatsApp pair, while
        // "more" or an unknown package keeps the "more" pair.
        if (ShareWebUtil.FACEBOOK.equals(pkg)) {
            icon = R.drawable.share_icon_facebook;
            label = R.string.share_target_facebook;
        } else if (ShareWebUtil.WHATSAPP.equals(pkg)) {
            icon = R.drawable.share_icon_whatsapp;
            label = R.string.share_target_whatsapp;
        } else if (MESSENGER.equals(pkg)) {
            icon = R.drawable.share_icon_messenger;
            label = R.string.share_target_messenger;
        } else if (INSTAGRAM.equals(pkg)) {
            icon = R.drawable.share_icon_instagram;
            label = R.string.share_target_instagram;
        }
        ((ImageView) item.findViewById(R.id.share_item_icon)).setImageResource(icon);
        ((TextView) item.findViewById(R.id.share_item_name)).setText(label);
    }
}
