package com.yume.android.sdk;

import android.view.ViewGroup;

/** Stand-in for the YuMe ad SDK's interface: the calls the project makes. */
public interface YuMeSDKInterface
{
	boolean YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException;

	void YuMeSDK_DeInit() throws YuMeException;

	String YuMeSDK_GetVersion() throws YuMeException;

	boolean YuMeSDK_IsAdAvailable() throws YuMeException;

	void YuMeSDK_ShowAd(ViewGroup container) throws YuMeException;

	void YuMeSDK_StopAd() throws YuMeException;

	void YuMeSDK_BackKeyPressed() throws YuMeException;
}
