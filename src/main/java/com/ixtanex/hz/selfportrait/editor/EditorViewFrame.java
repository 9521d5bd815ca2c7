/*
 * Runs the frame-editing screen of the editor. It lays a FrameView over the engine's current edit
 * bitmap, lets the user open crop, color or blur frame lists from the bottom bar, and on confirm
 * renders the framed image back into the engine and its history. Both constructors run
 * initControl, which resets the static FrameState, inflates the bottom panel, waits for the edit
 * bitmap and then wires the bar. A chosen frame reaches mOnFrameChooseListener from the list built
 * by FrameListFactory, and the listener sets it on mFrameView and in engine.mSaveFrameName.
 * mCurrentBottomListType records which list is open, so tapping the same tab again closes it.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetor.faceeditor.R;
import com.melnetor.frame.Frame;
import com.melnetor.frame.FrameFactory;
import com.melnetor.frame.view.FrameView;
import com.melnetor.onevent.OnEvent_2_18;
import com.melnetor.stat.StatApi;
import com.melnetor.util.DensityUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.frame.BaseFrameEditorList;
import com.ixtanex.hz.selfportrait.frame.FrameListFactory;
import com.ixtanex.hz.selfportrait.frame.FrameState;

import java.util.HashMap;

public class EditorViewFrame extends EditorViewBase {
	/**
	 * Maximum number of 300 ms polls for the edit bitmap, so initFrameView waits about 3 seconds
	 * at most.
	 */
	private static final int FRAME_VIEW_IMAGE_LOAD_TIME_LIMIT = 10;
	private FrameView mFrameView;
	private MainItem mBottomCrop;
	private MainItem mBottomColor;
	private MainItem mBottomBlur;
	private RelativeLayout mBottomList;
	/**
	 * -1 means no list is open; showBottomList sets it and hideBottomList resets it.
	 */
	private int mCurrentBottomListType = -1;

	private ImageView mResumeImage;

	private ImageView mCancelImage;

	private ImageView mConfirmImage;

	/**
	 * Loaded in initBottomBar and played on the list container when it opens or closes.
	 */
	protected Animation pushInAnimation = null;
	protected Animation pushOutAnimation = null;

	FrameListFactory frameListFactory = new FrameListFactory();
	private BaseFrameEditorList.OnFrameChooseListener mOnFrameChooseListener = new BaseFrameEditorList.OnFrameChooseListener() {
		@Override
		public void onFrameChooseListener(Frame frame) {
			mFrameView.setFrame(frame);
			HashMap<String, String> params = new HashMap<String, String>();
			// A frame named "front", or one with no English name, records its scale type instead
			// of its name.
			if(frame.getEnglishName()!=null && !frame.getEnglishName().equals("front"))
				engine.mSaveFrameName = frame.getEnglishName();
			else
				engine.mSaveFrameName = frame.getScaleType();

			params.put("Frame", engine.mSaveFrameName);
			OnEvent_2_18.onEvent(getContext(), "edit_Frame_use", params);
		}
	};

	@SuppressWarnings("unused")
	public EditorViewFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
	}

	public EditorViewFrame(Context context, EditEngine engine) {
		super(context, engine);
		initControl();
	}

	private void initControl() {
		// FrameState is static and shared, so it is cleared here to keep values from an earlier
		// session out of the confirm statistics.
		FrameState.reset();
		// Must run before initBottomBar, which looks up the bar items inside panelBottom.
		inflate(getContext(), R.layout.editor_panel_frame_bottom, panelBottom);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			panelTop.setBackgroundColor(0xFFFFFFFF);
			panelTop.setElevation(DensityUtil.dip2px(getContext(), 4));
		}
		initFrameView();
		initBottomBar();
		initActionButtons();
	}

	private void initFrameView() {
		mFrameView = new FrameView(getContext());
		try{
			int count=0;
			// wait for the edit bitmap to become available
			while(engine.getEditBitmap()==null && count<FRAME_VIEW_IMAGE_LOAD_TIME_LIMIT){
				count++;
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(engine==null ||engine.getEditBitmap()==null ||
					(engine.getEditBitmap()!=null && engine.getEditBitmap().getBitmap()==null))
				handler.sendEmptyMessage(12294);
		}catch (Exception e){
		}

		// Without a bitmap, message 12294 goes to the handler and the frame view is never added to
		// the layout.
		if(engine==null || engine.getEditBitmap()==null || engine.getEditBitmap().getBitmap()==null) {
			if(handler!=null)
				handler.sendEmptyMessage(12294);
			return;
		}
		mFrameView.asFrameSurface().setImage(engine.getEditBitmap().getBitmap());
		// Starts with an empty frame; startEnterAnimation later switches to the first blur frame.
		mFrameView.setFrame(FrameFactory.createEmptyFrame(getContext()));
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		// Fills the space between the top and bottom panels. Index 0 puts it under the other
		// children.
		params.addRule(android.widget.RelativeLayout.ABOVE,
				R.id.editor_panel_bottom);
		params.addRule(android.widget.RelativeLayout.BELOW,
				R.id.editor_panel_top);
		addView(mFrameView, 0, params);
	}

	@Override
	protected void confirmEdit() {
		// onSave runs before the frame view is rendered.
		onSave();
		int iw = mFrameView.asFrameSurface().getImageWidth();
		int ih = mFrameView.asFrameSurface().getImageHeight();
		// output is a square with the larger image side
		if(iw > ih) {
			ih = iw;
		} else {
			iw = ih;
		}
		// Both sides are now equal, so the argument order does not matter. For example, an 800×600
		// image gives an 800×800 bitmap.
		Bitmap temp = Bitmap.createBitmap(ih, iw, Bitmap.Config.ARGB_8888);
		mFrameView.save(temp);
		// The makeup engine is reset before the framed bitmap is loaded, and that bitmap becomes
		// the new history entry.
		engine.resetMakeupEngine();
		engine.loadImage(temp);
		EditorHistory.getInstance().addHistory(engine.getEditBitmap().getBitmap());
		Message msg = Message.obtain(handler, 12291, 0, -1);
		handler.sendMessage(msg);
		try{
			HashMap<String, String> tmpparammap = new HashMap<String, String>();
			tmpparammap.put("isScaling","" + FrameState.isCrop);
			tmpparammap.put("rotateDegree", "" + FrameState.rotate);
			tmpparammap.put("isXTurn", "" + FrameState.isXTurn);
			tmpparammap.put("isYTurn", "" + FrameState.isYTurn);
			// The blur frame name is reported only when the crop mode is off.
			if(!FrameState.isCrop && FrameState.blurNameString!=null){
				tmpparammap.put("blurFrameName", "" + FrameState.blurNameString);
			}
			StatApi.onEvent(getContext(), "advance_editor_frame_confirm",tmpparammap);
            if(engine.mSaveFrameName.equals("null"))
                engine.mSaveFrameName = "blur";
		}catch (Exception e){};
	}

	protected void initBottomBar() {
		mBottomCrop = (MainItem) panelBottom
				.findViewById(R.id.iv_editor_frame_bottom_crop);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBottomCrop.setBackgroundResource(R.drawable.ripple_round_bg);
		}
		mBottomColor = (MainItem) panelBottom
				.findViewById(R.id.iv_editor_frame_bottom_color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBottomColor.setBackgroundResource(R.drawable.ripple_round_bg);
		}
		mBottomBlur = (MainItem) panelBottom
				.findViewById(R.id.iv_editor_frame_bottom_blur);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBottomBlur.setBackgroundResource(R.drawable.ripple_round_bg);
		}

		pushInAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_in);
		pushOutAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_out);
		// The list panel sits just above the bottom panel. It starts GONE and is shown on the
		// first tab tap.
		mBottomList = new RelativeLayout(context);
		inflate(context, R.layout.editor_panel_frame_list, mBottomList);
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(android.widget.RelativeLayout.ABOVE,
				R.id.editor_panel_bottom);
		mBottomList.setVisibility(View.GONE);
		addView(mBottomList, 0, params);

		mResumeImage = (ImageView) mBottomList
				.findViewById(R.id.frame_resume_btn);
		// Press-and-hold comparison: while pressed, the unframed display view replaces the frame
		// view, and releasing restores it.
		mResumeImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // press
					mResumeImage.setImageResource(R.drawable.but_original_pressed);
					mFrameView.setVisibility(View.GONE);
					mDispView.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					mResumeImage.setImageResource(R.drawable.but_original_normal);
					mFrameView.setVisibility(View.VISIBLE);
					mDispView.setVisibility(View.GONE);
					break;
				}
				// Consuming ACTION_DOWN is what makes ACTION_UP reach this listener.
				return true;
			}
		});

		// A touch elsewhere on the screen closes an open list. It consumes that touch only when a
		// list was actually open.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return hideBottomList();
			}
		});
		// Each tab clears the other tabs' selection before selecting itself.
		mBottomCrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelectedState();
				mBottomCrop.setSelected(true);
				showBottomList(FrameListFactory.TYPE_CROP);
			}
		});
		mBottomColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelectedState();
				mBottomColor.setSelected(true);
				showBottomList(FrameListFactory.TYPE_COLOR);
			}
		});
		mBottomBlur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelectedState();
				mBottomBlur.setSelected(true);
				showBottomList(FrameListFactory.TYPE_BLUR);
			}
		});
	}

	private void clearSelectedState() {
		mBottomCrop.setSelected(false);
		mBottomColor.setSelected(false);
		mBottomBlur.setSelected(false);
	}

	private void showBottomList(int type) {
		// Tapping the open tab again closes the list. hideBottomList clears every selection, so
		// that tab ends up unselected even though its click handler has just selected it.
		if (mCurrentBottomListType == type) {
			hideBottomList();
		} else {
			if (mBottomList != null) {
				mBottomList.setVisibility(View.VISIBLE);
				LinearLayout frlist = (LinearLayout) mBottomList
						.findViewById(R.id.ll_editor_frame_bottom_list_container);
				// The container is emptied so only the list for the new type is shown.
				frlist.removeAllViews();
				View listView = frameListFactory.createFramesView(getContext(), type,
						mOnFrameChooseListener,mFrameView);
				// The factory may return a view that is still attached to an earlier parent.
				// Android's addView throws if the child already has a parent, so the view is
				// detached first.
				if (listView != null && listView.getParent() != null) {
					LinearLayout buf = (LinearLayout) listView.getParent();
					buf.removeAllViews();
				}
				frlist.addView(listView);
				// The list is raised first and panelBottom after it, so the bottom bar stays drawn
				// above the list.
				bringChildToFront(mBottomList);
				bringChildToFront(panelBottom);
				mCurrentBottomListType = type;
				mBottomList.findViewById(R.id.ll_editor_frame_bottom_list_container)
						.setVisibility(View.VISIBLE);
				mBottomList.findViewById(R.id.ll_editor_frame_bottom_list_container)
						.startAnimation(pushInAnimation);
			}
		}
	}

	private boolean hideBottomList() {
		// The list counts as open when its container is VISIBLE. Hiding sets it INVISIBLE, not
		// GONE. The return value tells the touch and back handlers whether anything was closed.
		if (mBottomList != null && mBottomList.findViewById(R.id.ll_editor_frame_bottom_list_container).getVisibility() == View.VISIBLE) {
			mCurrentBottomListType = -1;
			clearSelectedState();
			mBottomList.findViewById(R.id.ll_editor_frame_bottom_list_container)
					.setVisibility(View.INVISIBLE);
			mBottomList.findViewById(R.id.ll_editor_frame_bottom_list_container)
					.startAnimation(pushOutAnimation);
			return true;
		}
		return false;
	}

	@Override
	public void startEnterAnimation() {
		// Posted to the handler. The top panel slides down from minus its height and the bottom
		// panel up from plus its height, each over 300 ms.
		handler.post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.editor_button_ba).setVisibility(View.GONE);
				findViewById(R.id.face_point_image).setVisibility(View.GONE);
				mDispView.setVisibility(View.GONE);
				Animation translateAnimation = new TranslateAnimation(0, 0,
						-panelTop.getHeight(), 0);
				translateAnimation.setDuration(300);
				panelTop.startAnimation(translateAnimation);

				translateAnimation = new TranslateAnimation(0, 0,
						panelBottom.getHeight(), 0);
				translateAnimation.setDuration(300);
				panelBottom.startAnimation(translateAnimation);
				// The listener is attached after startAnimation on the same object and still
				// receives the end callback.
				translateAnimation
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										panelTop.setVisibility(View.VISIBLE);
										panelBottom.setVisibility(View.VISIBLE);
										// When the panels finish entering, the first blur frame is
										// applied and the blur tab is clicked, so the blur list
										// opens by default.
										mFrameView.setFrame(FrameFactory.createBlurFrameList(getContext()).get(0));
										mDispView.setVisibility(View.GONE);
										mFrameView.setVisibility(View.VISIBLE);
                                        mBottomBlur.callOnClick(); // default
									}
								});
							}
						});
			}
		});
	}

	@Override
	public void startLeaveAnimation(Animation.AnimationListener animationListener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.editor_button_ba).setVisibility(View.GONE);
				findViewById(R.id.face_point_image).setVisibility(View.GONE);
				mFrameView.setVisibility(View.GONE);
				mDispView.setVisibility(View.VISIBLE);

				mBottomList
						.findViewById(R.id.editor_frame_bottom_list_line).setVisibility(View.GONE);

				// Mirrors the enter animation, sliding both panels out over 300 ms.
				Animation translateAnimation = new TranslateAnimation(0, 0, 0,
						-panelTop.getHeight());
				translateAnimation.setDuration(300);
				panelTop.startAnimation(translateAnimation);

				translateAnimation = new TranslateAnimation(0, 0, 0,
						panelBottom.getHeight());
				translateAnimation.setDuration(300);
				// This end listener hides the list container once the shared slide-out finishes.
				translateAnimation
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								mBottomList
										.findViewById(
												R.id.ll_editor_frame_bottom_list_container)
										.setVisibility(View.GONE);
							}
						});

				// One animation object is shared by the list container, when visible, and
				// panelBottom, so both slide out together.
				if (mBottomList.findViewById(R.id.ll_editor_frame_bottom_list_container)
						.getVisibility() == View.VISIBLE)
					mBottomList.findViewById(R.id.ll_editor_frame_bottom_list_container)
							.startAnimation(translateAnimation);

				panelBottom.startAnimation(translateAnimation);

				mDispView.moveDisplayToIdentify();

				// When the caller passes a listener, it replaces the container-hiding listener set
				// above, and the caller is notified at the end instead.
				if (animationListener != null)
					translateAnimation.setAnimationListener(animationListener);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwards the lifecycle to the frame view so it can pause and resume with the screen.
		if(mFrameView != null)
			mFrameView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mFrameView != null)
			mFrameView.onResume();
	}
	
	@Override
	public boolean onBackPressed() {
		// Back first closes an open frame list, and only otherwise falls through to the base
		// behavior.
		if (hideBottomList())
			return true;
		return super.onBackPressed();
	}
}
