/*
 * Activity that shows one ad full screen. onCreate builds a RelativeLayout holding a FrameLayout,
 * registers itself and a completion listener with the YuMeInterface singleton, and starts a 50 ms
 * timer. The timer's task moves to the UI thread. There the screen closes if no ad is available;
 * otherwise it measures the bars, sizes the frame to the display and passes it to displayAd. Back,
 * pause and ad completion all end in finishActivity, and pause also stops the ad unless back
 * already started the close.
 */
package com.selvoro.library.kaufcom.yume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is a full-screen screen that hosts the ad. It closes itself through
 * UnityPlayer.currentActivity.finishActivity(1), which ends what that activity started for result
 * with request code 1, and through its own finish().
 */
public class YuMeView extends Activity
{
    private static final long TIME_BACK_BUTTON_LOCKED = 15 * 1000; // 15 seconds
	/**
	 * Written by calculateStatusBarAndTitleBarHeight and read by
	 * YuMeInterface.YuMeApp_GetAdViewInfo. Because it is static, the last measurement is kept
	 * across screens.
	 */
	static int STATUS_BAR_AND_TITLE_BAR_HEIGHT = 0;

    private Timer delayTimer;

    String TAG = "YuMeAndroidZISSampleApp";
    /**
     * This uses plain startActivity, so finishActivity(1) does not match a screen opened this way;
     * the screen's own finish() closes it.
     */
    public static void Launch()
    {
        Intent intent = new Intent(UnityPlayer.currentActivity, YuMeView.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    private long videoStarted;	// time the ad was started; back is ignored until TIME_BACK_BUTTON_LOCKED has passed
    YuMeInterface yumeInterface;
	private RelativeLayout rLayout = null;
	FrameLayout fLayout = null;
	private boolean bBackkeyPressed = false;
	DisplayMetrics displayMetrics = new DisplayMetrics();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        // The theme and window feature are set before content is added, since Android only accepts
        // window feature requests before setContentView.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        super.onCreate(savedInstanceState);
        yumeInterface = YuMeInterface.getYuMeInterface();
        // Completion goes through onBackPressed. It clears the back-key lock first, so an ad that
        // ends within 15000 ms of starting also closes the screen.
        yumeInterface.setOnYuMeAd(new YuMeInterface.OnYuMeAd()
        {
			@Override
			public void onYuMeAdFinished()
            {
			    YuMeInterface.AdStatus = "AD_COMPLETED";
                videoStarted = -TIME_BACK_BUTTON_LOCKED;
                onBackPressed();
			}
		});
	
		rLayout = new RelativeLayout(this);
	
		if(rLayout != null)
		{
			ViewGroup.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			if(rLayoutParams != null)
			{
				rLayout.setLayoutParams(rLayoutParams);
			}
		}
	
		fLayout = new FrameLayout(this);
	
		if(fLayout != null)
		{
			ViewGroup.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			if(fLayoutParams != null)
			{
				fLayout.setLayoutParams(fLayoutParams);
			}
		}
	
        logMessage("Entering setContentView");
		setContentView(rLayout);
        logMessage("Entering createDisplayView");
        // Removing fLayout before adding it again keeps it in rLayout exactly once.
        createDisplayView();
        logMessage("Entering setAdView");
		// Once registered, getActivityContext returns this screen, which the SDK callbacks and the
		// check in onDestroy depend on.
		yumeInterface.setAdView(this);
        logMessage("Entering startDelayTimer");
        // The ad is shown from the timer's callback, not from onCreate.
        startDelayTimer();
        logMessage("Exiting onCreate");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		handleOrientationChange(newConfig.orientation);
	}
	
	@Override
	public void onBackPressed()
	{
		// videoStarted is 0 until the ad is shown, so back is accepted at once before then, and
		// only after 15000 ms afterwards. Completion sets it to -15000, which ends the lock.
		if(System.currentTimeMillis() > videoStarted + TIME_BACK_BUTTON_LOCKED)
		{
			super.onBackPressed();
			// The flag stops the onPause that follows this close from calling stopAd and
			// finishActivity a second time.
			bBackkeyPressed = true;
			yumeInterface.backKeyPressed();
            finishActivity();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Any pause not caused by back, including the close after no ad was found, stops the ad
		// and closes the screen.
		if(!bBackkeyPressed)
		{
			yumeInterface.stopAd();
            finishActivity();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The shared bridge lets go of this screen unless a newer one has replaced it.
		if(yumeInterface.getActivityContext() == this)
		{
			yumeInterface.setAdView(null);
			yumeInterface.setOnYuMeAd(null);
		}
	}
	
	public Context getAppContext()
	{
		return getApplicationContext();
	}
	
	public Context getActivityContext()
	{
		return this;
	}
	
	private void createDisplayView()
	{
		removeViewsFromLayout();
		addViewsToLayout();
	}
	
	private void addViewsToLayout()
	{
		if(rLayout != null)
		{
			rLayout.addView(fLayout);
		}
	}
	
	private void removeViewsFromLayout()
	{
		if(rLayout != null)
		{
			rLayout.removeView(fLayout);
		}
	}
	
	private void handleOrientationChange(int newOrientation)
	{
		switch(newOrientation)
		{
			// An undefined orientation is only logged, and the frame keeps its size.
			case Configuration.ORIENTATION_UNDEFINED:
				logMessage(TAG, "New Orientation: UNDEFINED");
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				logMessage(TAG, "New Orientation: PORTRAIT");
				resizeAdLayout();
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				logMessage(TAG, "New Orientation: LANDSCAPE");
				resizeAdLayout();
				break;
			default:
				logMessage(TAG, "New Orientation: " + newOrientation);
				break;
		}
	}
	
	public int getStatusBarAndTitleBarHeight()
	{		
		return STATUS_BAR_AND_TITLE_BAR_HEIGHT;
	}

	/**
	 * Example: a visible frame with top 50, a content view top of 50 and a bottom equal to the
	 * display height gives status bar 50, title bar 0 and a stored total of 50. A content view top
	 * of 0 sets the status bar to 0. If the frame's bottom is above the display height, for
	 * instance 1870 against 1920, the gap of 50 is logged as the status bar, and only the title
	 * bar height is stored.
	 */
	@SuppressLint("NewApi")
	public void calculateStatusBarAndTitleBarHeight()
	{
		Rect rect = new Rect();
		Window window = getWindow();
		
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		int titleBarHeight = 0;
		if (contentViewTop > 0)
		{
			titleBarHeight = contentViewTop - statusBarHeight;
		}
		if (contentViewTop == 0)
		{
			statusBarHeight = 0;
		}
		
		int statusBarAndTitleBarHeight = statusBarHeight + titleBarHeight;
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
        Point outSize = new Point();
        
        display.getSize(outSize);
        int height = outSize.y;
		
		if (rect.bottom<height)
		{
			statusBarHeight = height - rect.bottom;
			statusBarAndTitleBarHeight = titleBarHeight;
		}
		
		STATUS_BAR_AND_TITLE_BAR_HEIGHT = statusBarAndTitleBarHeight;
		
		logMessage(TAG, "Status Bar Height: " + statusBarHeight + ", Title Bar Height: " + titleBarHeight);
		logMessage(TAG, "Status Bar & Title Bar Height: " + STATUS_BAR_AND_TITLE_BAR_HEIGHT);		
	}

    private void startDelayTimer()
    {
        if (delayTimer == null)
        {
        	// The delay is 50 ms.
        	int timeVal = 50;
            delayTimer = new Timer();
            delayTimer.schedule(new TimerTask() {							
						@Override
						public void run()
						{
							// Runs on the Timer's background thread, which is why
							// onDelayTimerExpired posts the display work with runOnUiThread.
							onDelayTimerExpired();
						}
					}, timeVal);
        }
    }

    void stopDelayTimer()
    {
        if (delayTimer != null)
        {
            // Cancelled and cleared so that startDelayTimer can schedule again; cancelling from
            // inside the running task is allowed.
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    void onDelayTimerExpired()
    {
        stopDelayTimer();

        runOnUiThread(displayAdOnUIThread);
    }
	
	private Runnable displayAdOnUIThread = new Runnable()
	{		
		@Override
		public void run()
		{
            try
            {
                // An exception during this check is only logged, and display is still attempted.
                if(!yumeInterface.sdkIsAdAvailable())
                {
                    finishActivity();
                    return;
                }
            }
            catch (Exception e)
            {
            	logMessage("Exeption: Ad NOT Available.");
                e.printStackTrace();
            }

			try
			{				
				calculateStatusBarAndTitleBarHeight();
				resizeAdLayout();
			
				// Set just before display so the back-key lock counts from the show; it is set
				// even if displayAd then fails.
				videoStarted = System.currentTimeMillis();
				
				// A false result means the SDK threw and AdStatus is already UNKNOWN_ERROR.
				if(!yumeInterface.displayAd(fLayout))
				{
                    finishActivity();
				}
			}
			catch(Exception e)
			{
				logMessage("Exception Displaying Ad.");
				e.printStackTrace();
			}
		}
	};

	/**
	 * The frame takes the display's full pixel size, for example 1080 by 1920 in portrait.
	 * onConfigurationChanged calls this again after rotation, so the size swaps.
	 */
	void resizeAdLayout()
	{
		Display display = getWindowManager().getDefaultDisplay();
	
		display.getMetrics(displayMetrics);
		
		int displayWidth = displayMetrics.widthPixels;
		int displayHeight = displayMetrics.heightPixels;
	
		if(rLayout != null)
		{
			rLayout.setPadding(0, 0, 0, 0);
		}
	
		if (fLayout != null)
		{
			ViewGroup.LayoutParams fLayoutParams = fLayout.getLayoutParams();
			// onCreate set layout params on fLayout, so normally the existing ones are resized;
			// new params are made only if none are present.
			if(fLayoutParams == null)
				fLayoutParams = new FrameLayout.LayoutParams(displayWidth, displayHeight);
			else
			{
				fLayoutParams.width = displayWidth;
				fLayoutParams.height = displayHeight;
			}
			fLayout.setLayoutParams(fLayoutParams);		
			logMessage("Resizing FLayout: Width: " + fLayout.getLayoutParams().width + ", Height: " + fLayout.getLayoutParams().height);
		}
	}
    private void finishActivity()
    {
        // This ends the screen through the Unity activity with request code 1 from showAd. A screen
        // started with the new-task flag, or by Launch, is not matched by it, so finish() closes
        // this screen too.
        UnityPlayer.currentActivity.finishActivity(1);
        finish();
    }


	private static void logMessage(String msg) { logMessage("UnityYuMeView", msg); }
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
