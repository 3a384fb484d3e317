/*
 * A frame layout that stacks the camera view under the face guide overlay, both built from the
 * same parameter map.
 */
package com.beldetra.sdk.heartrate;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

public class FrameView extends FrameLayout {
    CameraView cmview;
    FaceRectView fce;
    public  CameraView  getcmview() 
    {
        return  cmview;
    }
    public   FaceRectView   getface()
    {
        return fce;
    }
    public void show(){
    	
    }
    public FrameView(Context context,  Map param , String type) 
    {

        super(context);
        cmview=new CameraView(context,  param, type);
        fce=new FaceRectView(context, param);
        // When the map gives a width, the camera view gets that width and height in pixels;
        // otherwise it is added with the default layout size.
        if (param.containsKey("width")) {
    		int width =  Integer.parseInt((String) param.get("width"));

    		int height = Integer.parseInt((String) param.get("height"));
    		
    		addView(cmview, width, height);
        } else {
        	addView(cmview);
        }
        addView(fce);

    }

}
