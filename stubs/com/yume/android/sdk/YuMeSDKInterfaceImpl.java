package com.yume.android.sdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the YuMe ad SDK (an ad service, not rebuilt here). It fetches nothing: Init holds
 * one prefetched ad, ShowAd plays it as a plain "Ad" placeholder for 30 s on the main looper, and
 * the next ad is held as soon as one leaves the screen. Events go to the app interface on the
 * calling thread, with no ad status (null). Every call but GetVersion refuses before Init.
 */
public class YuMeSDKInterfaceImpl implements YuMeSDKInterface
{
	private static final long AD_DURATION_MS = 30 * 1000;

	private YuMeAppInterface appInterface;
	private YuMeAdBlockType adBlockType;
	private View adView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable adEnd = new Runnable()
	{
		@Override
		public void run()
		{
			removeAd();
			report(YuMeAdEvent.AD_COMPLETED);
		}
	};

	@Override
	public boolean YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException
	{
		if (adParams.domainId == null || adParams.domainId.isEmpty())
			throw new YuMeException("Invalid domain id");
		this.appInterface = appInterface;
		adBlockType = adParams.eAdBlockType;
		report(YuMeAdEvent.INIT_SUCCESS);
		report(YuMeAdEvent.AD_READY_TO_PLAY);
		return true;
	}

	@Override
	public void YuMeSDK_DeInit() throws YuMeException
	{
		checkInit();
		removeAd();
		appInterface = null;
	}

	@Override
	public String YuMeSDK_GetVersion()
	{
		return "stand-in 1.0";
	}

	@Override
	public boolean YuMeSDK_IsAdAvailable() throws YuMeException
	{
		checkInit();
		return adView == null;
	}

	@Override
	public void YuMeSDK_ShowAd(ViewGroup container) throws YuMeException
	{
		if (!YuMeSDK_IsAdAvailable())
			throw new YuMeException("No ad available");
		YuMeAdViewInfo info = appInterface.YuMeApp_GetAdViewInfo();
		TextView view = new TextView(container.getContext());
		view.setText("Ad");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(0x1E, 0x3A, 0x8A));
		view.setGravity(Gravity.CENTER);
		container.addView(view, new ViewGroup.LayoutParams(info.width, info.height));
		adView = view;
		report(YuMeAdEvent.AD_PLAYING);
		handler.postDelayed(adEnd, AD_DURATION_MS);
	}

	@Override
	public void YuMeSDK_StopAd() throws YuMeException
	{
		checkInit();
		if (removeAd())
			report(YuMeAdEvent.AD_STOPPED);
	}

	@Override
	public void YuMeSDK_BackKeyPressed() throws YuMeException
	{
		YuMeSDK_StopAd();
	}

	private void checkInit() throws YuMeException
	{
		if (appInterface == null)
			throw new YuMeException("YuMe SDK not initialized");
	}

	/** Takes a playing ad off the screen; false when none plays. */
	private boolean removeAd()
	{
		if (adView == null)
			return false;
		handler.removeCallbacks(adEnd);
		((ViewGroup) adView.getParent()).removeView(adView);
		adView = null;
		return true;
	}

	private void report(YuMeAdEvent event)
	{
		appInterface.YuMeApp_EventListener(adBlockType, event, null);
	}
}
