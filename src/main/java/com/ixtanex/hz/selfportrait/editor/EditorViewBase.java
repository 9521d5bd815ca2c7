/*
 * A base layout for one photo-editing screen: it inflates the shared editor frame (top and bottom
 * panels, overlay, display view, strength seek bar, save tip) and connects it to an EditEngine.
 * Subclasses hook in through onSave, onCancelEdit, onEnterAnimationDone and initActionButtons.
 * Results reach the host only as Handler messages (4097, 12291, 12294), so setHandler must be
 * called before any animation, button tap or back press. confirmEdit bakes the engine's output
 * back into it and records history, while onBackPressed resets the engine; holding the compare
 * button shows the original image.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.faceeditor.AppConfig;
import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEvent_2_18;
import com.melnetor.stat.StatApi;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;
import com.cydelor.shop.model.ShopResourceInfoEvent;

public class EditorViewBase extends RelativeLayout {

    public static final int DEPLAY_TIME = 500;

    public FacePointDisplayView mDispView = null;
    protected FrameLayout panelTop = null;
    protected FrameLayout panelBottom = null;
    protected RelativeLayout panelOverlay = null;
    public  ImageView mFacePointImage ;
    private RelativeLayout mSaveTips;
    private Uri mUri;

    /**
     * Null when the view is built through the attribute constructor; the methods here that call
     * the engine check for null first.
     */
    protected EditEngine engine = null;
    protected AppConfig appConfig = null;
    protected Context context;

    protected Handler handler = null;
    protected View compareButton = null;
    protected View compareLabel = null;

    protected boolean compareActive = false;

    /**
     * Consumes clicks on the top and bottom panels so that taps there do not fall through to the
     * views underneath.
     */
    private OnClickListener mEmptyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // ignore
        }
    };

    /**
     * Attached to the overlay fade in startEnterAnimation; when that fade ends, both panels are
     * forced visible.
     */
    private Animation.AnimationListener mEnterAnimationListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            if(panelTop != null)
                panelTop.setVisibility(View.VISIBLE);
            if(panelBottom != null)
                panelBottom.setVisibility(View.VISIBLE);

            return;
        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationStart(Animation animation) {

        }
    };

    /**
     * The engine must be assigned before initControls, because initControls hands it to the
     * display view.
     */
    public EditorViewBase(Context context, EditEngine engine)
    {
        super(context);
        this.engine = engine;
        this.context = context;
        initControls();
    }
	
	/**
	 * Constructor used for inflation: the engine stays null, so the display view receives no
	 * engine here.
	 */
	public EditorViewBase(Context context, AttributeSet attrs) {
		super(context, attrs) ;
		this.context = context;
		initControls();
	}
	
	public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Posted to the handler so the panel heights are measured by the time it runs. Each panel
     * slides in from beyond its own edge, and the display is shifted by top height minus bottom
     * height; for example, a 120 px top and a 200 px bottom move it by -80.
     */
    public void startEnterAnimation() {
        handler.post(new Runnable() {
            public void run() {
                Animation anim = new TranslateAnimation(0, 0, -panelTop.getHeight(), 0);
                anim.setDuration(300);
                panelTop.startAnimation(anim);

                anim = new TranslateAnimation(0, 0, panelBottom.getHeight(), 0);
                anim.setDuration(300);
                panelBottom.startAnimation(anim);

                mDispView.moveDisplay(0, panelTop.getHeight() - panelBottom.getHeight());

                anim = new AlphaAnimation(0, 1f);
                anim.setDuration(300);
                panelOverlay.startAnimation(anim);

                // The listener is placed on the overlay fade, the last of the three animations
                // started here.
                if (mEnterAnimationListener != null){
                    anim.setAnimationListener(mEnterAnimationListener);
                }

                // Checked on every entry, so the delayed hook runs only while the stored flag is
                // true; clearing the key afterwards stops later entries from calling it.
                if(appConfig.getStartScrollAnimationVaule()){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onEnterAnimationDone();

                            appConfig.setPreferenceBooleanValue("scroll_animation_value_220_", false);
                        }
                    }, 1000);

                }

            }
        });
    }

    // Called a second after the enter animation while the scroll animation preference is still set.
	protected void onEnterAnimationDone(){ }
	
	public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }
    /**
     * Created on first use and reused afterwards. Its end listener hides the percent label once
     * the label has slid out.
     */
    Animation percentPushOutAnim;
	public void startPercentPushOnAnim(){
        if(percentPushOutAnim == null){
            percentPushOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_out);
            percentPushOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPercentTxt.setVisibility(View.GONE);
                }
            });
        }
        mPercentTxt.startAnimation(percentPushOutAnim);
    }

    /**
     * Mirrors the enter animation: the panels slide out past their edges and the display returns
     * to its identity position. The caller's listener is told when the overlay fade ends.
     */
    public void startLeaveAnimation(final Animation.AnimationListener animlistener) {
        handler.post(new Runnable() {
            public void run() {
                Animation anim = new TranslateAnimation(0, 0, 0, -panelTop.getHeight());
                anim.setDuration(300);
                panelTop.startAnimation(anim);

                anim = new TranslateAnimation(0, 0, 0, panelBottom.getHeight());
                anim.setDuration(300);
                panelBottom.startAnimation(anim);

                mDispView.moveDisplayToIdentify();

                anim = new AlphaAnimation(1f, 0);
                anim.setDuration(300);
                panelOverlay.startAnimation(anim);

                if (animlistener != null)
                    anim.setAnimationListener(animlistener);
            }
        });
    }
    public RelativeLayout mFilterSeekLayout;
    public SeekBar mStrengthBar;
	public TextView mPercentTxt;

	public void setTitle(int id) {

	}

	/**
	 * Layer types exist only from Honeycomb onward, so older devices keep their default rendering.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void enableHWAccelerated(boolean b){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			if(b){
				setLayerType(View.LAYER_TYPE_HARDWARE, null) ;
			}else{
				setLayerType(View.LAYER_TYPE_SOFTWARE, null) ;
			}
		}
	}
	
	/**
	 * Order matters: the layout must be inflated before any findViewById call. appConfig is
	 * fetched here, before the click and touch listeners that use it can fire.
	 */
	private void initControls() {
		inflate(getContext(), R.layout.editor_view_base, this) ;
		setBackgroundColor(Color.parseColor("#f5f5f5")) ;

		initSaveTips();
		
		mFacePointImage = (ImageView) findViewById(R.id.face_point_image);
		
		mFacePointImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a URI there is no image to pass on, so the tap does nothing.
                if (mUri != null) {
                    Intent newIntent = new Intent();
                    newIntent.setClass(appConfig.appContext, FacePointActivity.class);
                    newIntent.setData(mUri);
                    // 4097: open the face point activity
                    Message message = Message.obtain(handler,
                            4097, 1, 0, newIntent);
                    handler.sendMessage(message);
                }
            }
        });
		
		mDispView = (FacePointDisplayView) findViewById(R.id.editor_display_view);
		mDispView.setEngine(engine);

		panelTop = (FrameLayout) findViewById(R.id.editor_panel_top);
        panelTop.setOnClickListener(mEmptyListener);
        panelBottom = (FrameLayout) findViewById(R.id.editor_panel_bottom);
        panelBottom.setOnClickListener(mEmptyListener);
        panelOverlay = (RelativeLayout) findViewById(R.id.editor_panel_overlay);
        mFilterSeekLayout = (RelativeLayout)findViewById(R.id.editor_filter_seek_rl);
        mStrengthBar = (SeekBar)findViewById(R.id.editor_filter_seek);
		mPercentTxt = (TextView) findViewById(R.id.editor_bar_txt);
		mPercentTxt.setShadowLayer(3, 0, 1, Color.parseColor("#4D000000"));
		
		appConfig = AppConfig.getInstance();
		
		compareButton = findViewById(R.id.editor_button_ba) ;
		compareLabel = findViewById(R.id.editor_label_ba) ;
		// Holding the button shows the original image, and a release or a cancelled gesture
		// restores the edited one. Returning true keeps the rest of the gesture coming to this
		// listener.
		compareButton.setOnTouchListener(new View.OnTouchListener() {
			private long downTime = 0;
			private boolean lastState = false;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					StatApi.onEvent(appConfig.appContext, "btnDuiBi");
					setOriginal(true);
					downTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setOriginal(false);
					lastState = false;
					OnEvent_2_18.onEventMainAct(getContext(), "edit_compare_click");
					break;
				}
				return true;
			}
		});
	}

    protected Animation saveTipsInAnim = null;
    protected Animation saveTipsOutAnim = null;
    private Runnable mHideSaveTipsRunnable;

    /**
     * Loads both tip animations once and keeps a single reusable hide runnable, so showSaveTips
     * can cancel a pending hide before posting a new one.
     */
    private void initSaveTips() {

        mSaveTips = (RelativeLayout) findViewById(R.id.rl_save_tips);
        saveTipsInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_in);
        saveTipsOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);

        mHideSaveTipsRunnable = new Runnable() {
            @Override
            public void run() {
                hideSaveTips();
            }
        };
    }

    private void hideSaveTips() {
        if (mSaveTips.getVisibility() == View.VISIBLE) {
            mSaveTips.setVisibility(View.GONE);
            mSaveTips.startAnimation(saveTipsOutAnim);
        }
    }

    /**
     * Ignored while the tip is already visible, so a second save within the display window neither
     * changes the text nor extends the 2-second timeout.
     */
    public void showSaveTips(boolean isSuccess) {
        if (mSaveTips.getVisibility() != View.VISIBLE) {
            mSaveTips.setVisibility(View.VISIBLE);
            mSaveTips.startAnimation(saveTipsInAnim);

            TextView tv = (TextView) mSaveTips.findViewById(R.id.tv_save_tips);
            tv.setText(isSuccess? R.string.edit_save_succeed : R.string.file_save_failed);

            // Without a handler the tip is shown but never hidden automatically.
            if (handler != null) {
                handler.removeCallbacks(mHideSaveTipsRunnable);
                handler.postDelayed(mHideSaveTipsRunnable, 2000);
            }
        }
    }

	/**
	 * Subclasses call this to hide the face-point shortcut and wire up cancel and confirm. Ripple
	 * backgrounds are applied only on Lollipop and later.
	 */
	protected void initActionButtons() {
        mFacePointImage.setVisibility(View.GONE);
        
		View cancelButton = findViewById(R.id.editor_button_cancel) ;
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    // 12294: hide the editor fragment
			    handler.sendEmptyMessage(12294);
                // The hide message is sent before the subclass cancel hook runs.
                onCancelEdit();
			}
		}) ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelButton.setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
		
		View confirmButton = findViewById(R.id.editor_button_confirm) ;
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmEdit();
			}
		}) ;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			confirmButton.setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
	}

	/**
	 * Applies the edit to the engine's image, records it in the history when modified
	 * and notifies the handler to quit.
	 */
	protected void confirmEdit() {
		onSave() ;
		
		// Read after onSave so that subclass changes count, and captured before loadImage replaces
		// the engine's image.
		final boolean needUpdateHistory = isModified() ;
		// Without an engine nothing is reloaded, recorded or sent.
		if (engine != null){
			// Bakes the current rendering into the engine as its new base image.
			engine.loadImage(engine.saveToBitmap());
			
			if(needUpdateHistory){
				EditorHistory.getInstance().addHistory(engine.getEditBitmap().getBitmap());
			}
			
			// 12291: quit the editor view
			Message message = Message.obtain(handler, 12291, 0, -1) ;
	        // arg2 is -1 here and 0 in onBackPressed, which is the only difference between the two
	        // quit messages.
	        handler.sendMessage(message); 
		}
	}
	
	protected void onCancelEdit(){}
	
	/**
	 * Pressing shows the original with stamp controls and the overlay hidden. Releasing restores
	 * the overlay but leaves the stamp controls as they are.
	 */
	protected void setOriginal(boolean value) {
		if (engine != null){
			if (value) {
				engine.showStampCtrl(false);
				compareButton.setBackgroundResource(R.drawable.but_original_pressed);
				compareLabel.setVisibility(View.VISIBLE) ;
				panelOverlay.setVisibility(View.INVISIBLE);
			} else {
				compareButton.setBackgroundResource(R.drawable.but_original_normal);
				compareLabel.setVisibility(View.GONE) ;
				panelOverlay.setVisibility(View.VISIBLE);
			}
		
			engine.showOriginal(value);
			
			// Redraws so that the display picks up the switch between original and edited.
			mDispView.invalidate();
		}
	}
	
	/**
	 * Returns false without an engine, so a view built from XML never reports changes.
	 */
	public boolean isModified(){
		if(engine == null){
			return false ;
		}
		
		return engine.isModified() ;
	}

	public void onPause() {
		mDispView.onPause();
	}

	public void onResume() {
		mDispView.onResume();
	}
	
	public void onSave() {
		
	}
	
	/**
	 * Returned from onBackPressed whenever the display view does not consume the press itself.
	 */
	private boolean isVisible = true;
	public void setBackVisible(boolean visible) {
		isVisible = visible;
    }
	
	/**
	 * The display view gets the first chance to handle the press. Otherwise any edits are
	 * discarded with reset, a quit message with arg2 0 is sent, and the result is isVisible as set
	 * by setBackVisible.
	 */
	public boolean onBackPressed() {
        if (mDispView.onBackPressed()) {
            return true;
        } else {
        	if(engine != null){
        		engine.reset();
        	}
	        	Message message = Message.obtain(handler, 12291, 0, 0) ;
	            handler.sendMessage(message); 
            return isVisible;
        }
    }
	
	/**
	 * Empty hook for subclasses that react to shop resource events.
	 */
	public void onShopResourceInfoEventAttached(ShopResourceInfoEvent event) {
	}
}
