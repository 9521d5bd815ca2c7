/*
 * Turns a shared list of chat messages into list rows of four kinds: time separators, sent
 * messages, received messages and an introduction card. getItemViewType picks each row's kind from
 * the message's send/receive flags and its type field. getView reuses a recycled view only when
 * the holder in its tag is of the matching class, and otherwise inflates that kind's layout. The
 * bind methods then fill the holder, loading avatars and photos through GlideUtil and dropping
 * results whose url no longer matches. Taps go to the OnListListener given to
 * setOnOPenPageListener, and setUserStatus decides whether received and introduction rows show the
 * super-like badge.
 */
package com.cydelor.common.push.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideUtil;

import java.util.List;

public class NewChatListAdapter extends BaseAdapter {
    /**
     * Row kinds returned by getItemViewType; TYPE_DEFAULT is also the fallback for any message
     * that matches no other kind.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_SEND = 1;
    private static final int TYPE_RECEIVE = 2;
    private static final int TYPE_INTRODUCE = 3;
    private OnListListener onListListener;
    private List<ChatMessageModel> mData;
    private Context mContext;
    /**
     * Read only while a row is bound, so a change through setUserStatus shows on a row the next
     * time that row is bound.
     */
    private boolean mIsSuperLikeUser = false;
    /**
     * Holds only the spinner animation created most recently; every bind of a pending sent row
     * replaces it with a new one.
     */
    private RotateAnimation animation;

    /**
     * The list is kept by reference, so callers who change it must then refresh the adapter, for
     * example through setData.
     */
    public NewChatListAdapter(Context context, List<ChatMessageModel> data) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        // The count follows the list size; a list that ArrayUtils.isEmpty reports as empty gives 0
        // rows.
        return ArrayUtils.isEmpty(mData) ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        // An index outside the list returns null instead of throwing.
        return ArrayUtils.isEmpty(mData) || i < 0 || i >= mData.size() ? null : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so a message gets a new id whenever rows are inserted or
        // removed above it.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Positions past the end of the list get no view at all.
        if (ArrayUtils.isEmpty(mData) || position >= mData.size()) {
            return null;
        }

        if (view != null) {
            LogUtils.d("xxxxx", view.getTag().toString());
            LogUtils.d("xxxxx", getItemViewType(position));
        }
        // Each branch follows the same steps: reuse the recycled view if its tag holds this kind's
        // holder, otherwise inflate and tag a new view, then bind the row's data into the holder.
        switch (getItemViewType(position)) {
            case TYPE_DEFAULT:
            default: {
                TimeHolder holder;
                // The class check makes a recycled view of another row kind get replaced by a
                // fresh inflate instead of failing on the cast.
                if (view != null && view.getTag() instanceof TimeHolder) {
                    LogUtils.d("xxxxx", "可以复用");
                    holder = (TimeHolder) view.getTag();
                } else {
                    LogUtils.startLogTime("TimeHolder inflate");
                    // The parent is passed so the layout's own layout params apply, and false
                    // leaves adding the row to the list itself.
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_message_time_in_chat_list, viewGroup, false);
                    holder = new TimeHolder(view);
                    view.setTag(holder);
                    LogUtils.stopLogTime("TimeHolder inflate");
                }
                LogUtils.startLogTime("TimeHolder bindData");
                bindDefaultHolder(holder, position);
                LogUtils.stopLogTime("TimeHolder bindData");
            }
            break;

