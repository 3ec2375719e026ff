/*
 * Runs URLFetcher on a Robolectric activity and checks that openURL starts an ACTION_VIEW intent
 * carrying the given link as its data. Robolectric records started activities instead of launching
 * them, and shadowOf reads the next one back.
 */
package net.weltelix.plasmaduel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class URLFetcherTest {
	@Test
	public void openURLStartsAViewIntent() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new URLFetcher(activity).openURL(RoundTest.STORE);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(RoundTest.STORE, started.getDataString());
	}
}
