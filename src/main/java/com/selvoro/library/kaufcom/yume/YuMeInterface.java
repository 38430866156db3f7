/*
 * Bridges the YuMe SDK and the app. A lazily created singleton holds the SDK object and implements
 * the SDK's callback interface, which supplies contexts and screen size and turns ad events into
 * the static AdStatus string that YuMe.getAdStatus reports. YuMe.init sets the home activity and
 * calls initYuMeSDK. YuMeView registers itself as the ad view, asks sdkIsAdAvailable, then calls
 * displayAd with its frame, and forwards back and pause as backKeyPressed and stopAd. Every SDK
 * call catches its exceptions and records INIT_FAILED or UNKNOWN_ERROR in AdStatus instead of
 * throwing.
 */
package com.selvoro.library.kaufcom.yume;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdParams;
import com.yume.android.sdk.YuMeAdStatus;
import com.yume.android.sdk.YuMeAdViewInfo;
import com.yume.android.sdk.YuMeAppInterface;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.YuMeSDKInterface;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;
import com.yume.android.sdk.YuMeSdkUsageMode;
import com.yume.android.sdk.YuMeStorageMode;

public class YuMeInterface implements YuMeAppInterface
{
    /**
     * Both fields are static, so one bridge and one SDK object serve every caller.
     */
    private static YuMeInterface yumeInterface = null;
    private static YuMeSDKInterface yumeSDK = null;
    /**
     * Holds the last known state as text. SDK events, failed calls and YuMeView all write it, and
     * it starts as AD_NOT_READY.
     */
    public static String AdStatus = "AD_NOT_READY";
    
	private String TAG = "YuMeAndroidZISSampleApp";
	
	private YuMeView adView;
	private Activity homeView;
	
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized YuMeInterface getYuMeInterface()
    {
        if (yumeInterface == null)
        {
            yumeInterface = new YuMeInterface();
        }

        return yumeInterface;
    }
	
