package com.yume.android.sdk;

/** Stand-in for the YuMe ad SDK's checked exception: how an SDK call refuses. */
public class YuMeException extends Exception
{
	public YuMeException(String message)
	{
		super(message);
	}
}
