/*
 * Drives purchases end to end: a launched MainActivity is told by reflection to start billing and
 * buy an index, the main looper is run so the store's handler starts a purchase activity, and the
 * test then hands that activity a result. Outcomes are read from the engine's log tag and from the
 * "100_candy_balls" preferences. The store's paid flag is static, so each test that sets it relies
 * on the After method to clear it.
 */
package com.dalsalix.liuballs;

import static com.dalsalix.liuballs.MainActivityTest.call;
import static com.dalsalix.liuballs.MainActivityTest.launch;
import static com.dalsalix.liuballs.MainActivityTest.logs;
import static com.dalsalix.liuballs.MainActivityTest.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.doodlemobile.gamecenter.billing.Store;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Purchases through the store, which answers unpaid unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	@After
	public void unpaid() {
		// The flag is static and outlives the test instance; without this reset a paid test would
		// make later unpaid tests grant goods.
		Store.setPaid(false);
	}

	static SharedPreferences saved() {
		// Same file name and mode that MainActivityTest uses when it seeds adFree, so both tests
		// see one store of values.
		return RuntimeEnvironment.getApplication().getSharedPreferences("100_candy_balls", Context.MODE_PRIVATE);
	}

	/** Starts billing and purchases index i; returns the purchase the store started. */
	static Intent startPurchase(MainActivity activity, int i) throws Exception {
		call(activity, "internalStartBilling");
		call(activity, "purchase", i);
		// Idling lets the store's handler run and call startActivityForResult; before this no
		// purchase activity has started.
		posted();
		// Throws if no purchase was started, since the returned value is dereferenced at once.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	static void buy(int i) throws Exception {
		MainActivity activity = launch();
		// RESULT_OK with an empty data intent; the store grants only if its paid flag is also set.
		shadowOf(activity).receiveResult(startPurchase(activity, i), Activity.RESULT_OK, new Intent());
	}

	@Test
	public void unpaidPurchaseGrantsNothing() throws Exception {
		buy(1);
		assertFalse(saved().contains("adFree"));
		assertEquals(List.of(), logs("UnityPlayer"));
	}

	@Test
	public void paidFirstSkuTellsTheGameOnly() throws Exception {
		Store.setPaid(true);
		buy(0);
		assertEquals(List.of("ScenceManager.onPurcaseSuccess(100candyballs_199)"), logs("UnityPlayer"));
		assertFalse(saved().contains("adFree"));
	}

	@Test
	public void paidPackRemovesAdsForTheNextLaunch() throws Exception {
		Store.setPaid(true);
		buy(3);
		assertEquals(List.of("ScenceManager.onPurcaseSuccess(100candyballs_1999)"), logs("UnityPlayer"));
		assertEquals(1, saved().getInt("adFree", 0));
		// Lets the first launch's delayed posts run before the log is cleared, so only the second
		// launch's messages are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowLog.clear();
		launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of(), posted());
	}

	@Test
	public void resultUnderAnotherRequestCodeIsNotTheStores() throws Exception {
		Store.setPaid(true);
		MainActivity activity = launch();
		Intent purchase = startPurchase(activity, 2);
		Intent other = new Intent("other");
		// Request code 7 differs from the store's, so its onActivityResult returns false and
		// nothing is logged; the pending purchase is kept, and the later result for it still
		// grants index 2.
		activity.startActivityForResult(other, 7);
		shadowOf(activity).receiveResult(other, Activity.RESULT_OK, new Intent());
		assertEquals(List.of(), logs("UnityPlayer"));
		shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, new Intent());
		assertEquals(List.of("ScenceManager.onPurcaseSuccess(100candyballs_999)"), logs("UnityPlayer"));
	}

	@Test
	public void endBillingStopsPurchases() throws Exception {
		MainActivity activity = launch();
		call(activity, "internalStartBilling");
		call(activity, "internalEndBilling");
		call(activity, "purchase", 1);
		posted();
		// After internalEndBilling the purchase call starts no activity, so this is null.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
