package com.yume.android.sdk;

import android.content.Context;

/** Stand-in for the YuMe ad SDK's callback interface, which the app implements. */
public interface YuMeAppInterface
{
	void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus adStatus);

	Context YuMeApp_GetApplicationContext();

	Context YuMeApp_GetActivityContext();

	YuMeAdViewInfo YuMeApp_GetAdViewInfo();

	String YuMeApp_GetUpdatedQSParams();
}
