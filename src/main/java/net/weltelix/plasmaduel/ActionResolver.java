/*
 * Declares the platform services the game can request: connectivity checks, interstitial and
 * banner ads, game-services sign-in, leaderboards, achievements, score submission, rating and
 * upgrading.
 */
package net.weltelix.plasmaduel;

public interface ActionResolver {

    boolean isconnected();

    void loadInterstitial();

    void showInterstitial();

    void showAds();

    void hideAds();

    void getLeaderboardGPGS(int lb);

    void loginGPGS();

    void rateGame();

    void getAchievementsGPGS();

    void submitScoreGPGS(int score, int lb);

    void unlockAchievementGPGS(int ach);

    boolean getSignedInGPGS();

    void signOutGPGS();

    void upgradeGame();
}
