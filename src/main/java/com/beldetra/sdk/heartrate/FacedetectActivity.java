/*
 * Builds in code a full-screen activity that stacks the camera frame view, a looping loading
 * animation with a label and a countdown label. On creation it reads the type and a serialized
 * settings map from the intent and registers the platform, user and password from that map. It
 * also publishes itself through the static detect field. A Timer created in onStart posts one
 * message a second to mHandler, which counts down from 30 and swaps the loading row for the
 * countdown on the first tick. pauseCountDown and restartCountDown stop and resume that timer.
 */
package com.beldetra.sdk.heartrate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetra.sdk.util.DisplayUtil;
import com.beldetra.sdk.util.SDKAppInit;
import com.beldetra.sdk.util.SDKConstant;
import com.beldetra.sdk.util.SerializableMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FacedetectActivity extends Activity {

	private boolean mIsPause = false;
	/** 时间 毫秒 */
	private int mMilliseconds = 99;
	
	/** 计时 毫秒  */
	private int mTime = SDKConstant.RATETIME; 
	
	/**
	 * The count is decremented before display, so the first tick shows 29; once it goes negative
	 * the label stops updating.
	 */
	private int mCount = 30;
	
	public ImageView loadingView;

	private AnimationDrawable animationDrawable;

	/**
	 * 倒计时控件
	 */
	private TextView countDownTV;
	

	private LinearLayout loadingLayout;
	
	private Timer mTimer = null;
	
	private String rc_type = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getView());
	}

	/**
	 * 每秒刷新倒计时显示
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The handler was made with no looper argument, so it binds to the thread that builds the
		// activity, and handleMessage runs there where views may be touched, which the Timer
		// thread cannot do.
		public void handleMessage(Message msg) {
			
				super.handleMessage(msg);
				mCount -= 1;
				if(mCount >= 0) {
					
					if(countDownTV.getVisibility() == View.INVISIBLE) {
						countDownTV.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}
					
					// Pads single digits; for example, 9 shows as 00:00:09 and 12 as 00:00:12.
					if(mCount>=10) {
						countDownTV.setText("00:00:" + mCount);
					} else {
						countDownTV.setText("00:00:0" + mCount);
					}
					
				}
		}
	};
	
	private View getView() {
		RelativeLayout mainLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		
		LinearLayout cameraLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			      LayoutParams.WRAP_CONTENT,
			      LayoutParams.WRAP_CONTENT);
		cameraLayout.setLayoutParams(layoutParams);
		cameraLayout.setOrientation(LinearLayout.VERTICAL);
		
		if (getIntent().getSerializableExtra("rc_type") != null) {
			rc_type = (String) getIntent().getSerializableExtra("rc_type");
		}
		
		Bundle bundle = getIntent().getExtras();
        // The intent must carry a SerializableMap under "map"; its platform, user and password
        // entries are cast to strings, and the whole map goes to FrameView.
        SerializableMap serializableMap = (SerializableMap) bundle.get("map");
        Map<String, Object> mhash = serializableMap.getMap();
        
        
        Faceresumetag = true;
        detect = this;
        SDKAppInit.registerforuid((String)mhash.get("platform"), (String)mhash.get("user"), (String)mhash.get("password"));
		FrameView fv = new FrameView(this, mhash, rc_type);
		cameraLayout.addView(fv);
		mainLayout.addView(cameraLayout);
		
		loadingLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, getResources().getDisplayMetrics().heightPixels/6);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		loadingLayout.setLayoutParams(mLayoutParams);
		loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView mloadingView = new ImageView(this);
		mloadingView.setLayoutParams(new LinearLayout.LayoutParams(
				DisplayUtil.dip2px(this, 20), LayoutParams.MATCH_PARENT
				));
		animationDrawable = new AnimationDrawable();
		List<Drawable> drawableList = getDrawables();
		for (Drawable drawable : drawableList) {
			// Each frame shows for 80 ms and the sequence repeats, so with all ten frames one loop
			// takes 800 ms.
			animationDrawable.addFrame(drawable, 80);
		}
		animationDrawable.setOneShot(false);
		
		mloadingView.setImageDrawable(animationDrawable);
		
		loadingLayout.addView(mloadingView);
		
		
		TextView mLoadingTV = new TextView(this);
		LinearLayout.LayoutParams mTvLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mTvLayoutParams.leftMargin = DisplayUtil.dip2px(this, 10);
		mLoadingTV.setLayoutParams(mTvLayoutParams);
		mLoadingTV.setGravity(Gravity.CENTER_VERTICAL);
		mLoadingTV.setTextColor(Color.parseColor("#ffff0000"));
		// Unit 0 makes the size raw pixels, taken from DisplayUtil.dip2px.
		mLoadingTV.setTextSize(0, DisplayUtil.dip2px(this, 16));
		if(DisplayUtil.isZh(this)) {
			mLoadingTV.setText("正在检测...");
		} else {
			mLoadingTV.setText("Testing...");
		}
		
		loadingLayout.addView(mLoadingTV);
		mainLayout.addView(loadingLayout);
		
		countDownTV = new TextView(this);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
			      LayoutParams.MATCH_PARENT,
			      getResources().getDisplayMetrics().heightPixels/5);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		countDownTV.setLayoutParams(layoutParams1);
		countDownTV.setTextSize(0, DisplayUtil.dip2px(this, 20));
		countDownTV.setTextColor(Color.parseColor("#ffff0000"));
		countDownTV.setGravity(Gravity.CENTER);
		countDownTV.setVisibility(View.INVISIBLE);

		mainLayout.addView(countDownTV);
		
		return mainLayout;
		
	}
	
	private List<Drawable> getDrawables() {
		List<Drawable> drawables = new ArrayList<Drawable>();
		try {
			AssetManager am = getAssets();//资源管理器
			
			// Loads icon_loading_1 to icon_loading_10 from assets; an IOException stops the loop,
			// and the frames read so far are still returned.
			for(int i = 1; i <= 10; i++) {
				InputStream is = am.open("icon_loading_" + i + ".png");
				drawables.add(new BitmapDrawable(getResources(), is));
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace(); 
		}
		return drawables;
	}
	

	public void startCountDown() {
		// Scheduling needs a live Timer, so nothing happens until onStart or restartCountDown has
		// made one; ticks start at once and repeat every 1000 ms.
		if (mTimer != null) {
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// A tick that fires after the pause flag is set is skipped rather than posted.
					if (!mIsPause) {
						mHandler.sendEmptyMessage(0x123);
					}
				}

			}, 0, 1000);
		}
	}
	

	public void pauseCountDown() 
	{
		
		mIsPause = true;
		if (mTimer != null) {
			// A cancelled Timer cannot be scheduled again, so it is dropped and a new one is made
			// on restart.
			mTimer.cancel();
			mTimer = null;
		}
	}
	

	public void restartCountDown() {
		if (mIsPause) {
			// onStart may already have made a Timer after the pause; it is used, not replaced.
			if (mTimer == null) {
				mTimer = new Timer();
			}
			mIsPause = false;
			startCountDown();
		}
	}
	
	static boolean Faceresumetag;
	@Override
	protected void onStart() {
		if (animationDrawable != null) {
			animationDrawable.start();
		}
		Faceresumetag =  true;
		// A fresh Timer is made on each start because onPause cancels and clears the previous one;
		// counting begins only when startCountDown is called.
		mTimer = new Timer();
		super.onStart();
	}
	@Override
	protected void onPause() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		
		// The flag is cleared when the user backs out and set again in onStart and getView.
		Faceresumetag = false;
		super.onBackPressed();
	}

	/**
	 * These are package-visible statics; getView stores the current activity in detect.
	 */
	static FacedetectActivity detect;
	static EmoRateListener recognizeListener;
	String  platform;
	String  user;
	String  name;

}
