package com.yume.android.sdk;

/** Stand-in for the YuMe ad SDK's init parameters: the fields the project sets. */
public class YuMeAdParams
{
	public String adServerUrl;
	public String domainId;
	public int storageSize;
	public int adTimeout;
	public int videoTimeout;
	public YuMeAdBlockType eAdBlockType;
	public YuMeSdkUsageMode eSdkUsageMode;
	public YuMeStorageMode eStorageMode;
}
