/*
 * Plays whole rounds through TestGame. Taps reach a level's pregame, then clearSet destroys one
 * side's bricks and runs on to the result. The tests check ratings, stars, unlocks, the
 * preferences file, results buttons, chapter ends, trophies and pause. withOpen fills saved
 * progress with chosen locks opened, so a round can start deep in a chapter.
 */
package net.weltelix.plasmaduel;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

import com.badlogic.gdx.Preferences;

import net.weltelix.plasmaduel.PlasmaDuel.GameStates;

public class RoundTest {
	/**
	 * The rate button on the trophy popup must send this link, and URLFetcherTest opens it too.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=net.weltelix.plasmaduel";

	/** A saved game in which the given "lock" keys (chapter and level) are open. */
	static TestGame withOpen(String... keys) {
		Preferences prefs = TestGame.savedProgress();
		// The key is "lock" plus the chapter digit and the level digit, so "19" opens chapter 1,
		// level 9.
		for (String k : keys) prefs.putBoolean("lock" + k, false);
		prefs.flush();
		return TestGame.started(false);
	}

	@Test
	public void winningAOnePlayerRoundBringsTheResults() throws Exception {
		TestGame t = TestGame.started(true);
		t.toPregame(226, 372, 1);
		t.startRound();
		GameLogic pd = t.game.pd;
		int bonus = pd.m_time_bonus;
		// Clearing set 0 wins for the lower player, because paddle 1 is the one destroyed.
		t.clearSet(0);
		assertTrue(pd.m_paddles[0].active);
		assertFalse(pd.m_paddles[1].active);
		assertEquals(3, pd.m_rating);
		assertEquals(3, t.game.levelData[0][0].stars);
		assertTrue(pd.m_score >= 99);
		// The time bonus loses one point for every 2 units of m_gametime, with the fraction
		// dropped.
		assertEquals(bonus - (int)(pd.m_gametime/2), pd.m_time_bonus);
		assertTrue(pd.m_time_bonus > 0);
		assertFalse(t.game.levelData[0][1].lvllocked);
		assertTrue(t.game.levelData[1][0].lvllocked);
		// The round's end writes the preferences file: lock12 opens chapter 1, level 2, and star11
		// keeps the 3 stars of level 1.
		String saved = new String(Files.readAllBytes(TestGame.PREFS.toPath()));
		assertTrue(saved.contains("\"lock12\">false"));
		assertTrue(saved.contains("\"star11\">3"));
		// the best score is kept once a results button is chosen
		int score = pd.m_score + pd.m_time_bonus;
		t.tap(580, 425);
		t.tap(480, 784);
		assertEquals(score, t.game.levelData[0][0].hiscore);
		assertEquals(score, t.game.m_chapter_score[1]);
		assertEquals(score, t.game.m_chapter_score[0]);
	}

	@Test
	public void losingARoundUnlocksNothing() {
		TestGame t = TestGame.started(true);
		t.toPregame(226, 372, 1);
		t.startRound();
		// Losing gives no time bonus, stars, unlock or trophy, but the chapter total still records
		// the round's score.
		t.clearSet(1);
		assertFalse(t.game.pd.m_paddles[0].active);
		assertEquals(0, t.game.pd.m_time_bonus);
		assertEquals(t.game.pd.m_score, t.game.m_chapter_score[1]);
		assertEquals(0, t.game.levelData[0][0].stars);
		assertTrue(t.game.levelData[0][1].lvllocked);
		assertEquals(0, t.game.m_trophyalert);
	}

	@Test
	public void twoPlayerPaddlesFollowTouchesAndTheWinnerIsNamed() {
		TestGame t = TestGame.started(true);
		t.tap(523, 245);
		t.toPregame(226, 372, 1);
		t.tap(360, 784);
		t.tap(360, 296);
		t.until(GameStates.GAMEACTIVE, 30);
		// Pointer 0 at the bottom steers paddle 0 and pointer 1 at the top steers paddle 1.
		// mouseMoved then moves the upper paddle as well.
		t.game.touchDown(200, 900, 0, 0);
		t.game.touchDown(500, 150, 1, 0);
		t.frames(3);
		assertEquals(200, t.game.pd.m_paddles[0].posx, 0f);
		assertEquals(500, t.game.pd.m_paddles[1].posx, 0f);
		t.game.touchDragged(260, 900, 0);
		t.game.mouseMoved(440, 150);
		t.frames(1);
		assertEquals(260, t.game.pd.m_paddles[0].posx, 0f);
		assertEquals(440, t.game.pd.m_paddles[1].posx, 0f);
		t.clearSet(1);
		// player 2 won: the lower paddle is the one destroyed
		assertFalse(t.game.pd.m_paddles[0].active);
		assertTrue(t.game.pd.m_paddles[1].active);
	}

