/*
 * Drives the ad flow under Robolectric as a game script would, printing the ad status after each
 * step. It sets the player activity, initialises YuMe with the adCode system property (or
 * YuMe.AD_CODE), and stops early if no ad waits. Otherwise it builds YuMeView from the intent
 * showAd started and lets the main looper run the screen's timer and the 30 s ad.
 */
package com.selvoro.library.kaufcom.yume;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Unity's part under Robolectric and calls YuMe as a game's script would.
 * Run: mvn test -Dtest=UnityHostExample -DadCode=12345
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	private static void step(String what)
	{
		System.out.println("[Example] " + what + " -> AdStatus " + YuMe.getAdStatus());
	}

	@Test
	public void run() throws InterruptedException
	{
		Activity player = Robolectric.buildActivity(Activity.class).setup().get();
		// showAd starts YuMeView from this activity, so it has to be set before showAd.
		UnityPlayer.currentActivity = player;
		step("Unity player activity set");

		YuMe.init(System.getProperty("adCode", YuMe.AD_CODE));
		step("YuMe.init");
		boolean adWaits = YuMe.isSDKInit();
		step("YuMe.isSDKInit = " + adWaits);
		if (!adWaits)
		{
			step("No ad to show; stopping");
			return;
		}

		YuMe.showAd();
		Intent intent = shadowOf(player).getNextStartedActivity();
		step("YuMe.showAd asked Android for " + intent.getComponent().getShortClassName());
		YuMeView screen = Robolectric.buildActivity(YuMeView.class, intent).setup().get();
		// The screen's timer runs on a real thread and posts to the main looper, so wait up to 500
		// × 10 ms = 5 s for that post and then run it.
		for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		shadowOf(getMainLooper()).idle();
		View ad = screen.fLayout.getChildAt(0);
		step("YuMeView after its 50 ms timer, frame holds "
				+ (ad == null ? "nothing" : ad.getClass().getSimpleName() + " " + ad.getWidth() + "x" + ad.getHeight()));

		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
		step("30 s later the ad has ended; YuMeView finishing = " + screen.isFinishing());
	}
}
