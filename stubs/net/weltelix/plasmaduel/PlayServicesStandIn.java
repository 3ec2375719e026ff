// Stand-in for the Play services, ads and billing that the Android build would use: the player is
// never signed in, nothing is bought, and each call is only logged.
package net.weltelix.plasmaduel;

import com.badlogic.gdx.Gdx;

public class PlayServicesStandIn implements ActionResolver {
	static final String TAG = "PlayServicesStandIn";

	@Override
	public boolean isconnected() {
		return false;
	}

	@Override
	public void loadInterstitial() {
		Gdx.app.log(TAG, "loadInterstitial");
	}

	@Override
	public void showInterstitial() {
		Gdx.app.log(TAG, "showInterstitial");
	}

	@Override
	public void showAds() {
		Gdx.app.log(TAG, "showAds");
	}

	@Override
	public void hideAds() {
		Gdx.app.log(TAG, "hideAds");
	}

	@Override
	public void getLeaderboardGPGS(int lb) {
		Gdx.app.log(TAG, "getLeaderboardGPGS " + lb);
	}

	@Override
	public void loginGPGS() {
		Gdx.app.log(TAG, "loginGPGS");
	}

	@Override
	public void rateGame() {
		Gdx.app.log(TAG, "rateGame");
	}

	@Override
	public void getAchievementsGPGS() {
		Gdx.app.log(TAG, "getAchievementsGPGS");
	}

	@Override
	public void submitScoreGPGS(int score, int lb) {
		Gdx.app.log(TAG, "submitScoreGPGS score " + score + " leaderboard " + lb);
	}

	@Override
	public void unlockAchievementGPGS(int ach) {
		Gdx.app.log(TAG, "unlockAchievementGPGS " + ach);
	}

	@Override
	public boolean getSignedInGPGS() {
		return false;
	}

	@Override
	public void signOutGPGS() {
		Gdx.app.log(TAG, "signOutGPGS");
	}

	@Override
	public void upgradeGame() {
		// Billing can't be had here: the game stays unpaid.
		Gdx.app.log(TAG, "upgradeGame: the purchase can't be made here");
	}
}
