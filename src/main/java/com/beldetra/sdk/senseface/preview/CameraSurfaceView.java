/*
 * Opens the camera when its surface appears, shows the preview on that surface, and releases the
 * camera when the surface goes away. takePicture works only between those two events and does
 * nothing otherwise. The heart-rate view also opens its camera through openFrontCamera.
 */
package com.beldetra.sdk.senseface.preview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.beldetra.sdk.util.SDKConstant;

import java.io.IOException;

/**
 * 前置摄像头预览，拍照。
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * 打开前置摄像头，没有时打开第一个
	 */
	public static Camera openFrontCamera() {
		int id = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Every camera is checked, so with several front cameras the last one wins; with none, id
		// stays 0.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == SDKConstant.CAMERA_FACING_FRONT)
				id = i;
		}
		return Camera.open(id);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = openFrontCamera();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("CameraSurfaceView", "preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// mCamera is cleared so that a later takePicture is ignored instead of reaching a released
		// camera.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		if (mCamera != null)
			mCamera.takePicture(shutter, raw, jpeg);
	}
}
