/*
 * Builds a layout that stacks a camera preview and a mask inside a FrameView set up from the
 * parameter map, then adds an image button. show does nothing.
 */
package com.beldetra.sdk.senseface;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.beldetra.sdk.heartrate.FrameView;
import com.beldetra.sdk.senseface.preview.CameraSurfaceView;

import java.util.Map;

public class PictureView extends RelativeLayout{
	MaskView mview;
	CameraSurfaceView cmview;
	ImageButton imagebtn;
	public PictureView(Context context,Map param){
		super(context);
		int imageuri = 0;
		int borderuri = 0;
		
		FrameView fview = new FrameView(context,param,null);
		cmview = new CameraSurfaceView(context,null);
		MaskView mview = new MaskView(context,null);
		fview.addView(cmview);
		fview.addView(mview);
		imagebtn = new ImageButton(context);
		addView(fview);		
		// With no layout rules, both children sit at the top-left, and the button draws over the
		// frame.
		addView(imagebtn);
		
	}
	public void show(){
	}
}
