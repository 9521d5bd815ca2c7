/*
 * Fills a horizontal list with the fixed ITEMS targets, shows the saved image as a preview scaled
 * down to the screen width, and reports navigation to a Handler the host provides. Tapping a share
 * target builds an image ACTION_SEND intent from the Uri, or else the file path, hands it to
 * ShareWebUtil with the target's name and counts one share. Tapping the collage item instead sends
 * a return message chosen by setFromActivity. onDestroy stops the tip animation, detaches the
 * handler and recycles the decoded preview.
 */
package com.cydelor.share.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.event.EventShareItemAdapter;
import com.melnetor.event.ShareWebUtil;
import com.melnetor.selfie.R;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.CommonUtil;

import java.io.File;

/**
 * Body of the share page: the saved photo, a "saved" tip that fades in and out, a row of share
 * targets, the page's button row (button_layout) and the native ad root. Leaving the page through
 * the row's last item is reported to the return handler as a ShareActivity.RETURN_TYPE_* message;
 * the end of the saved tip sends message 9 (the share page's one-time scroll hint).
 */
public class ShareOverlayView extends LinearLayout {
    private static final int MSG_SCROLL_HINT = 9;
    /** The in-app item at the end of the row: go on to a collage. */
    private static final String COLLAGE = "collage";
    /**
     * This order is the row's order; adapter positions index this array directly, and getItemCount
     * returns its length.
     */
    private static final String[] ITEMS = {EventShareItemAdapter.INSTAGRAM, ShareWebUtil.FACEBOOK,
            ShareWebUtil.WHATSAPP, ShareWebUtil.MORE, COLLAGE};

    public RecyclerView mRecyclerViewShareItems;
    public RecyclerView.Adapter shareRecyclerItemAdater;
    private ImageView mPreview;
    private TextView mSavedTip;
    private View mAdRoot;
    private Handler mReturnHandler;
    /**
     * Defaults to the camera flow until setFromActivity changes it; only the collage item reads
     * it.
     */
    private int mFromActivity = ShareActivity.FROM_CAMERA_ACTIVITY;
    private String mPath;
    private Uri mUri;
    /**
     * Kept so onDestroy can recycle it; stays null when the preview came from the Uri.
     */
    private Bitmap mPreviewBitmap;

    public ShareOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates into this view itself, so the lookups below search its children and depend on
        // these ids in view_share_overlay.
        inflate(context, R.layout.view_share_overlay, this);
        mPreview = (ImageView) findViewById(R.id.share_preview);
        mSavedTip = (TextView) findViewById(R.id.share_saved_tip);
        mAdRoot = findViewById(R.id.share_ad_root);
        mRecyclerViewShareItems = (RecyclerView) findViewById(R.id.share_items_list);
        mRecyclerViewShareItems.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        shareRecyclerItemAdater = new ItemAdapter();
        mRecyclerViewShareItems.setAdapter(shareRecyclerItemAdater);
    }

    public void setFromActivity(int from) {
        mFromActivity = from;
    }

    public void setReturnHandler(Handler handler) {
        mReturnHandler = handler;
    }

    /** The saved photo: the file path shows in the preview; the Uri (when given) is what is shared. */
    public void setShareInfo(String path, Uri uri) {
        // Both are kept for sharing, even though the preview uses only one of them.
        mPath = path;
        mUri = uri;
        // A file that exists takes priority over the Uri for the preview; with neither, the
        // preview is left unchanged.
        if (path != null && new File(path).exists()) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first decode reads only the size, without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            // Integer ratio of image width to screen width, at least 1. For example, 4000 px on a
            // 1080 px screen gives 3. If the size read fails, outWidth is -1, the ratio is 0, and
            // the max makes it 1.
            o.inSampleSize = Math.max(1, o.outWidth / getResources().getDisplayMetrics().widthPixels);
            o.inJustDecodeBounds = false;
            mPreviewBitmap = BitmapFactory.decodeFile(path, o);
            mPreview.setImageBitmap(mPreviewBitmap);
        } else if (uri != null) {
            mPreview.setImageURI(uri);
        }
    }

    /** With enabled, the "saved" tip fades in and out, then the scroll hint message is sent. */
    public void saveAnim(boolean enabled) {
        // When disabled, nothing is shown and no scroll hint is sent.
        if (!enabled) {
            return;
        }
        // Resets alpha so a repeated call starts again from invisible.
        mSavedTip.setAlpha(0f);
        mSavedTip.setVisibility(VISIBLE);
        // Fades in over 400 ms, holds 800 ms, then fades out over 400 ms, so the hint is sent
        // about 1.6 s after the call.
        mSavedTip.animate().alpha(1f).setDuration(400).withEndAction(new Runnable() {
            @Override
            public void run() {
                mSavedTip.animate().alpha(0f).setStartDelay(800).setDuration(400).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mSavedTip.setVisibility(GONE);
                        // If onDestroy already cleared the handler, send drops the message.
                        send(MSG_SCROLL_HINT);
                    }
                });
            }
        });
    }

    public View getAdRootView() {
        return mAdRoot;
    }

    public void onDestroy() {
        mSavedTip.animate().cancel();
        mReturnHandler = null;
        // The drawable is cleared before the recycle, so the ImageView never draws a recycled
        // bitmap.
        mPreview.setImageDrawable(null);
        if (mPreviewBitmap != null) {
            mPreviewBitmap.recycle();
            mPreviewBitmap = null;
        }
    }

    private void send(int what) {
        // Messages sent before setReturnHandler or after onDestroy are dropped silently.
        if (mReturnHandler != null) {
            mReturnHandler.sendEmptyMessage(what);
        }
    }

    private void onItemClick(String item) {
        if (COLLAGE.equals(item)) {
            // Coming from the collage screen, the item returns there; from any other source, it
            // asks for a collage to be opened.
            send(mFromActivity == ShareActivity.FROM_COLLAGE_ACTIVITY
                    ? ShareActivity.RETURN_TYPE_COLLAGE : ShareActivity.RETURN_TYPE_OPEN_COLLAGE);
            return;
        }
        // The Uri takes priority, otherwise the path becomes a file Uri; with neither, the tap
        // does nothing.
        Uri stream = mUri != null ? mUri : mPath != null ? Uri.fromFile(new File(mPath)) : null;
        if (stream == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, stream);
        // Lets the receiving app read a content Uri it would otherwise have no permission for.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ShareWebUtil.send(getContext(), intent, item);
        CommonUtil.increaseShareCount();
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_target, parent, false);
            // Anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String item = ITEMS[position];
            // The collage item is bound here, since it is not a share target that
            // EventShareItemAdapter binds.
            if (COLLAGE.equals(item)) {
                ((ImageView) holder.itemView.findViewById(R.id.share_item_icon)).setImageResource(R.drawable.share_icon_collage);
                ((TextView) holder.itemView.findViewById(R.id.share_item_name)).setText(R.string.share_target_collage);
            } else {
                EventShareItemAdapter.bind(holder.itemView, item);
            }
            // The listener is set on every bind, so a recycled row always acts on the item it now
            // shows.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return ITEMS.length;
        }
    }
}
