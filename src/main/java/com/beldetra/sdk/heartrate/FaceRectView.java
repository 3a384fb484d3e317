package com.beldetra.sdk.heartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import java.util.Map;

public class FaceRectView extends ImageView{
	private int screen_w, screen_h;
	SurfaceHolder sholder;
	/**
	 * If param has "width", it must also have "height", both as decimal strings. Otherwise the
	 * screen size in pixels is used.
	 */
	public FaceRectView(Context context,   Map param) {
		super(context);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.5f);
		paint.setAlpha(100);
		
		// 初始化数据
        int a;
        int b;
        if (param.containsKey("width")) {
    		a =  Integer.parseInt((String) param.get("width"));

    		b = Integer.parseInt((String) param.get("height"));

        } else {
        	a = this.getResources().getDisplayMetrics().widthPixels;
        	b = this.getResources().getDisplayMetrics().heightPixels;
        }
        // The guide frame spans the middle three fifths of each axis, e.g. 1080x1920 gives x
        // 216..864 and y 384..1536.
        left1 = a /5;
        left2 = a *4/5;
        right1 = b/5;
        right2 = b * 4 / 5;
	    ANDROID_VERION = Integer.valueOf(Build.VERSION.SDK_INT);
	    screen_h = b;
	    screen_w = a;
		
	}

	
	private int ANDROID_VERION = 0;

	Paint paint = new Paint();
	private int left1;
	private int right1;
	private int left2;
	private int right2;


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing uses this local paint with stroke width 10, not the field configured in the
		// constructor.
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAlpha(100);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		Rect rect = new Rect(left1,right1, left2, right2);
		//绘制上下间隔线
		Rect rect1 = new Rect((int)(left1*1.2),(int)(right1*1.3), (int)(left2*0.95), right1*2);
		Rect rect2 = new Rect(left1*2,(int)(right1*3+left1*0.2),left2/4*3, (int)(right2-left1*0.2));

		canvas.drawRect(rect, paint);
		canvas.drawRect(rect1, paint);
		canvas.drawRect(rect2, paint);
		super.onDraw(canvas);
	}

}
