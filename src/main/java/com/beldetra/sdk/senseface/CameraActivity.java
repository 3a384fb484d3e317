/*
 * Shows the photo screen for expression detection and, when the shutter button is pressed, takes a
 * JPEG through the preview view. The picture is written to a timestamped file in app storage. A
 * worker thread then uploads it as Base64 and posts the answer as message 140 to a main-looper
 * handler, with the file's path in the message data. The static detect field points at the most
 * recently created instance.
 */
package com.beldetra.sdk.senseface;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;

import com.beldetra.sdk.netaccess.NetTransfer;
import com.beldetra.sdk.util.SDKConstant;
import com.beldetra.sdk.util.SerializableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 表情检测界面：预览、遮罩和拍照按钮。拍下的照片保存到文件并发送到 SDKConstant.URL_FACE，
 * 结果以消息 140 交给 ExpressionDetect。
 */
public class CameraActivity extends Activity implements Camera.PictureCallback {

	static CameraActivity detect;

	private PictureView pictureView;

	private String faceType;

	private ExpressionDetect.MsgHandler handler = new ExpressionDetect.MsgHandler(
			Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		SerializableMap serializableMap = (SerializableMap) bundle.get("map");
		faceType = bundle.getString("faceType");
		detect = this;
		pictureView = new PictureView(this, serializableMap.getMap());
		setContentView(pictureView);
		try {
			pictureView.imagebtn.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(
					"icon_shutter.png")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		pictureView.imagebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity itself is passed as the JPEG callback, so onPictureTaken receives
				// the compressed bytes.
				pictureView.cmview.takePicture(null, null, CameraActivity.this);
			}
		});
		// The listener hears beginDetect only after the screen and its button are set up.
		ExpressionDetect.recognizeListener.beginDetect();
	}

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		final File picFile = new File(getFilesDir(), "face_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(picFile);
			fos.write(data);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The upload runs off the main thread from the bytes in memory, so it still goes ahead
		// when the file write failed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new NetTransfer().uploadFace(SDKConstant.URL_FACE,
						Base64.encodeToString(data, Base64.NO_WRAP), faceType);
				Message msg = handler.obtainMessage(140, result);
				Bundle b = new Bundle();
				b.putString("picFile", picFile.getPath());
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