	private YuMeInterface()
	{
        // The SDK is created only on API 16 or higher. Below that, yumeSDK stays null and AdStatus
        // becomes ANDROID_API_LOW.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            logMessage("Android API Level >= 16.");
            if (yumeSDK == null){
            	yumeSDK = new YuMeSDKInterfaceImpl();
            	logMessage("YuMe SDK instantiated...");
            }
        }
        else
        {
        	logMessage("Android API Level < 16. Hence, not instantiating YuMe SDK, BSP and Player.");
        	AdStatus = "ANDROID_API_LOW";
        }
	}

    /**
     * Refusing to clone keeps the singleton from being copied.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * Drops only the singleton reference. The static yumeSDK is kept, so the next constructor sees
     * it is not null and reuses it.
     */
    public void cleanUp()
    {
        yumeInterface = null;
    }
    
    public void setHomeView(Activity homeView)
    {
    	this.homeView = homeView;
    }
    
    public void setAdView(YuMeView adView)
    {
    	this.adView = adView;
    }
	
    @Override
    public void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus adStatus)
    {
    	logMessage("YuMeApp_EventListener: YuMeAdEvent: " + adEvent + ", YuMeAdStatus: " + adStatus + "(" + adBlockType + ")");
    	
    	// Events not listed here leave AdStatus unchanged.
    	switch(adEvent)
    	{
	    	case AD_READY_TO_PLAY:
	    		logMessage("AD_READY_TO_PLAY.");
			    AdStatus = "AD_READY_TO_PLAY";
				break;
	    	case AD_NOT_READY:
	    		// An expired cached ad only changes the log message; AdStatus still becomes
	    		// AD_NOT_READY.
	    		if (adStatus == YuMeAdStatus.CACHED_AD_EXPIRED)
			    	logMessage("CACHED_AD_EXPIRED.");
			    else
			    	logMessage("AD_NOT_READY.");
			    AdStatus = "AD_NOT_READY";
				break;
	    	case AD_PLAYING:
	    		logMessage("AD_PLAYING.");
			    AdStatus = "AD_PLAYING";
				break;
	    	case AD_COMPLETED:
	    		logMessage("AD_COMPLETED.");
			    AdStatus = "AD_COMPLETED";
			    // YuMeView sets this listener in onCreate and clears it in onDestroy, so
			    // completion reaches only a live ad screen.
			    if(onYuMeAd != null)
			        onYuMeAd.onYuMeAdFinished();
    			break;
	    	case INIT_SUCCESS:
	    		logMessage("INIT_SUCCESS.");
			    AdStatus = "INIT_SUCCESS";
				break;
	    	case INIT_FAILED:
	    		logMessage("INIT_FAILED.");
			    AdStatus = "INIT_FAILED";
				break;
	    	case AD_STOPPED:
	    		logMessage("AD_STOPPED.");
			    AdStatus = "AD_STOPPED";
				break;
			default:
				break;
    	}
    }
    
	@Override
	public Context YuMeApp_GetApplicationContext()
	{
    	return getApplicationContext();
	}

	@Override
	public Context YuMeApp_GetActivityContext()
    {
		return getActivityContext();
    }

	@Override
	public YuMeAdViewInfo YuMeApp_GetAdViewInfo()
	{
    	// Returns null when no application context is available, which is the case before
    	// setHomeView or setAdView has been called with a non-null value.
    	YuMeAdViewInfo yumeAdViewInfo = null;
    	
    	Context appContext = getApplicationContext();
    	if ( appContext != null)
    	{
        	WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        	Display display = windowManager.getDefaultDisplay();

        	display.getMetrics(displayMetrics);
        	
        	yumeAdViewInfo = new YuMeAdViewInfo();
        	
        	yumeAdViewInfo.width = displayMetrics.widthPixels;
        	yumeAdViewInfo.height = displayMetrics.heightPixels;
        	yumeAdViewInfo.left = 0;
        	yumeAdViewInfo.top = 0;
        	// This value comes from YuMeView.calculateStatusBarAndTitleBarHeight and stays 0 until
        	// that method has run.
        	yumeAdViewInfo.statusBarAndTitleBarHeight = YuMeView.STATUS_BAR_AND_TITLE_BAR_HEIGHT;
    	}
    	return yumeAdViewInfo;
	}
	
	@Override
	public String YuMeApp_GetUpdatedQSParams()
	{
		return null;
	}
    
    /**
     * Prefers the registered ad screen. Otherwise, once a home view is set, it returns the current
     * Unity activity rather than the stored homeView. YuMeView.onDestroy compares this result with
     * itself.
     */
    public Context getActivityContext()
	{
    	if (adView != null)
    	{
    		return adView.getActivityContext();
    	}

    	if (homeView != null)
    	{
    		return UnityPlayer.currentActivity; 
    	}
    	return null;
	}
	
    /**
     * Checks in the reverse order of getActivityContext: with a home view set, it returns the
     * Unity activity itself, not its application context.
     */
    public Context getApplicationContext()
	{
    	if(homeView != null)
    	{
    		return UnityPlayer.currentActivity;
    	}
    	if(adView != null)
    	{
    		return adView.getAppContext();
    	}
    	return null;
	}
    
    /**
     * Returns null if the SDK call throws.
     */
    public String getVersion()
    {
    	String sdkVersion = null;
    	try
    	{
    		sdkVersion = yumeSDK.YuMeSDK_GetVersion();
    	}
    	catch (YuMeException e)
    	{
    	}
    	catch (Exception e)
    	{
    	}
    	return sdkVersion;
    }
    
	public boolean initYuMeSDK()
	{
    	boolean retVal = false;
    	try
    	{
            // Every parameter is fixed except domainId, which is taken from YuMe.AD_CODE at call
            // time.
            YuMeAdParams adParams = new YuMeAdParams();
            adParams.adServerUrl = "http://shadow01.yumenetworks.com/";
            logMessage("Ad Code: " + YuMe.AD_CODE);
            adParams.domainId = YuMe.AD_CODE;
            adParams.storageSize = 10;
            adParams.adTimeout = 8;
            adParams.videoTimeout = 8;
            adParams.eAdBlockType = YuMeAdBlockType.PREROLL;
            adParams.eSdkUsageMode = YuMeSdkUsageMode.PREFETCH_MODE;
            adParams.eStorageMode = YuMeStorageMode.INTERNAL_STORAGE;
            
            // Returns the SDK's own result. Any exception, including one raised because yumeSDK is
            // null below API 16, leaves the result false and sets AdStatus to INIT_FAILED.
            retVal = yumeSDK.YuMeSDK_Init(adParams, this);
    	}
    	catch (YuMeException e)
    	{
    		logMessage("YuMeException: " + e.getMessage());
			AdStatus = "INIT_FAILED";
    	}
    	catch (Exception e)
    	{
    		logMessage("Exception: " + e.getMessage());
			AdStatus = "INIT_FAILED";
    	}

    	return retVal;
	}
	
	public void deInitYuMeSDK()
	{
    	try
    	{
    		yumeSDK.YuMeSDK_DeInit();
    	}
    	catch (YuMeException e)
    	{
    	}
    	catch (Exception e)
    	{
    	}
    	// Cleared even when DeInit throws. A new SDK object is created only by the constructor,
    	// after cleanUp has dropped the singleton.
    	yumeSDK = null;
	}
	
	public boolean sdkIsAdAvailable()
	{
    	boolean bRetVal = false;
    	try
    	{
    		bRetVal = yumeSDK.YuMeSDK_IsAdAvailable();
    		// A false result overwrites AdStatus with AD_NO_FILL, replacing whatever event status
    		// was there before.
    		if(!bRetVal)
    		{
    			logMessage("YuMeSDK_IsAdAvailable(): No Prefetched Ad Present.");
    			AdStatus = "AD_NO_FILL";
    		}
    	}
    	catch (YuMeException e)
    	{
    		logMessage(e.getMessage());
			AdStatus = "UNKNOWN_ERROR";
    	}
    	catch (Exception e)
    	{
    		logMessage(e.getMessage());
			AdStatus = "UNKNOWN_ERROR";
    	}
    	return bRetVal;
	}
	
	public boolean displayAd(FrameLayout fLayout)
    {
    	boolean retVal = false;

    	try
    	{
    		yumeSDK.YuMeSDK_ShowAd(fLayout);
    		// A true result only means that ShowAd returned without throwing.
    		retVal = true;
    	}
    	catch (YuMeException e)
    	{
    		logMessage(e.getMessage());
			AdStatus = "UNKNOWN_ERROR";
    	}
    	catch (Exception e)
    	{
			AdStatus = "UNKNOWN_ERROR";
    	}
    	return retVal;
    }
	
	public void backKeyPressed()
	{
		try
		{
			yumeSDK.YuMeSDK_BackKeyPressed();
		}
    	catch (YuMeException e)
    	{
    		logMessage(e.getMessage());
			AdStatus = "UNKNOWN_ERROR";     		
    	}
    	catch (Exception e)
    	{
    		logMessage(e.getMessage());
			AdStatus = "UNKNOWN_ERROR";
    	}
	}
	
	public void stopAd()
	{
		try
		{
			yumeSDK.YuMeSDK_StopAd();
		}
    	catch (YuMeException e)
    	{
    		logMessage(e.getMessage());
			AdStatus = "UNKNOWN_ERROR";     		
    	}
    	catch (Exception e)
    	{
    		logMessage(e.getMessage());
			AdStatus = "UNKNOWN_ERROR";
    	}
	}
	
	/**
	 * A single listener slot: setting a new listener replaces the old one, and null clears it.
	 */
	OnYuMeAd onYuMeAd;
	public interface OnYuMeAd
	{
		public void onYuMeAdFinished();
	}
	public void setOnYuMeAd(OnYuMeAd onYuMeAd)
	{
		this.onYuMeAd = onYuMeAd;
	}
	
	private static void logMessage(String msg) { logMessage("UnityYuMeInterface", msg); }
	private static void logMessage(String tag, String msg)
	{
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
