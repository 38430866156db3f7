package com.yume.android.sdk;

/** Stand-in for the YuMe ad SDK's ad view geometry, which the app reports in pixels. */
public class YuMeAdViewInfo
{
	public int width;
	public int height;
	public int left;
	public int top;
	public int statusBarAndTitleBarHeight;
}
