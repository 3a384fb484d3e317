/*
 * Draws a red outlined guide frame and two inner rectangles over the camera preview, sized from
 * the given width and height or else from the screen size.
 */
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
	public FaceRectView(Context context,   Map param) {
		super(context);
		// The paint field can be set up here although it is declared below, because field
		// initializers run before the constructor body.
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.5f);
		paint.setAlpha(100);
		
		// 初始化数据
        int width;
        int height;
        // Both keys are read as strings, so a map with "width" must also carry "height".
        if (param.containsKey("width")) {
    		width =  Integer.parseInt((String) param.get("width"));

    		height = Integer.parseInt((String) param.get("height"));

        } else {
        	width = this.getResources().getDisplayMetrics().widthPixels;
        	height = this.getResources().getDisplayMetrics().heightPixels;
        }
        // The frame spans the middle three fifths; for example, a width of 1000 gives left 200 and
        // right 800.
        frameLeft = width /5;
        frameRight = width *4/5;
        frameTop = height/5;
        frameBottom = height * 4 / 5;
	    ANDROID_VERSION = Build.VERSION.SDK_INT;
	    screen_h = height;
	    screen_w = width;
		
	}

	
	private int ANDROID_VERSION = 0;

	Paint paint = new Paint();
	private int frameLeft;
	private int frameTop;
	private int frameRight;
	private int frameBottom;


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAlpha(100);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		// With width 1000 and height 1500, rect is (200, 300, 800, 1200), rect1 is (240, 390, 760,
		// 600) and rect2 is (400, 940, 600, 1160).
		Rect rect = new Rect(frameLeft,frameTop, frameRight, frameBottom);
		//绘制上下间隔线
		Rect rect1 = new Rect((int)(frameLeft*1.2),(int)(frameTop*1.3), (int)(frameRight*0.95), frameTop*2);
		Rect rect2 = new Rect(frameLeft*2,(int)(frameTop*3+frameLeft*0.2),frameRight/4*3, (int)(frameBottom-frameLeft*0.2));

		canvas.drawRect(rect, paint);
		canvas.drawRect(rect1, paint);
		canvas.drawRect(rect2, paint);
		super.onDraw(canvas);
	}

}
