/*
 * Tests the bridge as a game drives it. Each test resets the shared YuMeInterface singleton and
 * its static AdStatus, then installs a PlayerActivity as Unity's current activity. Robolectric
 * records started activities without launching them, so tests build the screen by hand from the
 * intent showAd started. Timed cases advance the main looper's clock: the SDK ends each ad 30 s
 * after ShowAd, and the screen ignores back for its first 15 s. PlayerActivity's list shows when
 * the screen closes itself with request code 1.
 */
package com.selvoro.library.kaufcom.yume;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdStatus;
import com.yume.android.sdk.YuMeAdViewInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The jobs as a game runs them: YuMe -> YuMeInterface -> the SDK stand-in, and YuMeView built from
 * the intent that showAd recorded. robolectric.properties instruments the project's package, so
 * its System.currentTimeMillis follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class YuMeTest
{
	/** Unity's player activity; records finishActivity, which Robolectric drops. */
	public static class PlayerActivity extends Activity
	{
		/**
		 * Request codes in call order; the tests expect exactly [1], the code showAd starts the
		 * screen with.
		 */
		final List<Integer> finished = new ArrayList<>();

		@Override
		public void finishActivity(int requestCode)
		{
			finished.add(requestCode);
		}
	}

	private PlayerActivity player;
	private ActivityController<YuMeView> screen;

	@Before
	public void resetHost()
	{
		// Both steps are needed: after deInit, init keeps failing until cleanUp replaces the
		// singleton, and deInit also takes down an ad left playing by the previous test.
		YuMeInterface.getYuMeInterface().deInitYuMeSDK();
		YuMeInterface.getYuMeInterface().cleanUp();
		// AdStatus is static and would otherwise carry the last test's status into this one.
		YuMeInterface.AdStatus = "AD_NOT_READY";
		player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		UnityPlayer.currentActivity = player;
	}

	/** Builds the screen showAd asked for and lets its 50 ms timer (a real Timer) fire. */
	private FrameLayout openScreen(Intent intent) throws InterruptedException
	{
		screen = Robolectric.buildActivity(YuMeView.class, intent).setup();
		// Loops while the looper has nothing queued, up to 500 × 10 ms = 5 s, until the timer
		// thread posts; idle() then runs that post.
		for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		shadowOf(getMainLooper()).idle();
		return screen.get().fLayout;
	}

	private FrameLayout showAd() throws InterruptedException
	{
		YuMe.init("12345");
		YuMe.showAd();
		// The intent is only recorded on the player, so openScreen has to build the activity from
		// it.
		return openScreen(shadowOf(player).getNextStartedActivity());
	}

	private void playAdElsewhere()
	{
		// Puts the SDK's only ad on a separate frame, so no ad is available until it leaves the
		// screen.
		YuMeInterface.getYuMeInterface().displayAd(new FrameLayout(player));
	}

	private static DisplayMetrics display()
	{
		return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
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

	@Test
	public void adCheckIsFalseWhileAnAdPlaysAndSetsNoFill()
	{
		YuMe.init();
		playAdElsewhere();
		assertEquals("AD_PLAYING", YuMe.getAdStatus());
		// With the only ad on screen, the check fails and the status changes from AD_PLAYING to
		// AD_NO_FILL.
		assertFalse(YuMe.isSDKInit());
		assertEquals("AD_NO_FILL", YuMe.getAdStatus());
	}

	@Test
	public void showAdStartsTheScreenForResultOnlyWhileAnAdWaits()
	{
		YuMe.init("12345");
		YuMe.showAd();
		IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(YuMeView.class.getName(), started.intent.getComponent().getClassName());
		// Masks out the other bits, so only the NEW_TASK flag is checked.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		YuMe.showAd(other);
		// The overload with an activity starts the screen from that activity, not from the player.
		assertEquals(1, shadowOf(other).getNextStartedActivityForResult().requestCode);

		playAdElsewhere();
		YuMe.showAd();
		YuMe.showAd(other);
		// Neither call starts anything while the ad plays elsewhere, and the status shows
		// AD_NO_FILL.
		assertNull(shadowOf(player).getNextStartedActivityForResult());
		assertNull(shadowOf(other).getNextStartedActivityForResult());
		assertEquals("AD_NO_FILL", YuMe.getAdStatus());
	}

	@Test
	public void launchOpensTheScreenWithPlainStartActivity()
	{
		YuMeView.Launch();
		Intent started = shadowOf(player).getNextStartedActivity();
		assertEquals(YuMeView.class.getName(), started.getComponent().getClassName());
		// Launch uses plain startActivity: no request code and no flags, unlike showAd.
		assertEquals(0, started.getFlags());
	}

	@Test
	public void screenPlaysTheAdFullDisplayAndResizesOnRotation() throws Exception
	{
		FrameLayout frame = showAd();
		assertEquals("AD_PLAYING", YuMe.getAdStatus());
		View ad = frame.getChildAt(0);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(display().widthPixels, frame.getLayoutParams().width);
		assertEquals(display().heightPixels, frame.getLayoutParams().height);

		YuMeView shown = screen.get();
		RuntimeEnvironment.setQualifiers("+land");
		// assertSame checks that the activity is kept rather than recreated, so it must resize the
		// frame itself to the swapped display size.
		screen.configurationChange();
		assertSame(shown, screen.get());
		assertTrue(display().widthPixels > display().heightPixels);
		assertEquals(display().widthPixels, frame.getLayoutParams().width);
		assertEquals(display().heightPixels, frame.getLayoutParams().height);
	}

	@Test
	public void backIsIgnoredFor15SecondsThenStopsTheAdAndCloses() throws Exception
	{
		showAd();
		// At 14 s the lock still holds, so back changes neither the status nor the player's list.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(14));
		screen.get().onBackPressed();
		assertEquals("AD_PLAYING", YuMe.getAdStatus());
		assertTrue(player.finished.isEmpty());

		// The clock is now at 16 s, past the 15 s lock, so back stops the ad (AD_STOPPED) and
		// closes the screen with code 1.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		screen.get().onBackPressed();
		assertEquals("AD_STOPPED", YuMe.getAdStatus());
		assertEquals(List.of(1), player.finished);
	}

	@Test
	public void adEndCompletesAndCloses() throws Exception
	{
		FrameLayout frame = showAd();
		// 30 s is the SDK's ad length: its end task removes the ad view and reports AD_COMPLETED.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("AD_COMPLETED", YuMe.getAdStatus());
		assertEquals(0, frame.getChildCount());
		assertEquals(List.of(1), player.finished);
	}

	@Test
	public void adEndingWithinTheBackLockStillCloses() throws Exception
	{
		showAd();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		// A 5 s ad: the SDK reports its end while back is still locked.
		YuMeInterface.getYuMeInterface().YuMeApp_EventListener(YuMeAdBlockType.PREROLL, YuMeAdEvent.AD_COMPLETED, null);
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void pauseStopsTheAdAndCloses() throws Exception
	{
		FrameLayout frame = showAd();
		// Pausing the screen stops the ad and removes its view, and the screen closes with
		// finishActivity(1).
		screen.pause();
		assertEquals("AD_STOPPED", YuMe.getAdStatus());
		assertEquals(0, frame.getChildCount());
		assertEquals(List.of(1), player.finished);
	}

	@Test
	public void screenClosesWhenNoAdWaits() throws Exception
	{
		YuMe.init("12345");
		playAdElsewhere();
		// A plain intent with no request code still makes the screen call finishActivity(1) when
		// no ad is available. The frame stays empty because the ad plays on the other frame.
		FrameLayout frame = openScreen(new Intent(player, YuMeView.class));
		assertEquals("AD_NO_FILL", YuMe.getAdStatus());
		assertEquals(0, frame.getChildCount());
		assertEquals(List.of(1), player.finished);
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void eventListenerMapsEventsToAdStatus()
	{
		YuMeInterface bridge = YuMeInterface.getYuMeInterface();
		// Each event's name becomes AdStatus unchanged.
		for (YuMeAdEvent event : YuMeAdEvent.values())
		{
			bridge.YuMeApp_EventListener(YuMeAdBlockType.PREROLL, event, null);
			assertEquals(event.name(), YuMeInterface.AdStatus);
		}
		// A non-null ad status does not change the mapping: the event name still wins.
		bridge.YuMeApp_EventListener(YuMeAdBlockType.PREROLL, YuMeAdEvent.AD_NOT_READY, YuMeAdStatus.CACHED_AD_EXPIRED);
		assertEquals("AD_NOT_READY", YuMeInterface.AdStatus);

		List<String> finished = new ArrayList<>();
		// The callback runs once, on AD_COMPLETED, after AdStatus has been updated, so it reads
		// "AD_COMPLETED".
		bridge.setOnYuMeAd(() -> finished.add(YuMeInterface.AdStatus));
		bridge.YuMeApp_EventListener(YuMeAdBlockType.PREROLL, YuMeAdEvent.AD_COMPLETED, null);
		assertEquals(List.of("AD_COMPLETED"), finished);
	}

	@Test
	public void contextsAndAdViewInfoFollowHomeAndAdViews() throws Exception
	{
		YuMeInterface bridge = YuMeInterface.getYuMeInterface();
		// With no YuMeView created and no home view set, every callback returns null.
		assertNull(bridge.YuMeApp_GetApplicationContext());
		assertNull(bridge.YuMeApp_GetActivityContext());
		assertNull(bridge.YuMeApp_GetAdViewInfo());
		assertNull(bridge.YuMeApp_GetUpdatedQSParams());

		// Only create runs, and its delay timer is stopped, so the screen registers as the context
		// but never shows an ad.
		YuMeView shown = Robolectric.buildActivity(YuMeView.class).create().get();
		shown.stopDelayTimer();
		assertSame(shown, bridge.YuMeApp_GetActivityContext());
		assertSame(shown.getApplicationContext(), bridge.YuMeApp_GetApplicationContext());

		// A home view replaces the application context, while the activity context stays the
		// screen.
		bridge.setHomeView(player);
		assertSame(player, bridge.YuMeApp_GetApplicationContext());
		assertSame(shown, bridge.YuMeApp_GetActivityContext());
		// The ad area is reported as the full display size in pixels.
		YuMeAdViewInfo info = bridge.YuMeApp_GetAdViewInfo();
		assertEquals(display().widthPixels, info.width);
		assertEquals(display().heightPixels, info.height);
		assertEquals(0, info.left + info.top);
		assertEquals(shown.getStatusBarAndTitleBarHeight(), info.statusBarAndTitleBarHeight);
	}

	@Test
	public void deInitDropsTheSdkUntilCleanUp()
	{
		YuMe.init("12345");
		YuMeInterface bridge = YuMeInterface.getYuMeInterface();
		assertEquals("stand-in 1.0", bridge.getVersion());

		// deInit drops the bridge's SDK, so the version is null, the ad check fails, and the
		// status becomes UNKNOWN_ERROR.
		bridge.deInitYuMeSDK();
		assertNull(bridge.getVersion());
		assertFalse(YuMe.isSDKInit());
		assertEquals("UNKNOWN_ERROR", YuMe.getAdStatus());
		// Re-initialising the same bridge fails; only the fresh instance from cleanUp can init
		// again.
		YuMe.init("12345");
		assertEquals("INIT_FAILED", YuMe.getAdStatus());

		bridge.cleanUp();
		assertNotSame(bridge, YuMeInterface.getYuMeInterface());
		YuMe.init("12345");
		assertEquals("AD_READY_TO_PLAY", YuMe.getAdStatus());
	}
}
