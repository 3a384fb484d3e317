/*
 * Builds a url-encoded form from name/value pairs, posts it, and returns the response body as text
 * whatever the status code. Each public method only names the action and its fields, and only
 * registMemberFromOtherPlat parses the answer. serverUrl redirects every request when
 * beldetra.server is set. Connection failures become a small JSON built by error rather than an
 * exception, so callers always get a string.
 */
package com.beldetra.sdk.netaccess;

import android.util.Log;

import com.beldetra.sdk.record.LyData;
import com.beldetra.sdk.util.SDKAppInit;
import com.beldetra.sdk.util.SDKConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器通信：表单 POST，返回服务器的 JSON。连接失败时返回 resultcode 为
 * SDKConstant.UnKownHostException 或 SDKConstant.NetException 的 JSON。
 * 设置了系统属性 beldetra.server（如 http://127.0.0.1:8080）时，以它替换每个地址的协议、主机和端口。
 */
public class NetTransfer {

	private static final String TAG = "NetTransfer";

	/**
	 * 第三方平台用户注册，返回 uid，失败返回 ""
	 */
	public String registMemberFromOtherPlat(String url, int aid, String user, String platform,
			String password) {
		String ret = post(url, "act", "register", "aid", String.valueOf(aid), "platform", platform,
				"user", user, "password", password);
		try {
			JSONObject json = new JSONObject(ret);
			// An answer that is not JSON, or that lacks resultcode or uid, lands in the catch, so
			// the caller gets "" both for a refusal and for a malformed reply.
			if (json.getString("resultcode").equals(SDKConstant.rescode)) {
				return json.getString("uid");
			}
		} catch (JSONException e) {
			Log.e(TAG, "register: " + e.getMessage());
		}
		return "";
	}

	/**
	 * 手写：压感与速度均值，逗号分隔
	 */
	public String detectUserHandWriting(String rc_type, String press, String speed) {
		return post(SDKConstant.DOMAIN, "act", "handwriting", "aid", String.valueOf(SDKAppInit.AID),
				"uid", SDKAppInit.uid, "rc_type", rc_type, "press", press, "speed", speed);
	}

	/**
	 * 语音特征
	 */
	public String uploadVoice(String url, int aid, LyData data, String rc_type) {
		return post(url, "act", "voice", "aid", String.valueOf(aid), "uid", SDKAppInit.uid,
				"rc_type", rc_type, "lyhz", join(data.lyhz), "lysp", join(data.lysp),
				"lypa", join(data.lypa), "lyst", join(data.lyst), "lyjz", join(data.lyjz),
				"lyxd", join(data.lyxd));
	}

	/**
	 * 重新分析录音，voicebuffer 为 .wav 的 Base64
	 */
	public String reuploadVoice(String url, String voicebuffer) {
		return post(url, "act", "revoice", "aid", String.valueOf(SDKAppInit.AID),
				"uid", SDKAppInit.uid, "voicebuffer", voicebuffer);
	}

	/**
	 * 心率：检测过程中的心率，逗号分隔
	 */
	public String uploadHeartRate(List<Double> rates, String rc_type) {
		return post(SDKConstant.DOMAIN, "act", "heartrate", "aid", String.valueOf(SDKAppInit.AID),
				"uid", SDKAppInit.uid, "rc_type", rc_type, "rates", join(rates));
	}

	/**
	 * 表情：JPEG 照片的 Base64
	 */
	public String uploadFace(String url, String picture, String faceType) {
		return post(url, "aid", String.valueOf(SDKAppInit.AID), "uid", SDKAppInit.uid,
				"faceType", faceType, "picture", picture);
	}

	/**
	 * Joins the elements with commas using each one's toString; for example, [72.0, 75.0] gives
	 * "72.0,75.0", and an empty list gives "".
	 */
	private String join(List<?> list) {
		StringBuilder sb = new StringBuilder();
		for (Object o : list) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(o);
		}
		return sb.toString();
	}

	private String post(String url, String... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Reads the pairs two at a time. A pair with a null value is left out and a trailing
			// name without a value is ignored; for example, ("act","voice","uid",null) gives
			// "act=voice".
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (params[i + 1] == null)
					continue;
				if (body.length() > 0)
					body.append('&');
				body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// From status 400 on, the error stream is read, so a server's error body is returned
			// as the result rather than thrown; a null stream yields "".
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while (in != null && (n = in.read(buf)) != -1) {
				answer.write(buf, 0, n);
			}
			return answer.toString("UTF-8");
		} catch (UnknownHostException e) {
			return error(SDKConstant.UnKownHostException, e);
		} catch (IOException e) {
			return error(SDKConstant.NetException, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private String serverUrl(String url) {
		String server = System.getProperty("beldetra.server");
		if (server == null || server.equals(""))
			return url;
		// 替换 scheme://host:port，保留路径
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	private String error(String resultcode, Exception e) {
		Log.e(TAG, resultcode + ": " + e);
		JSONObject json = new JSONObject();
		try {
			json.put("resultcode", resultcode);
			// String.valueOf turns a null message into the text "null", so reason is always
			// present.
			json.put("reason", String.valueOf(e.getMessage()));
			json.put("servertime", System.currentTimeMillis());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return json.toString();
	}
}
