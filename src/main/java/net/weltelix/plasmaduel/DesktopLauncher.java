/*
 * Runs the same game on the desktop through LWJGL3. Links are opened by libGDX's net module
 * instead of an Android activity, and the game shows in a titled 480x720 window.
 */
package net.weltelix.plasmaduel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {
	public static void main(String[] args) {
		PlasmaDuel game = new PlasmaDuel(new PlayServicesStandIn(), new URLFetch() {
			@Override
			public void openURL(String url) {
				Gdx.net.openURI(url);
			}
		});
		// The billing stand-in answers unpaid.
		game.m_premium = false;
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Plasma Duel");
		// The game's 720x1080 space at two thirds
		config.setWindowedMode(480, 720);
		// This constructor runs the game loop until the window closes.
		new Lwjgl3Application(game, config);
	}
}
