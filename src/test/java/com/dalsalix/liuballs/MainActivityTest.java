/*
 * Holds helpers that the other tests share, plus the tests for MainActivity itself. call reaches
 * any declared method through reflection; posted runs the main looper and keeps only the lines the
 * Platform handler printed; logs reads Robolectric's captured log for one tag. The captured log
 * accumulates over a test, so tests either clear it or compare whole lists after known steps.
 */
package com.dalsalix.liuballs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Calls MainActivity's methods by name, as the engine does, then runs the main looper. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The first declared method whose name and parameter count match wins; overloads with equal
	 * counts are not told apart. invoke unboxes the arguments, so call(activity, "purchase", 1)
	 * passes Integer 1 into an int parameter.
	 */
	static Object call(MainActivity activity, String name, Object... args) throws Exception {
		for (Method m : MainActivity.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(activity, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Runs what is due on the main looper, then returns the messages the platform's handler got. */
	static List<String> posted() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = logs("Platform");
		// Drops lifecycle lines such as "onCreate" and "onStop" that share the tag, leaving only
		// "what=..." messages.
		messages.removeIf(msg -> !msg.startsWith("what="));
		return messages;
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	static MainActivity launch() {
		// setup drives the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void launchShowsOverlayStartsServicesAndPostsCodesZeroAndFour() {
		MainActivity activity = launch();
		assertTrue(activity.findViewById(R.id.fake_loading).isShown());
		assertTrue(logs("Platform").contains("onCreate"));
		assertEquals(List.of("onStartSession YOUR_FLURRY_API_KEY"), logs("FlurryAgent"));
		// Right after launch only code 4 has been handled; code 0 arrives only after idling one
		// second.
		assertEquals(List.of("what=4 arg1=0 arg2=0 obj=null"), posted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// posted returns every handler line logged so far, so code 4 appears again ahead of code
		// 0.
		assertEquals(List.of("what=4 arg1=0 arg2=0 obj=null", "what=0 arg1=0 arg2=0 obj=null"), posted());
	}

	@Test
	public void launchWhenAdFreePostsNothing() {
		// commit writes synchronously, so the value is in place before launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("100_candy_balls", Context.MODE_PRIVATE)
				.edit().putInt("adFree", 1).commit();
		launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of(), posted());
	}

	@Test
	public void hideFakeLoadingHidesOverlay() throws Exception {
		MainActivity activity = launch();
		call(activity, "internalHideFakeLoading");
		posted();
		assertEquals(View.GONE, activity.findViewById(R.id.fake_loading).getVisibility());
	}

	@Test
	public void hideFullScreenSendsNoCloseWithNoAdShowingAndMoreGamesPostsTwo() throws Exception {
		MainActivity activity = launch();
		// Drains and clears launch-time posts so only the calls below are counted.
		posted();
		ShadowLog.clear();
		call(activity, "internalHideFullScreen");
		call(activity, "internalMoreGames");
		// Platform.isFullScreenShowing returns false, so internalHideFullScreen posts nothing and
		// only code 2 from internalMoreGames remains.
		assertEquals(List.of("what=2 arg1=0 arg2=0 obj=null"), posted());
	}

	@Test
	public void featureViewShowsAtPickedRectOnlyOncePickedAndHides() throws Exception {
		MainActivity activity = launch();
		posted();
		ShadowLog.clear();
		// Expected to post nothing while no other index has been given yet.
		call(activity, "internalShowFeatureView", 4);
		assertEquals(List.of(), posted());
		call(activity, "internalShowFeatureView", 2);
		call(activity, "internalShowFeatureView", 4);
		// Once 2 has been given, the call with 2 and the next call with 4 each post this same code
		// 5 message with arguments 14 and 12 and this Rect.
		String show = "what=5 arg1=14 arg2=12 obj=Rect(150, 405 - 630, 480)";
		assertEquals(List.of(show, show), posted());
		ShadowLog.clear();
		call(activity, "internalShowFeatureView", 1);
		call(activity, "internalHideFeatureView");
		call(activity, "internalShowFeatureView", 4);
		// After 1 and a hide, only the hide's code 6 appears; the call with 4 posts nothing.
		assertEquals(List.of("what=6 arg1=0 arg2=0 obj=null"), posted());
	}

	@Test
	public void showTotalToastsLatestText() throws Exception {
		MainActivity activity = launch();
		call(activity, "internalShowTotal", "Total: 120");
		posted();
		assertEquals("Total: 120", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void directToMarketOpensMarketOrToastsWhenNoneTakesIt() throws Exception {
		MainActivity activity = launch();
		call(activity, "internalDirectToMarket");
		posted();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.dalsalix.liuballs", intent.getDataString());
		assertNull(ShadowToast.getLatestToast());

		// With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
		// when nothing resolves the intent; the test expects a long "Market Not Work" toast in its
		// place.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		call(activity, "internalDirectToMarket");
		posted();
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void leftTimeCountsFromLaunch() throws Exception {
		long before = System.currentTimeMillis();
		MainActivity activity = launch();
		Thread.sleep(200);
		float left = (Float) call(activity, "internalGetLeftTime");
		// The time is in milliseconds: with a 200 ms sleep and, say, 230 ms since before, any
		// value from 200 to 230 passes.
		assertTrue(left >= 200 && left <= System.currentTimeMillis() - before);
	}

	@Test
	public void flurrySendLogsEvent() throws Exception {
		MainActivity activity = launch();
		call(activity, "flurrySend", "level_up");
		assertTrue(logs("FlurryAgent").contains("logEvent level_up"));
	}

	@Test
	public void stopAndDestroyEndSessionAndPlatformAndStore() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		call(activity, "internalStartBilling");
		posted();
		// Android requires pause before stop; stop is expected to end the analytics session and
		// stop the platform.
		controller.pause().stop();
		assertTrue(logs("FlurryAgent").contains("onEndSession"));
		assertTrue(logs("Platform").contains("onStop"));
		controller.destroy();
		assertTrue(logs("Platform").contains("onDestroy"));
		// After destroy, a purchase starts no activity even though billing was started.
		call(activity, "purchase", 1);
		posted();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void sharedPreferencesHelperStoresByKeyUnderItsName() {
		Context context = RuntimeEnvironment.getApplication();
		new SharedPreferencesHelper(context, "settings").putStr("name", "ann");
		new SharedPreferencesHelper(context, "settings").putInt("level", 7);
		SharedPreferencesHelper sp = new SharedPreferencesHelper(context, "settings");
		assertEquals("ann", sp.getStr("name", "none"));
		assertEquals(7, sp.getInt("level", 0));
		assertEquals("none", sp.getStr("missing", "none"));
		assertEquals(-1, sp.getInt("missing", -1));
		// Another name opens another preferences file, so level 7 saved under "settings" is not
		// seen and the default is returned.
		assertEquals(-1, new SharedPreferencesHelper(context, "other").getInt("level", -1));
	}
}
