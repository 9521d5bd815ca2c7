/*
 * Presents five one-key beautify strength buttons and applies the matching makeup style to the
 * edited bitmap. A click maps the button to a level from 0 to 4, and doMakeupAsync swaps the
 * button icons and checks a disk cache for that level. On a cache hit the bitmap is applied at
 * once; on a miss the work goes to the handler as message 4101 and runs doMakeup, which renders
 * the style and posts its UI updates back through the handler. The mIsWorking flag blocks new
 * requests until a run finishes, and confirmEdit hands the last chosen level to the engine.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEvent_2_18;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.StyleInfo;
import com.ixtanex.hz.selfportrait.util.BitmapDiskCache;

import java.util.HashMap;

public class EditorViewOneKeyBeautify extends EditorViewBase implements View.OnClickListener {

	private static final String TAG = EditorViewOneKeyBeautify.class.getSimpleName();
	private Activity mActivity;
	/**
	 * Indexed by level 0 to 4, in step with levelRes (the normal icon) and levelPressRes (the
	 * pressed icon).
	 */
	private ImageView[] levelView = new ImageView[5];
	private int[] levelRes = { R.drawable.onkey_level_1_select,R.drawable.onkey_level_2_select,R.drawable.onkey_level_3_select,R.drawable.onkey_level_4_select,R.drawable.onkey_level_5_select};
	private int[] levelPressRes = { R.drawable.beautify_level_1_pressed,R.drawable.beautify_level_2_pressed,R.drawable.beautify_level_3_pressed,R.drawable.beautify_level_4_pressed,R.drawable.beautify_level_5_pressed};
	/**
	 * -1 means no level is selected yet, so no icon needs restoring.
	 */
	private int mLastLevel = -1;
	private BitmapDiskCache mBmpCache = null;
	private boolean mIsModified = true;
	/**
	 * Set when a makeup run starts and cleared only when it finishes, so clicks during a run are
	 * dropped.
	 */
	private boolean mIsWorking = false;
	/**
	 * Starts as "2" to match the default level applied in initControls.
	 */
	private String mSaveOneKeyName = "2";
	
	
	public EditorViewOneKeyBeautify(Activity activity, Handler handler,
			EditEngine engine) {
		super(activity, engine);
		setHandler(handler);
		initControls();
	}

	public EditorViewOneKeyBeautify(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initControls() {
		// The layout goes into the base class's bottom panel, so the level buttons must be looked
		// up after this call.
		inflate(getContext(), R.layout.editor_one_key_beautify, panelBottom);
		if(CommonUtil.isRtlLayout()){
			this.findViewById(R.id.level_item_ll).setLayoutDirection(LAYOUT_DIRECTION_RTL);
		}
		initActionButtons();
		
		levelView[0] = (ImageView) this.findViewById(R.id.editor_onekey_level_1);
		levelView[0].setOnClickListener(this);
		levelView[1] = (ImageView) this.findViewById(R.id.editor_onekey_level_2);
		levelView[1].setOnClickListener(this);
		levelView[2] = (ImageView) this.findViewById(R.id.editor_onekey_level_3);
		levelView[2].setOnClickListener(this);
		levelView[3] = (ImageView) this.findViewById(R.id.editor_onekey_level_4);
		levelView[3].setOnClickListener(this);
		levelView[4] = (ImageView) this.findViewById(R.id.editor_onekey_level_5);
		levelView[4].setOnClickListener(this);
		
		mBmpCache = new BitmapDiskCache(this.appConfig.appContext,EditorViewOneKeyBeautify.class.getSimpleName());
		// Cached bitmaps are cleared so each editor session starts from an empty cache.
		mBmpCache.clear();
		// Applies the middle level, index 2, which is style 3, as the default.
		this.doMakeupAsync(2);
	}
	
	@Override
	public void onClick(View v) {
		int level=-1;
		if(v.getId() == R.id.editor_onekey_level_1){
			level = 0;
		}
		else if(v.getId() == R.id.editor_onekey_level_2){
			level = 1;
		}
		else if(v.getId() == R.id.editor_onekey_level_3){
			level = 2;
		}
		else if(v.getId() == R.id.editor_onekey_level_4){
			level = 3;
		}
		else if(v.getId() == R.id.editor_onekey_level_5){
			level = 4;
		}
		if(level >-1){
			// Clicking the level that is already active does no new work.
			if(level !=mLastLevel){				
				doMakeupAsync(level);
			
			}
			
			mIsModified = true;
		}
		
	}
	
	
	public void doMakeupAsync(final int level){
		if(mIsWorking){
			return;
		}
		mIsWorking = true;
		if(mLastLevel!=level){
			if(mLastLevel!=-1){
				// Resets the previous button to its normal icon before the new one is shown as
				// pressed.
				levelView[mLastLevel].setImageResource(levelRes[mLastLevel]);
			}
			levelView[level].setImageResource(levelPressRes[level]);
			mLastLevel = level;
			Bitmap bmp = mBmpCache.get(level);
			if(bmp==null){
				// On a cache miss the render is queued as message 4101, so mIsWorking stays true
				// until doMakeup's posted Runnable clears it.
				Message.obtain(handler, 4101, new Runnable(){

					@Override
					public void run() {
						doMakeup(level,false);							
					}					
				}).sendToTarget();
								
			}
			else{
				engine.apply(bmp);
				// The cached copy is recycled after engine.apply, so each cache read gives a
				// bitmap that is used once.
				bmp.recycle();
				mDispView.invalidate();
				mIsWorking = false;
			}
			
		}
	}

	/**
	 * 
	 * @param level min 0,max 4
	 */
	public void doMakeup(int level,boolean second){
		mIsWorking = true;
		int style = -1;
		// level 0..4 maps to makeup style 1..5
		switch(level){
		case 0:style = 1;break;
		case 1:style = 2;break;
		case 2:style = 3;break;
		case 3:style = 4;break;
		case 4:style = 5;break;
		
		}
		Bitmap bmp = engine.getEditBitmap().getBitmap();
		StyleInfo info = new StyleInfo(style,second);
		engine.getMaekupEngine().setStyle(info);
		// The effect is drawn into the edit bitmap itself, then that same bitmap is applied.
		engine.getMaekupEngine().makeEffect(bmp);
		engine.apply(bmp);	
		if(!bmp.isRecycled()){
			// Uses postInvalidate because this method runs from a handler message rather than
			// directly in a click.
			mDispView.postInvalidate();
			handler.post(new Runnable(){
	
				@Override
				public void run() {
					levelView[level].setImageResource(levelPressRes[level]);
					
					HashMap<String,String> map = new HashMap<String,String>();					
					// The saved name is the level index, not the style, so the fourth button logs
					// "3".
					mSaveOneKeyName = level+"";
					map.put("BeautyStrength", mSaveOneKeyName);
					OnEvent_2_18.onEvent(getContext(), "edit_Makeup_click",map);
					mIsWorking =false;
				}
				
			});
			mLastLevel = level;
		}
	}
	
	@Override
	public boolean isModified(){
		return mIsModified;
	}
	
	@Override
	protected void confirmEdit() {
		super.confirmEdit();
		engine.mSaveOneKeyBeautify=mSaveOneKeyName;
		
	}
	
	
	
}