	@Test
	public void resultsButtonsReplayNextAndBack() {
		TestGame t = TestGame.started(true);
		t.toPregame(226, 372, 1);
		t.startRound();
		t.clearSet(0);
		t.tap(580, 425);	// the trophy popup
		// 240,784 replays level 1 straight into GAMEACTIVE. 480,784 goes on to level 2's pregame,
		// and 360,940 returns to level select.
		t.tap(240, 784);
		t.until(GameStates.GAMEACTIVE, 30);
		assertEquals(1, t.game.m_level);
		assertTrue(t.game.pd.m_paddles[1].active);
		t.clearSet(0);
		t.tap(480, 784);
		t.until(GameStates.PREGAME, 2);
		assertEquals(2, t.game.m_level);
		t.startRound();
		t.clearSet(0);
		t.tap(360, 940);
		assertEquals(GameStates.LVLSELECT, t.game.m_gamestate);
		assertEquals(1, t.game.m_chapter);
	}

	@Test
	public void afterLevelNineNextLeadsToTheChapterEndAndItsBonusLevel() {
		TestGame t = withOpen("19");
		t.toPregame(226, 372, 9);
		t.startRound();
		t.clearSet(0);
		// Winning chapter 1's last level opens chapter 2 and the second level of chapter 9.
		assertFalse(t.game.levelData[1][0].lvllocked);
		assertFalse(t.game.levelData[8][1].lvllocked);
		t.tap(580, 425);
		t.tap(480, 784);
		t.until(GameStates.CHAPTEREND, 2);
		t.frames(5);
		// 504,633 on the chapter end screen leads to that chapter 9 level's pregame.
		t.tap(504, 633);
		t.until(GameStates.PREGAME, 30);
		assertEquals(9, t.game.m_chapter);
		assertEquals(2, t.game.m_level);
	}

	@Test
	public void chapterEightEndLeadsToTheBonusLevels() {
		TestGame t = withOpen("81", "89");
		// The tile at 510,372 is chapter 8, and winning its level 9 completes all eight chapters.
		t.toPregame(510, 372, 9);
		t.startRound();
		t.clearSet(0);
		assertEquals(8, t.game.m_trophyalert);	// all eight chapters
		t.tap(580, 425);
		t.tap(480, 784);
		t.until(GameStates.CHAPTEREND, 2);
		t.frames(5);
		// 368,848 on chapter 8's end opens chapter 9's level select.
		t.tap(368, 848);
		t.until(GameStates.LVLSELECT, 30);
		assertEquals(9, t.game.m_chapter);
	}

	@Test
	public void losingChapterEightsLastLevelOffersNoNext() {
		TestGame t = withOpen("81", "89");
		t.toPregame(510, 372, 9);
		t.startRound();
		t.clearSet(1);
		// After this loss the Next position leaves the game in GAMEOVER.
		t.tap(480, 784);
		t.frames(5);
		assertEquals(GameStates.GAMEOVER, t.game.m_gamestate);
	}

	@Test
	public void aTrophyPopupRatesAndCloses() {
		TestGame t = TestGame.started(true);
		t.toPregame(226, 372, 1);
		t.startRound();
		t.clearSet(0);
		assertEquals(5, t.game.m_trophyalert);	// a perfect win
		assertTrue(t.game.m_trophies[4]);
		// 510,635 on the trophy popup is the rate button, and its link goes through the URL
		// fetcher TestGame records.
		t.tap(510, 635);
		assertEquals(STORE, t.links.get(0));
		t.tap(580, 425);
		assertEquals(0, t.game.m_trophyalert);
	}

	@Test
	public void savedProgressIsRestored() {
		TestGame t = TestGame.started(true);
		t.toPregame(226, 372, 1);
		t.startRound();
		t.clearSet(0);
		t.tap(580, 425);
		t.tap(480, 784);
		int best = t.game.levelData[0][0].hiscore;
		t.game.dispose();

		// The restart keeps the preferences, so stars, best score, chapter total, unlock and
		// trophy all come back.
		t = TestGame.started(false);
		assertEquals(3, t.game.levelData[0][0].stars);
		assertEquals(best, t.game.levelData[0][0].hiscore);
		assertEquals(best, t.game.m_chapter_score[1]);
		assertFalse(t.game.levelData[0][1].lvllocked);
		assertTrue(t.game.m_trophies[4]);
		assertEquals(4, t.game.m_starcount);
	}

	@Test
	public void pauseSuspendsAndResumeReturns() {
		TestGame t = TestGame.started(true);
		t.toPregame(226, 372, 1);
		t.startRound();
		t.frames(100);
		float y = t.game.pd.m_balls[0].posy;
		// While SUSPENDED, frames leave the ball where it was. resume returns to GAMEACTIVE, and
		// the ball moves again.
		t.game.pause();
		assertEquals(GameStates.SUSPENDED, t.game.m_gamestate);
		t.frames(20);
		assertEquals(y, t.game.pd.m_balls[0].posy, 0f);
		t.game.resume();
		assertEquals(GameStates.GAMEACTIVE, t.game.m_gamestate);
		t.frames(5);
		assertNotEquals(y, t.game.pd.m_balls[0].posy, 0f);

		// paused while loading: loading starts again, then the map
		t = new TestGame(true);
		// Pausing 10 frames into the 90-frame load and resuming starts loading again. 200 frames
		// leave room for a full load.
		t.frames(10);
		t.game.pause();
		t.game.resume();
		t.until(GameStates.MAINMENU, 200);
	}
}