            case TYPE_SEND: {
                SendMessageHolder holder;
                if (view != null && view.getTag() instanceof SendMessageHolder) {
                    LogUtils.d("xxxxx", "可以复用");
                    holder = (SendMessageHolder) view.getTag();
                } else {
                    LogUtils.startLogTime("SendMessageHolder inflate");
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_message_send_in_chat_list, viewGroup, false);
                    holder = new SendMessageHolder(view);
                    view.setTag(holder);
                    LogUtils.stopLogTime("SendMessageHolder inflate");
                }
                LogUtils.startLogTime("SendMessageHolder bindData");
                bindSendHolder(holder, position);
                LogUtils.stopLogTime("SendMessageHolder bindData");
            }
            break;

            case TYPE_RECEIVE: {
                ReceiveMessageHolder holder;
                if (view != null && view.getTag() instanceof ReceiveMessageHolder) {
                    LogUtils.d("xxxxx", "可以复用");
                    holder = (ReceiveMessageHolder) view.getTag();
                } else {
                    LogUtils.startLogTime("ReceiveMessageHolder inflate");
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_message_recive_in_chat_list, viewGroup, false);
                    holder = new ReceiveMessageHolder(view);
                    view.setTag(holder);
                    LogUtils.stopLogTime("ReceiveMessageHolder inflate");
                }
                LogUtils.startLogTime("ReceiveMessageHolder bindData");
                bindReceiveHolder(holder, position);
                LogUtils.stopLogTime("ReceiveMessageHolder bindData");
            }
            break;

            case TYPE_INTRODUCE: {
                IntroduceHolder holder;
                if (view != null && view.getTag() instanceof IntroduceHolder) {
                    LogUtils.d("xxxxx", "可以复用");
                    holder = (IntroduceHolder) view.getTag();
                } else {
                    LogUtils.startLogTime("IntroduceHolder inflate");
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_message_introduce_in_chat_list, viewGroup, false);
                    holder = new IntroduceHolder(view);
                    view.setTag(holder);
                    LogUtils.stopLogTime("IntroduceHolder inflate");

                }
                LogUtils.startLogTime("IntroduceHolder bindData");
                bindIntroduceHolder(holder, position);
                LogUtils.stopLogTime("IntroduceHolder bindData");
            }
            break;
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_DEFAULT;
        if (mData != null && position < mData.size()) {
            ChatMessageModel messageModel = mData.get(position);
            // Checks run in order: a sent message gives TYPE_SEND even if other flags match, then
            // received gives TYPE_RECEIVE, then type 0 gives TYPE_INTRODUCE; type 7 and every
            // other value give TYPE_DEFAULT.
            viewType = messageModel.isSendMessage() ? TYPE_SEND : (messageModel.isReceiveMessage() ? TYPE_RECEIVE : (messageModel.type == 0 ? TYPE_INTRODUCE :
                    (messageModel.type == 7 ? TYPE_DEFAULT : TYPE_DEFAULT)));
        }
        return viewType;
    }


    /**
     * Fills a received row: the avatar and badge first, then either a photo (msgType 4), emoji
     * text (msgType 1) or text under an unknown-type label for any other msgType.
     */
    private void bindReceiveHolder(final ReceiveMessageHolder holder, int position) {
        final ChatMessageModel model = mData.get(position);
        // The placeholder is set first so a reused row does not show the previous row's avatar
        // while the new one loads.
        holder.userPhoto.setImageResource(R.drawable.default_placehold_image_150);
        GlideUtil.getInstance(mContext).setImageUrl(model.imageUrl).setScaleType(BitmapServerUtil.Scale.C_100_100).addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String url) {
                // The loaded bitmap is applied only if its url equals this model's avatar url.
                if (url.equals(model.imageUrl)) {
                    holder.userPhoto.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed() {
            }
        }).download();
        if (mIsSuperLikeUser) {
            holder.superLike.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            holder.superLike.setVisibility(View.INVISIBLE);
        }

        // The listener is only attached if one was set before this bind; a row bound earlier keeps
        // no click handler.
        if (onListListener != null) {
            holder.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onListListener.openOtherPage();
                }
            });
        }
        if (model.msgType == 4) {
            holder.messageLayout.setVisibility(View.GONE);
            holder.userImage.setVisibility(View.VISIBLE);
            // Received photos prefer body as the url and fall back to bigPhoto, the reverse of
            // sent photos.
            String photoUrl = model.body;
            if (StringUtils.isEmpty(photoUrl)) {
                photoUrl = model.bigPhoto;
            }

            if (onListListener != null) {
                final String url = photoUrl;
                holder.userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onListListener.openBigPhoto(url);
                    }
                });
            }
            holder.userImage.setImageResource(R.drawable.defalut_placehold_image_432);
            // The holder keeps the photo it is bound to, so a late photo of a row it showed before
            // is dropped.
            holder.photoUrl = photoUrl;
            GlideUtil.getInstance(mContext).setImageUrl(photoUrl).setScaleType(BitmapServerUtil.Scale.C_640_640).addListener(new GlideUtil.Callback() {
                @Override
                public void onResourceReady(Bitmap bitmap, String newurl) {
                    if (newurl.equals(holder.photoUrl)) {
                        holder.userImage.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed() {
                    // Any load failure shows the failure image, whichever url was requested.
                    holder.userImage.setImageResource(R.drawable.backgroud_download_image_fail);
                }
            }).download();
            holder.fail.setVisibility(View.GONE);
        } else {
            if (model.msgType == 1) {
                holder.userImage.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.fail.setVisibility(View.GONE);
                // ExpressionUtils.unicodeToImage turns the body into styled text, so the SPANNABLE
                // buffer type keeps its spans.
                holder.message.setText(ExpressionUtils.unicodeToImage(mContext, holder.message, model.body), TextView.BufferType.SPANNABLE);
            } else {
                holder.userImage.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.fail.setVisibility(View.VISIBLE);
                holder.fail.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
                // With an empty body the unknown-type string is shown twice, as the label and as
                // the message.
                if (StringUtils.isEmpty(model.body)) {
                    holder.message.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
                } else {
                    holder.message.setText(ExpressionUtils.unicodeToImage(mContext, holder.message, model.body), TextView.BufferType.SPANNABLE);
                }
            }
        }
    }


    /**
     * Fills a sent row: the avatar, then the send status from the type field, then either the
     * photo (msgType 4) or the text.
     */
    private void bindSendHolder(final SendMessageHolder holder, int position) {
        final ChatMessageModel model = mData.get(position);
        // Caps bubble width at the screen width less 152 dp (32 + 100 + 20) turned into pixels, so
        // long text wraps instead of widening the row.
        holder.message.setMaxWidth(UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(mContext, 32 + 100 + 20));
        holder.userImage.setImageResource(R.drawable.default_placehold_image_150);
        GlideUtil.getInstance(mContext).setImageUrl(model.imageUrl).setScaleType(BitmapServerUtil.Scale.C_100_100).addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String url) {
                if (url.equals(model.imageUrl)) {
                    holder.userImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed() {

            }
        }).download();

        // Types 3 and 8 both show the failure icon and label; only the label differs, retry for 3
        // and not-friend for 8.
        if (model.type == 3 || model.type == 8) {
            //发送失败
            holder.sendFail.setVisibility(View.VISIBLE);
            holder.loading.setVisibility(View.GONE);
            holder.fail.setVisibility(View.VISIBLE);
            if (model.type == 3) {
                holder.fail.setText(UIUtils.getString(mContext, R.string.text_send_retry));
            } else {
                holder.fail.setText(UIUtils.getString(mContext, R.string.text_not_friend));
            }
            holder.sendFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up when the icon is tapped, so one set after this
                    // bind still receives the retry.
                    if (onListListener != null) {
                        onListListener.retrySend(model);
                    }
                }
            });
        } else if (model.type == 1) {
            holder.fail.setVisibility(View.GONE);
            holder.sendFail.setVisibility(View.GONE);
            holder.loading.setVisibility(View.VISIBLE);
            // A full turn around the view's own centre, at an even speed, 1.5 s per turn,
            // repeating until the animation is replaced or cleared.
            animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator interpolator = new LinearInterpolator();
            animation.setInterpolator(interpolator);
            animation.setDuration(1500);
            animation.setRepeatCount(RotateAnimation.INFINITE);
            animation.setFillAfter(true);
            holder.loading.startAnimation(animation);



            // Runs once, just before the next draw, when the image has been measured: it sizes
            // imageBackground to the image's measured width and height. The listener removes
            // itself first so it does not run on every frame, and returning true lets that draw go
            // ahead.
            holder.image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.image.getViewTreeObserver().removeOnPreDrawListener(this);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.imageBackground.getLayoutParams();
                    layoutParams.height = holder.image.getMeasuredHeight();
                    layoutParams.width = holder.image.getMeasuredWidth();
                    holder.imageBackground.setLayoutParams(layoutParams);
                    return true;
                }
            });

        } else {
            // Every other type hides all three status views.
            holder.fail.setVisibility(View.GONE);
            holder.sendFail.setVisibility(View.GONE);
            holder.loading.setVisibility(View.GONE);
        }

        if (onListListener != null) {
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onListListener.openMyPage();
                }
            });
        }

        if (model.msgType == 4) {
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.sendInfo.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.iconRight.setVisibility(View.GONE);
            // Sent photos prefer bigPhoto and fall back to body.
            String url = model.bigPhoto;
            if (StringUtils.isEmpty(url)) {
                url = model.body;
            }

            if (onListListener != null) {
                final String newUrl = url;
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onListListener.openBigPhoto(newUrl);
                    }
                });
            }
            // The background over the photo shows only while the message is pending (type 1); its
            // size comes from the pre-draw listener above.
            if (model.type == 1) {
                holder.imageBackground.setVisibility(View.VISIBLE);
            } else {
                holder.imageBackground.setVisibility(View.GONE);
            }

            // As for received photos, a late photo of an earlier row is dropped.
            holder.photoUrl = url;
            GlideUtil.getInstance(mContext).setImageUrl(url).setScaleType(BitmapServerUtil.Scale.C_640_640).addListener(new GlideUtil.Callback() {
                @Override
                public void onResourceReady(Bitmap bitmap, String url) {
                    // The callback's url parameter hides the local one, so this compares the
                    // loaded url with the url the holder is bound to now.
                    if (url.equals(holder.photoUrl)) {
                        holder.image.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed() {
                    holder.image.setImageResource(R.drawable.backgroud_download_image_fail);
                }
            }).download();
        } else {
            if (model.msgType == 1) {
                holder.imageLayout.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
                holder.sendInfo.setVisibility(View.VISIBLE);
                holder.iconRight.setVisibility(View.VISIBLE);
                holder.message.setVisibility(View.VISIBLE);
                holder.message.setText(ExpressionUtils.unicodeToImage(mContext, holder.message, model.body), TextView.BufferType.SPANNABLE);
                // Marks the text as selected and returns false, so the long click is not consumed
                // and other long-click handling still runs.
                holder.message.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        holder.message.setSelectAllOnFocus(true);
                        holder.message.setSelected(true);
                        return false;
                    }
                });
            } else {
                holder.imageLayout.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
                // Here the spinner is hidden even if type 1 showed it above, because this block
                // runs after the status block.
                holder.loading.setVisibility(View.GONE);
                holder.message.setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(model.body)) {
                    holder.message.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
                } else {
                    holder.message.setText(ExpressionUtils.unicodeToImage(mContext, holder.message, model.body), TextView.BufferType.SPANNABLE);
                }
                holder.fail.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
                holder.fail.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the introduction card: a large photo that prefers bigPhoto and falls back to the
     * avatar url, the 100x100 avatar, the emoji text of body and the badge.
     */
    private void bindIntroduceHolder(final IntroduceHolder holder, int position) {
        final ChatMessageModel model = mData.get(position);
        String photoUrl = model.bigPhoto;
        if (StringUtils.isEmpty(photoUrl)) {
            photoUrl = model.imageUrl;
        }

        holder.userImage.setImageResource(R.drawable.defalut_placehold_image_432);
        final String url = photoUrl;
        // No scale type is set here, unlike the other loads in this adapter.
        GlideUtil.getInstance(mContext).setImageUrl(photoUrl).addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String newurl) {
                // Compares with the url captured for this bind, not with anything stored on the
                // holder.
                if (newurl.equals(url)) {
                    holder.userImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed() {
                holder.userImage.setImageResource(R.drawable.backgroud_download_image_fail);
            }
        }).download();


        holder.userPhoto.setImageResource(R.drawable.default_placehold_image_150);
        GlideUtil.getInstance(mContext).setImageUrl(model.imageUrl).setScaleType(BitmapServerUtil.Scale.C_100_100).addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String url) {
                if (url.equals(model.imageUrl)) {
                    holder.userPhoto.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed() {

            }
        }).download();

        if (onListListener != null) {
            holder.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onListListener.openOtherPage();
                }
            });
            // A tap on the large photo opens the same page as a tap on the avatar.
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onListListener.openOtherPage();
                }
            });
        }
        holder.introduce.setText(ExpressionUtils.unicodeToImage(mContext, holder.introduce, model.body), TextView.BufferType.SPANNABLE);
        holder.introduce.setVisibility(View.VISIBLE);

        if (mIsSuperLikeUser) {
            holder.superLike.setVisibility(View.VISIBLE);
        } else {
            holder.superLike.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * For time rows, body holds the text shown; an empty body hides the time view and leaves the
     * row otherwise empty.
     */
    private void bindDefaultHolder(TimeHolder holder, int position) {
        ChatMessageModel model = mData.get(position);
        if (StringUtils.isEmpty(model.body)) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setText(model.body);
            holder.time.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the list reference and redraws every visible row.
     */
    public void setData(List<ChatMessageModel> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Applies to rows bound after this call; rows already bound keep their handlers until they are
     * bound again.
     */
    public void setOnOPenPageListener(OnListListener listener) {
        onListListener = listener;
    }

    /**
     * Triggers no redraw.
     */
    public void setUserStatus(boolean status) {
        mIsSuperLikeUser = status;
    }

    /**
     * Views of a sent row, looked up once when the layout is inflated and reused on every later
     * bind.
     */
    public static class SendMessageHolder {
        RoundCornerImageView image;
        TextView message;
        RoundImageView userImage;
        FrameLayout sendInfo;
        ImageView iconRight;
        ImageView sendFail;
        ImageView loading;
        TextView fail;
        FrameLayout imageLayout;
        RoundCornerImageView imageBackground;
        /**
         * Url of the photo this row is bound to, written by bindSendHolder before the load starts.
         */
        String photoUrl;

        public SendMessageHolder(View itemView) {
            image = (RoundCornerImageView) itemView.findViewById(R.id.iv_image);
            message = (TextView) itemView.findViewById(R.id.tv_message);
            userImage = (RoundImageView) itemView.findViewById(R.id.iv_user_image);
            sendInfo = (FrameLayout) itemView.findViewById(R.id.fl_send_info);
            iconRight = (ImageView) itemView.findViewById(R.id.iv_icon_right);
            sendFail = (ImageView) itemView.findViewById(R.id.iv_send_fail);
            loading = (ImageView) itemView.findViewById(R.id.iv_loading);
            fail = (TextView) itemView.findViewById(R.id.tv_fail);
            imageLayout = (FrameLayout) itemView.findViewById(R.id.fl_image);
            imageBackground = (RoundCornerImageView) itemView.findViewById(R.id.iv_image_background);
        }
    }

    public static class ReceiveMessageHolder {
        RoundCornerImageView userImage;
        RoundImageView userPhoto;
        ImageView superLike;
        LinearLayout messageLayout;
        TextView message;
        TextView fail;
        /**
         * Url of the photo this row is bound to, compared in the load callback.
         */
        String photoUrl;

        public ReceiveMessageHolder(View itemView) {
            messageLayout = (LinearLayout) itemView.findViewById(R.id.ll_message);
            message = (TextView) itemView.findViewById(R.id.tv_message);
            userImage = (RoundCornerImageView) itemView.findViewById(R.id.iv_user_image);
            fail = (TextView) itemView.findViewById(R.id.tv_fail);
            userPhoto = (RoundImageView) itemView.findViewById(R.id.riv_image_user_photo);
            superLike = (ImageView) itemView.findViewById(R.id.iv_super_like);
        }
    }

    /**
     * Views of the introduction card; unlike the other holders it keeps no photo url.
     */
    public static class IntroduceHolder {
        RoundImageView userPhoto;
        ImageView superLike;
        TextView introduce;
        ImageView userImage;

        public IntroduceHolder(View itemView) {
            userPhoto = (RoundImageView) itemView.findViewById(R.id.riv_image_user_photo);
            superLike = (ImageView) itemView.findViewById(R.id.iv_super_like);
            userImage = (ImageView) itemView.findViewById(R.id.iv_user_image);
            introduce = (TextView) itemView.findViewById(R.id.tv_introduce);
        }
    }

    public static class TimeHolder {
        TextView time;

        public TimeHolder(View itemView) {
            time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
