/*
 * Starts the game on Android. It builds a PlasmaDuel with a never-signed-in services object and a
 * URLFetcher bound to this activity, marks it unpaid, then lets libGDX initialize run it.
 */
package net.weltelix.plasmaduel;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class AndroidLauncher extends AndroidApplication {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlasmaDuel game = new PlasmaDuel(new PlayServicesStandIn(), new URLFetcher(this));
		// The billing stand-in answers unpaid.
		game.m_premium = false;
		initialize(game, new AndroidApplicationConfiguration());
	}
}
