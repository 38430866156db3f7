/*
 * Static entry point for Unity code: init stores the domain id, gets the shared YuMeInterface
 * singleton, hands it the current Unity activity and starts the SDK. After that, showAd opens
 * YuMeView for result with request code 1 when an ad is available. Call init before showAd or
 * isSDKInit, because both use the yumeInterface field that init sets.
 */
package com.selvoro.library.kaufcom.yume;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class YuMe
{
	static YuMeInterface yumeInterface;
	public static String AD_CODE = "YOUR_YUME_DOMAIN_ID";
	
	public static void init()
	{
		init(AD_CODE);
	}
	
	public static void init(String adCode)
	{
		logMessage("Init about to be called");
		// Stored before the SDK is set up because initYuMeSDK reads YuMe.AD_CODE as the domain id.
		AD_CODE = adCode;
		yumeInterface = YuMeInterface.getYuMeInterface();
		logMessage("Init Called");
		yumeInterface.setHomeView(UnityPlayer.currentActivity); 
		boolean bInitSuccess = yumeInterface.initYuMeSDK();
		logMessage("Init Success: " + String.valueOf(bInitSuccess));
	}
	
	public static String getAdStatus()
	{
		return YuMeInterface.AdStatus;
	}
	
	public static void showAd(Activity activity)
	{
		logMessage("launchHome(activity) Called");
		if(yumeInterface.sdkIsAdAvailable())
		{
			Intent intent = new Intent(activity, YuMeView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivityForResult(intent, 1);
		}
	}
	
	public static void showAd()
	{
		logMessage("launchHome Called");
		if(yumeInterface.sdkIsAdAvailable())
		{
			Intent intent = new Intent(UnityPlayer.currentActivity, YuMeView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UnityPlayer.currentActivity.startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * Answers from ad availability, so a false result here also sets AdStatus to AD_NO_FILL.
	 */
	public static boolean isSDKInit()
	{
		return yumeInterface.sdkIsAdAvailable();
	}
	
	private static void logMessage(String msg) { logMessage("UnityYuMe", msg); }
	private static void logMessage(String tag, String msg)
	{
		// Each line of a multi-line message is printed on its own, with a plus sign after the tag.
		if (msg.indexOf("\n") > -1)
		{
			String[] lines = msg.split("\n");
			for (int i=0; i<lines.length; i++)
			{
				System.out.println("[" + tag + "+] " + lines[i]);
			}
		}
		else
		{
			System.out.println("[" + tag + "] " + msg);
		}
	}
}
