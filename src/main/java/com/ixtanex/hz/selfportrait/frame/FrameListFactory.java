/*
 * Builds each frame-tool list on first request and caches it in a SparseArray by type. Each item
 * is a TextView tagged with either a Frame or an Integer action code. One shared click handler
 * serves all items of a list. A Frame updates FrameState and goes to the listener; an action
 * changes rotation or flips in FrameState and pushes the whole transform to the FrameView. A
 * cached list keeps the listener and FrameView from the call that built it.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melnetor.faceeditor.R;
import com.melnetor.frame.Frame;
import com.melnetor.frame.FrameFactory;
import com.melnetor.frame.view.FrameView;

/**
 * Builds the three lists of the frame tool: 1 crop (fit, fill, rotate, mirror, flip), 2 colour
 * borders, 3 blurred backgrounds. A list is built once and handed out again on later calls.
 */
public class FrameListFactory {
    public static final int TYPE_CROP = 1;
    public static final int TYPE_COLOR = 2;
    public static final int TYPE_BLUR = 3;
    /**
     * Action codes used as tags on the crop list; the click handler tells them from Frames by the
     * tag's type.
     */
    private static final int ROTATE = 0, FLIP_X = 1, FLIP_Y = 2;

    private final SparseArray<View> mViews = new SparseArray<View>();

    public View createFramesView(Context context, int type, BaseFrameEditorList.OnFrameChooseListener listener,
                                 FrameView frameView) {
        View view = mViews.get(type);
        // Types outside 1 to 3 return null and are not cached.
        if (view == null && type >= TYPE_CROP && type <= TYPE_BLUR) {
            view = build(context, type, listener, frameView);
            mViews.put(type, view);
        }
        return view;
    }

    private View build(Context context, int type, final BaseFrameEditorList.OnFrameChooseListener listener,
                       final FrameView frameView) {
        BaseFrameEditorList list = new BaseFrameEditorList(context);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof Frame) {
                    Frame frame = (Frame) v.getTag();
                    // FrameState is updated before the listener runs, so the listener already sees
                    // the new state.
                    FrameState.isCrop = Frame.SCALE_CROP.equals(frame.getScaleType());
                    FrameState.blurNameString = frame.getBlurRadius() > 0 ? frame.getEnglishName() : null;
                    listener.onFrameChooseListener(frame);
                    return;
                }
                // A tag that is not a Frame must be an Integer action code, unboxed here.
                int action = (Integer) v.getTag();
                if (action == ROTATE) {
                    // Cycles 0, 90, 180, 270; 270 + 90 = 360 wraps to 0.
                    FrameState.rotate = (FrameState.rotate + 90) % 360;
                } else if ((action == FLIP_X) == (FrameState.rotate % 180 == 0)) {
                    // on a turned photo a flip on the screen is one along the photo's other axis
                    FrameState.isXTurn = !FrameState.isXTurn;
                } else {
                    // Reached for a mirror at 90 or 270, or a flip at 0 or 180; e.g. a mirror at
                    // 90 gives true == false, which is false, so the photo's y axis flips.
                    FrameState.isYTurn = !FrameState.isYTurn;
                }
                // The full absolute state is passed each time, not a change.
                frameView.setTransform(FrameState.rotate, FrameState.isXTurn, FrameState.isYTurn);
            }
        };
        if (type == TYPE_CROP) {
            list.addItem(item(context, FrameFactory.createEmptyFrame(context), context.getString(R.string.frame_fit), 0), click);
            list.addItem(item(context, FrameFactory.createCropFrame(context), context.getString(R.string.frame_fill), 0), click);
            list.addItem(item(context, ROTATE, context.getString(R.string.frame_rotate), 0), click);
            list.addItem(item(context, FLIP_X, context.getString(R.string.frame_mirror), 0), click);
            list.addItem(item(context, FLIP_Y, context.getString(R.string.frame_flip), 0), click);
        } else if (type == TYPE_COLOR) {
            for (Frame frame : FrameFactory.createColorFrameList(context)) {
                // A null label makes the item a plain swatch of the frame's colour.
                list.addItem(item(context, frame, null, frame.getColor()), click);
            }
        } else {
            int level = 1;
            for (Frame frame : FrameFactory.createBlurFrameList(context)) {
                // Blur items are numbered from 1 in list order, through the string's format
                // argument.
                list.addItem(item(context, frame, context.getString(R.string.frame_blur, level++), 0), click);
            }
        }
        return list;
    }

    /** A square label on a light background, or a plain swatch of the given colour. */
    private static View item(Context context, Object tag, String label, int color) {
        TextView view = new TextView(context);
        view.setTag(tag);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(11);
        view.setTextColor(0xff333333);
        view.setText(label);
        // The colour is used only when there is no label; labelled items get the light grey
        // background.
        view.setBackgroundColor(label == null ? color : 0xfff5f5f5);
        return view;
    }
}
