package com.yume.android.sdk;

/** Stand-in for the YuMe ad SDK's enum: only the values the project uses. */
public enum YuMeAdStatus
{
	CACHED_AD_EXPIRED
}
