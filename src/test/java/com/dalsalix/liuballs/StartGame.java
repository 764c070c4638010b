package com.dalsalix.liuballs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the game: launches MainActivity, runs past the one-second post and prints the app's log. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		MainActivity activity = MainActivityTest.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("fake_loading shown: " + activity.findViewById(R.id.fake_loading).isShown());
	}
}
