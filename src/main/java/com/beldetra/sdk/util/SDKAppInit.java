/*
 * Holds process-wide SDK identity and settings in static fields. The one-time constructor, reached
 * through createInstance, sets the device id, the default uid and the device type, and reads AID,
 * KEY and RecordTaskAnimation from the host app's manifest meta-data. registerforuid then finds
 * the user's uid, first from a stored preference keyed by platform flag, username and password
 * digest, and otherwise by starting a background registration that writes the result back under
 * the same key. createInstance must run first: until then mContext is null and nothing is stored.
 */
package com.beldetra.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.beldetra.sdk.basicinfo.AdvancedInformation;
import com.beldetra.sdk.basicinfo.PhoneInfo;
import com.beldetra.sdk.netaccess.NetTransfer;

import java.security.MessageDigest;

public class SDKAppInit
{

	/**
	 * Zero unless the manifest declares BELDETRA_AID; it is passed to the registration request.
	 */
	public static int AID;
	public static String deviceType = null;
	public static String deviceId = null;
	public static String uid = null;
	public static Context mContext;
	public static String KEY=null;
	public static int RecordTaskAnimation=0;
	public static boolean DEBUG=false;  //打印调试日志

	public String getDeviceType()
	{
		return deviceType;
	}

	public void setDeviceType(String device)
	{
		deviceType = device;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String device)
	{
		deviceId = device;
	}
	//设置是否打印调试日志
	public static void setDebugMode(boolean isdebug)
	{
		DEBUG = isdebug;
	}

	/**
	 * Only createInstance calls this, and it overwrites the shared static fields.
	 */
	private SDKAppInit(Context ctx)
	{
		mContext = ctx;

		AdvancedInformation basicinfo = AdvancedInformation.getSingleton(ctx);
		PhoneInfo phoneInfo = basicinfo.getp();

		deviceId = phoneInfo.getSimSerial();
		// uid starts equal to deviceId, which registerforuid treats as having no registered uid
		// yet.
		uid = phoneInfo.getSimSerial();
		deviceType = SDKConstant.SDKDEFAULTTYPE;

		try
		{
			ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			// 宿主应用没有声明任何 meta-data 时 metaData 为 null
			if(appInfo.metaData != null) {
				// Each key is read only if declared, so an absent key leaves that field's current
				// value.
				if(appInfo.metaData.containsKey("BELDETRA_AID"))
					AID = appInfo.metaData.getInt("BELDETRA_AID");
				if(appInfo.metaData.containsKey("BELDETRA_KEY"))
					KEY = appInfo.metaData.getString("BELDETRA_KEY");
				if(appInfo.metaData.containsKey("BELDETRA_RecordTaskAnimation"))
					RecordTaskAnimation = appInfo.metaData.getInt("BELDETRA_RecordTaskAnimation");
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			// If the package lookup fails, the meta-data fields keep their defaults and
			// construction still finishes.
			e.printStackTrace();
		}
		Log.i("DEVICE", "ID IS############################ " + deviceId
				+"type is :" +deviceType);
	}

	private static volatile SDKAppInit mApp;

	/**
	 * With the volatile mApp, the first unlocked read sees only a fully built instance; later
	 * calls ignore ctx and return the first instance.
	 */
	public static SDKAppInit createInstance(Context ctx)
	{
		if (mApp == null)
		{
			synchronized (SDKAppInit.class)
			{
				if (mApp == null)
				{
					mApp = new SDKAppInit(ctx);
				}

			}

		}

		return mApp;

	}
	 String TAG = "sdkAppInit";
	// Uses a cached uid for this account if present, otherwise registers one in the background
	public static void registerforuid(String typeflag,String username,String password)
	{
		if(mContext!=null){
			// Example key: typeflag "t1", username "u1" and password p give "t1u1" +
			// Base64(SHA-256(p)); all three null give "uid".
			String flag="";
			if(typeflag!=null)
				flag+=typeflag;
			if(username!=null)
				flag+=username;
			if(password!=null)
				flag+=digest(password);
			if(flag.equals(""))
			    flag="uid";
			// A non-empty stored value becomes the uid; an empty one leaves uid unchanged.
			if(!ConfigManager.getInstance(mContext).loadString(flag).equals("")){
		    	uid=ConfigManager.getInstance(mContext).loadString(flag);
		    }
		}	
		// A stored uid skips the network; no uid, or the device-id placeholder, starts
		// registration.
		if(uid==null||uid.equals("")||uid.equals(deviceId))
		{
			try
			{
				// The shared Runnable takes no arguments, so its inputs must be in these static
				// fields before start().
				userName=username;
				platflag=typeflag;
				SDKAppInit.password=password;
				new Thread(userRegisterTask).start();
			} catch (Exception e)
			{
				uid = deviceId;
			}
		}
		Log.i("info sdk app", "----" + AID + "-----");
	}
	// 偏好键中只放密码的摘要，不放明文
	private static String digest(String password)
	{
		try
		{
			// On any failure the digest is empty, so the key then holds only the flag and
			// username.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (Exception e)
		{
			return "";
		}
	}
	// -----------用户管理相关--------
	String result = "";
	/**
	 * The uid it gets back is stored under the same key registerforuid reads, so later calls with
	 * the same credentials skip the network.
	 */
	static Runnable userRegisterTask = new Runnable()
	{
		public void run()
		{
			NetTransfer net = new NetTransfer();
			uid = net.registMemberFromOtherPlat(SDKConstant.DOMAIN, AID, userName, platflag,
					password);

			if (!uid.equals(""))
			{
				if(mContext!=null){
					// This key must be built exactly as in registerforuid, or stored uids are
					// never found.
					String flag="";
					if(platflag!=null)
						flag+=platflag;
					if(userName!=null)
						flag+=userName;
					if(password!=null)
						flag+=digest(password);
					if(flag.equals(""))
					    flag="uid";
				    ConfigManager.getInstance(mContext).putString(flag, uid);
				}
			} else
			{
				uid = deviceId;
			}
		}
	};
	public static String userName;
	public static String platflag;
	public static String password;
}
