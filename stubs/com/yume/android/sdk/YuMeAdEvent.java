package com.yume.android.sdk;

/** Stand-in for the YuMe ad SDK's enum: only the values the project uses. */
public enum YuMeAdEvent
{
	INIT_SUCCESS, INIT_FAILED, AD_READY_TO_PLAY, AD_NOT_READY, AD_PLAYING, AD_COMPLETED, AD_STOPPED
}
