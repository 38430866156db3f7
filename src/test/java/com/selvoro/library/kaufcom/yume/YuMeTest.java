package com.selvoro.library.kaufcom.yume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YuMeTest
{
	@Before
	public void resetHost()
	{
		YuMeInterface.getYuMeInterface().deInitYuMeSDK();
		YuMeInterface.getYuMeInterface().cleanUp();
		YuMeInterface.AdStatus = "AD_NOT_READY";
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void initWithCodeReadiesAnAdAndEmptyCodeFails()
	{
		YuMe.init("12345");
		assertEquals("AD_READY_TO_PLAY", YuMe.getAdStatus());
		assertTrue(YuMe.isSDKInit());

		YuMe.init("");
		assertEquals("INIT_FAILED", YuMe.getAdStatus());
	}
}
