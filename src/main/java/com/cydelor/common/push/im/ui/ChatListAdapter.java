/*
 * Builds the rows of a chat conversation list from a list of ChatMessageModel entries. getView
 * picks a layout for each entry: sent messages, received messages, an introduction row for type 0,
 * a time row for type 7, and the time layout for null or any other entry. Within sent and received
 * rows, msgType 4 shows an image, 1 shows emoji-converted text, and anything else shows an
 * unknown-type notice. Images load through GlideUtil after a placeholder is set, and each success
 * callback checks the returned url before it sets the bitmap. The host supplies click callbacks
 * through setOnOPenPageListener and a flag through setUserStatus; neither redraws the list, while
 * setData does.
 */
package com.cydelor.common.push.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.common.push.R;
import com.cydelor.common.push.im.emoji.ExpressionUtils;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideUtil;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {
    RotateAnimation rotateAnimation;
    /**
     * The adapter keeps the caller's list reference, not a copy, so edits to that list appear only
     * after notifyDataSetChanged or setData.
     */
    private List<ChatMessageModel> mData;
    private Context mContext;
    private OnListListener onListListener;
    /**
     * Read only when received and introduction rows are bound, to show or hide their iv_super_like
     * icon; set through setUserStatus.
     */
    private boolean mIsSuperLikeUser = false;

    public ChatListAdapter(Context context, List<ChatMessageModel> data) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows at all.
        if (mData == null)
            return 0;
        return mData.size();
    }

    @Override
    public ChatMessageModel getItem(int position) {
        if (mData == null)
            return null;
        // Returns null for a null list; otherwise a position outside the list throws from
        // List.get.
        return mData.get(position);
    }

    public void setData(List<ChatMessageModel> data) {
        mData = data;
        // Replaces the list reference and asks the list to rebuild its rows; passing null leaves
        // zero rows because getCount then returns 0.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an entry's id changes whenever entries are inserted
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row from the layout chosen below and ignores convertView, so
        // each branch sets the state of every view it relies on.
        View view = null;
        final ChatMessageModel model = mData.get(position);
        // A null entry gets the time layout with its text left as the layout defines it. The
        // branch order means isSendMessage is checked before isReceiveMessage, and types 0 and 7
        // are considered only when an entry is neither.
        if (model == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_message_time_in_chat_list, parent, false);
        } else if (model.isSendMessage()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_message_send_in_chat_list, parent, false);
            final ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
            TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
            final RoundImageView ivUserImage = (RoundImageView) view.findViewById(R.id.iv_user_image);
            final FrameLayout flSendInfo = (FrameLayout) view.findViewById(R.id.fl_send_info);
            final ImageView ivIconRight = (ImageView) view.findViewById(R.id.iv_icon_right);
            ImageView ivSendFail = (ImageView) view.findViewById(R.id.iv_send_fail);
            ImageView ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
            TextView tvFail = (TextView) view.findViewById(R.id.tv_fail);
            final FrameLayout flImage = (FrameLayout) view.findViewById(R.id.fl_image);
            final RoundCornerImageView imageBackground = (RoundCornerImageView) view.findViewById(R.id.iv_image_background);
            // Caps the bubble at the screen width minus 152 dp converted by UIUtils.dp2px; for
            // example, on a 1080-pixel-wide screen where that call returns 456, text wraps at 624
            // pixels.
            tvMessage.setMaxWidth(UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(mContext, 152));
            // Types 3 and 8 both show the retry icon, which passes this entry to retrySend; only
            // the label differs, text_send_retry for 3 and text_not_friend for 8.
            if (model.type == 3 || model.type == 8) {
                flSendInfo.setVisibility(View.VISIBLE);
                ivSendFail.setVisibility(View.VISIBLE);
                ivLoading.setVisibility(View.GONE);
                tvFail.setVisibility(View.VISIBLE);
                if (model.type == 3) {
                    tvFail.setText(UIUtils.getString(mContext, R.string.text_send_retry));
                } else {
                    tvFail.setText(UIUtils.getString(mContext, R.string.text_not_friend));
                }
                // The null check sits inside onClick, so a listener set after this row was bound
                // still receives the retry.
                ivSendFail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onListListener != null) {
                            onListListener.retrySend(model);
                        }
                    }
                });
            } else {
                if (model.type == 1) {
                    flSendInfo.setVisibility(View.VISIBLE);
                    ivSendFail.setVisibility(View.GONE);
                    ivLoading.setVisibility(View.VISIBLE);
                    tvFail.setVisibility(View.GONE);
                    // The rotateAnimation field is overwritten by each sending row, so it holds
                    // only the most recently built spinner. The animation spins a full turn about
                    // the view's centre every 1500 ms, and an INFINITE repeat count makes it repeat
                    // forever.
                    rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    LinearInterpolator lin = new LinearInterpolator();
                    rotateAnimation.setInterpolator(lin);
                    rotateAnimation.setDuration(1500);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setFillAfter(true);
                    ivLoading.startAnimation(rotateAnimation);
                    // Sizes imageBackground to the image's measured size, so the overlay shown
                    // while type is 1 covers exactly the picture.
                    ivImage.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {
                                    // Removing itself first makes this run once, on the first
                                    // frame after layout, when the measured sizes are known.
                                    ivImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageBackground.getLayoutParams();
                                    params.height = ivImage.getMeasuredHeight();
                                    params.width = ivImage.getMeasuredWidth();
                                    LogUtils.d("xxxxxx", "" + params.width + "  " + params.height);
                                    imageBackground.setLayoutParams(params);
                                    // Returning true lets the pending frame draw.
                                    return true;
                                }
                            });
                } else {
                    // Types other than 1, 3 and 8 hide the status area and each of its parts.
                    flSendInfo.setVisibility(View.GONE);
                    tvFail.setVisibility(View.GONE);
                    ivSendFail.setVisibility(View.GONE);
                    ivLoading.setVisibility(View.GONE);
                }
            }
            // Bound only if a listener exists at bind time, so rows built before
            // setOnOPenPageListener keep no avatar click handler.
            if (onListListener != null) {
                ivUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onListListener.openMyPage();
                    }
                });
            }
            if (model.msgType == 4) {
                flImage.setVisibility(View.VISIBLE);
                // This runs after the status block above, so image messages hide fl_send_info
                // unless their send failed (3 or 8), which keeps its retry icon. For them the
                // sending state shows only through imageBackground, while type is 1.
                if (model.type != 3 && model.type != 8) {
                    flSendInfo.setVisibility(View.GONE);
                }
                ivImage.setVisibility(View.VISIBLE);
                ivIconRight.setVisibility(View.GONE);
                tvMessage.setVisibility(View.GONE);
                // Sent images prefer bigPhoto and fall back to body; for example, an empty
                // bigPhoto with body set gives body. Received images use the opposite order.
                final String bigPhotoUrl = StringUtils.isEmpty(model.bigPhoto) ? model.body : model.bigPhoto;
                if (onListListener != null) {
                    ivImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onListListener.openBigPhoto(bigPhotoUrl);
                        }
                    });
                }
                if (model.type == 1) {
                    imageBackground.setVisibility(View.VISIBLE);
                } else {
                    imageBackground.setVisibility(View.GONE);
                }
                GlideUtil.getInstance(mContext).setImageUrl(bigPhotoUrl).
                        addListener(new GlideUtil.Callback() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, String url) {
                                // The bitmap is applied only when the callback's url is the one
                                // this row requested.
                                if (url.equals(bigPhotoUrl)) {
                                    ivImage.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onLoadFailed() {
                                ivImage.setImageResource(R.drawable.backgroud_download_image_fail);
                            }
                        }).download();

            } else if (model.msgType == 1) {
                ivImage.setVisibility(View.GONE);
                // Text messages make fl_send_info visible again even after the status block hid it
                // for types other than 1, 3 and 8; the loading, fail and retry parts keep the
                // visibility set there.
                flSendInfo.setVisibility(View.VISIBLE);
                flImage.setVisibility(View.GONE);
                ivIconRight.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(ExpressionUtils.unicodeToImage(mContext, tvMessage, model.body), TextView.BufferType.SPANNABLE);
            } else {
                // For an unknown msgType the label is overwritten with the unknown-type text. For
                // example, type 3 with msgType 5 first gets text_send_retry, then this text, while
                // the retry icon and its handler stay visible.
                flImage.setVisibility(View.GONE);
                ivImage.setVisibility(View.GONE);
                ivIconRight.setVisibility(View.GONE);
                ivLoading.setVisibility(View.GONE);
                tvMessage.setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(model.body)) {
                    tvMessage.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
                } else {
                    tvMessage.setText(ExpressionUtils.unicodeToImage(mContext, tvMessage, model.body), TextView.BufferType.SPANNABLE);
                }
                tvFail.setVisibility(View.VISIBLE);
                tvFail.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
            }
            // The placeholder is set first so the avatar is not blank while the download runs; a
            // failed download leaves it in place because onLoadFailed is empty.
            ivUserImage.setImageResource(R.drawable.default_placehold_image_150);
            GlideUtil.getInstance(mContext).setImageUrl(model.imageUrl).
                    setScaleType(BitmapServerUtil.Scale.C_100_100).
                    addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, final String url) {
                            if (url.equals(model.imageUrl)) {
                                ivUserImage.setImageBitmap(bitmap);
                            }

                        }

                        @Override
                        public void onLoadFailed() {


                        }
                    }).download();
        } else if (model.isReceiveMessage()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_message_recive_in_chat_list, parent, false);
            LinearLayout llMssage = (LinearLayout) view.findViewById(R.id.ll_message);
            TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
            final ImageView ivUserImage = (ImageView) view.findViewById(R.id.iv_user_image);
            TextView tvFail = (TextView) view.findViewById(R.id.tv_fail);
            final RoundImageView ivImageUserPhoto = (RoundImageView) view.findViewById(R.id.riv_image_user_photo);
            if (onListListener != null) {
                ivImageUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onListListener.openOtherPage();
                    }
                });
            }
            if (model.msgType == 4) {
                llMssage.setVisibility(View.GONE);
                ivUserImage.setVisibility(View.VISIBLE);
                String chatFile = model.body;
                // Received images prefer body and fall back to bigPhoto; for example, body empty
                // and bigPhoto set gives bigPhoto.
                final String chatUrl = StringUtils.isEmpty(chatFile) ? model.bigPhoto : chatFile;
                if (onListListener != null) {
                    ivUserImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onListListener.openBigPhoto(chatUrl);
                        }
                    });
                }
                // The larger placeholder is replaced by the picture on success, or by the failure
                // drawable if the download fails.
                ivUserImage.setImageResource(R.drawable.defalut_placehold_image_432);
                GlideUtil.getInstance(mContext).setImageUrl(chatUrl).
                        setScaleType(BitmapServerUtil.Scale.C_640_640).
                        addListener(new GlideUtil.Callback() {
                            @Override
                            public void onResourceReady(final Bitmap bitmap, final String url) {
                                if (url.equals(chatUrl)) {
                                    ivUserImage.setImageBitmap(bitmap);
                                }

                            }

                            @Override
                            public void onLoadFailed() {
                                ivUserImage.setImageResource(R.drawable.backgroud_download_image_fail);

                            }
                        }).download();
                tvFail.setVisibility(View.GONE);
            } else if (model.msgType == 1) {
                ivUserImage.setVisibility(View.GONE);
                llMssage.setVisibility(View.VISIBLE);
                tvFail.setVisibility(View.GONE);
                tvMessage.setText(ExpressionUtils.unicodeToImage(mContext, tvMessage, model.body), TextView.BufferType.SPANNABLE);
            } else {
                ivUserImage.setVisibility(View.GONE);
                llMssage.setVisibility(View.VISIBLE);
                // The fail label always shows the unknown-type text here, and the message shows
                // the body if it has one, otherwise that same text.
                tvFail.setVisibility(View.VISIBLE);
                tvFail.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
                if (StringUtils.isEmpty(model.body)) {
                    tvMessage.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
                } else {
                    tvMessage.setText(ExpressionUtils.unicodeToImage(mContext, tvMessage, model.body), TextView.BufferType.SPANNABLE);
                }
            }
            ivImageUserPhoto.setImageResource(R.drawable.default_placehold_image_150);
            GlideUtil.getInstance(mContext).setImageUrl(model.imageUrl).
                    setScaleType(BitmapServerUtil.Scale.C_100_100).
                    addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, final String url) {
                            if (url.equals(model.imageUrl)) {
                                ivImageUserPhoto.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed() {


                        }
                    }).download();
            // INVISIBLE rather than GONE keeps the icon's space in the layout whether or not the
            // flag is set.
            ImageView superLike = (ImageView) view.findViewById(R.id.iv_super_like);
            if (mIsSuperLikeUser) {
                superLike.setVisibility(View.VISIBLE);
            } else {
                superLike.setVisibility(View.INVISIBLE);
            }
        } else if (model.type == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_message_introduce_in_chat_list, parent, false);
            final RoundImageView ivImageUserPhoto = (RoundImageView) view.findViewById(R.id.riv_image_user_photo);
            final ImageView ivUserImage = (ImageView) view.findViewById(R.id.iv_user_image);
            TextView tvintroduce = (TextView) view.findViewById(R.id.tv_introduce);
            // Introduction rows prefer bigPhoto and fall back to imageUrl; when bigPhoto is empty,
            // both images load imageUrl, the avatar with the C_100_100 scale and the picture
            // without one.
            String chatFile = model.bigPhoto;
            final String chatUrl = StringUtils.isEmpty(chatFile) ? model.imageUrl : chatFile;
            ivUserImage.setImageResource(R.drawable.defalut_placehold_image_432);
            GlideUtil.getInstance(mContext).setImageUrl(chatUrl).
                    addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, final String url) {
                            if (url.equals(chatUrl)) {
                                ivUserImage.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            ivUserImage.setImageResource(R.drawable.backgroud_download_image_fail);
                        }
                    }).download();
            ivImageUserPhoto.setImageResource(R.drawable.default_placehold_image_150);
            GlideUtil.getInstance(mContext).setImageUrl(model.imageUrl).
                    setScaleType(BitmapServerUtil.Scale.C_100_100).
                    addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, final String url) {
                            if (url.equals(model.imageUrl)) {
                                ivImageUserPhoto.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed() {


                        }
                    }).download();
            // Both the picture and the avatar open the other page, and both handlers are attached
            // only if a listener is set at bind time.
            if (onListListener != null) {
                ivUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onListListener.openOtherPage();
                    }
                });
                ivImageUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onListListener.openOtherPage();
                    }
                });
            }
            tvintroduce.setText(ExpressionUtils.unicodeToImage(mContext, tvintroduce, model.body), TextView.BufferType.SPANNABLE);
            ImageView superLike = (ImageView) view.findViewById(R.id.iv_super_like);
            if (mIsSuperLikeUser) {
                superLike.setVisibility(View.VISIBLE);
            } else {
                superLike.setVisibility(View.INVISIBLE);
            }
            tvintroduce.setVisibility(View.VISIBLE);
        } else if (model.type == 7) {
            // The entry's body supplies the text of the time row.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_message_time_in_chat_list, parent, false);
            TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvTime.setText(model.body, TextView.BufferType.SPANNABLE);
        } else {
            // Any entry that matches no branch above gets the time layout through UIUtils.inflate,
            // with no text set here.
            view = UIUtils.inflate(mContext, R.layout.item_message_time_in_chat_list);
        }
        return view;
    }

    /**
     * Rows built before this call keep no avatar, image or introduction click handlers because it
     * does not call notifyDataSetChanged, though their retry icons read the new listener on click.
     */
    public void setOnOPenPageListener(OnListListener listener) {
        onListListener = listener;
    }

    /**
     * Does not redraw; visible rows pick up the flag only after setData or notifyDataSetChanged
     * rebuilds them.
     */
    public void setUserStatus(boolean isSuperLike) {
        mIsSuperLikeUser = isSuperLike;
    }
}
