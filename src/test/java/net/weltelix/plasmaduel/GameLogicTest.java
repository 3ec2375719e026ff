/*
 * Tests GameLogic on its own. Each test writes a custom level file and loads it with resetGame for
 * one player on the 720x1080 field. It then checks how the file becomes two mirrored brick sets,
 * the star rating bands, exploder chains, losing a set and the effect of each bonus. Sounds are
 * mock objects, so destroying bricks plays nothing.
 */
package net.weltelix.plasmaduel;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;

public class GameLogicTest {
	GameLogic pd;
	ParticleManager pm = new ParticleManager();
	/**
	 * One MockSound fills every slot, so any sound index the logic uses is silent.
	 */
	Sound[] sounds = new Sound[15];

	@Before
	public void level() {
		// Sets up Gdx.files before the level file below is written.
		TestGame.backend();
		Arrays.fill(sounds, new MockSound());
		// the opponent digit '9' is out of range
		Gdx.files.local("data/lvlC8.txt").writeString("Test Level*9\r\n"
			+ "b#s#r#p#g#y<\r\n"
			+ "r*r*r#....r/\r\n"
			+ "............\r\n"
			+ "............\r\n"
			+ "r#..........\r\n", false);
		pd = new GameLogic(720, 1080);
		pd.m_players = 1;
		// Chapter 10, level 9 reads data/lvlC8.txt, the file just written: level n of that chapter
		// reads file n-1.
		pd.resetGame(10, 9);
	}

	@Test
	public void aLevelFileBuildsMirroredSetsWithHitsByColour() {
		assertEquals("Test Level", pd.m_levelName);
		assertEquals(0, pd.m_opponent[1].number);
		assertEquals(GameLogic.GAME_SPEED, pd.m_ballmaxspd);	// Bumble's cap
		// Hits follow the colour: blue 2, silver 99, red 1. The '..' cell at row 1, column 3 gives
		// 0.
		assertEquals(2, pd.m_bricks[0][0][0].hits);
		assertEquals(99, pd.m_bricks[0][0][1].hits);
		assertEquals(1, pd.m_bricks[0][0][2].hits);
		assertEquals(0, pd.m_bricks[0][1][3].hits);
		// Set 1 mirrors the columns: its column 5 is the file's column 0, 'b#', and its column 0
		// is the file's 'y<'.
		assertEquals('b', pd.m_bricks[1][0][5].colour);
		assertEquals(2, pd.m_bricks[1][0][5].hits);
		assertEquals('<', pd.m_bricks[1][0][0].type);
		// silver bricks and the centre row are not counted
		assertEquals(9, pd.m_brickcount[0]);
		assertEquals(9, pd.m_brickcount[1]);
		assertEquals(9, pd.m_fullcount);
		// Here the bonus is 90 less the 9 counted bricks, which is 81.
		assertEquals(90 - 9, pd.m_time_bonus);
		// With one player, paddle 0 is touch-controlled and paddle 1 is the computer's.
		assertEquals(1, pd.m_paddles[0].control);
		assertEquals(0, pd.m_paddles[1].control);
	}

	@Test
	public void ratingBands() {
		pd.m_fullcount = 20;
		// The rating is checked against 20 bricks in all. All 20 left gives 4 stars, 12 to 19 give
		// 3, 6 to 11 give 2, 1 to 5 give 1, and none gives 0.
		int[][] bands = { {20, 4}, {19, 3}, {12, 3}, {11, 2}, {6, 2}, {5, 1}, {1, 1}, {0, 0} };
		for (int[] b : bands) {
			pd.m_brickcount[1] = b[0];
			pd.calcRating(1);
			assertEquals("bricks " + b[0], b[1], pd.m_rating);
		}
		pd.m_brickcount[1] = 12;
		pd.calcRating(1);
		// Twelve bricks left in set 1 score 60.
		assertEquals(60, pd.m_score);
	}

	@Test
	public void exploderChainsRunThroughExplodersOnly() {
		// Row 1 starts with 'r*', 'r*', 'r#'. destroy removes the first brick and checkExplode
		// then sets off its blast.
		GameLogic.Brick first = pd.m_bricks[0][1][0];
		first.destroy(pm, sounds);
		first.checkExplode(pm, sounds);
		assertEquals(0, pd.m_bricks[0][1][1].hits);	// the next exploder
		assertEquals(0, pd.m_bricks[0][1][2].hits);	// blown by it
		assertEquals(1, pd.m_bricks[0][1][5].hits);	// out of reach
		assertEquals(1, pd.m_bricks[0][0][0].hits);	// blue loses one hit
		assertEquals(98, pd.m_bricks[0][0][1].hits);	// silver holds
		assertEquals(1, pd.m_bricks[0][0][2].hits);	// above a plain brick
		// Three bricks go: both exploders and the plain brick beside the second one. Silver and
		// the damaged blue are not removed.
		assertEquals(9 - 3, pd.m_brickcount[0]);
		assertEquals(1, pd.m_bricks[0][4][0].hits);		// the centre row is apart
	}

	@Test
	public void clearingASetDisablesTheOtherPaddle() {
		// Destroying every countable brick of set 1 ends the round for player 0.
		for (GameLogic.Brick[] row : pd.m_bricks[1])
			for (GameLogic.Brick b : row)
				if (b.hits > 0 && b.colour != 's') b.destroy(pm, sounds);
		assertFalse(pd.m_paddles[0].active);
		assertTrue(pd.m_paddles[1].active);
		pd.calcRating(1);
		assertEquals(0, pd.m_rating);
	}

	/** Drops a bonus of the given kind onto player 0's paddle. */
	void catchBonus(int kind) {
		pd.m_powerups[0].type = kind;
		pd.m_powerups[0].active = true;
		pd.m_powerups[0].ydir = -1;
		// The bonus is placed against the paddle's position, so one movePowerups step of 1 catches
		// it.
		pd.m_powerups[0].posx = (int)pd.m_paddles[0].posx - 24;
		pd.m_powerups[0].posy = (int)pd.m_paddles[0].posy + 32;
		pd.movePowerups(pm, sounds, 1f);
		assertFalse(pd.m_powerups[0].active);
	}

	@Test
	public void eachBonusDoesItsWork() {
		// a gold brick of set 0 releases its bonus toward player 0
		pd.m_bricks[0][0][5].destroy(pm, sounds);
		assertTrue(pd.m_powerups[0].active);
		assertEquals(GameLogic.SHRINK, pd.m_powerups[0].type);
		assertEquals(-1, pd.m_powerups[0].ydir);

		// Width has a floor of 0: a second SHRINK leaves it there, and EXPAND then raises it by
		// one.
		catchBonus(GameLogic.SHRINK);
		assertEquals(0, pd.m_paddles[0].width);
		catchBonus(GameLogic.SHRINK);
		assertEquals(0, pd.m_paddles[0].width);
		catchBonus(GameLogic.EXPAND);
		assertEquals(1, pd.m_paddles[0].width);
		// MULTI starts a second ball at the first ball's x.
		catchBonus(GameLogic.MULTI);
		assertEquals(2, pd.m_ballcount);
		assertTrue(pd.m_balls[1].active);
		assertEquals(pd.m_balls[0].posx, pd.m_balls[1].posx, 0f);
		catchBonus(GameLogic.LASER);
		assertEquals(1, pd.m_paddles[0].lasers);
		catchBonus(GameLogic.MISSILE);
		assertEquals(1, pd.m_paddles[0].missiles);
		int cap = pd.m_ballmaxspd;
		float speed = pd.m_balls[1].speed;
		// FASTER adds 5 both to the speed cap and to the speed of a ball in play.
		catchBonus(GameLogic.FASTER);
		assertEquals(cap + 5, pd.m_ballmaxspd);
		assertEquals(speed + 5, pd.m_balls[1].speed, 0f);
		// POWERBALL goes to ball 0 alone.
		catchBonus(GameLogic.POWERBALL);
		assertTrue(pd.m_balls[0].powerball);
		assertFalse(pd.m_balls[1].powerball);
		catchBonus(GameLogic.STUNBOMB);
		assertEquals(255, pd.m_paddles[0].stuncount);
		// a stunned paddle ignores the touch
		float x = pd.m_paddles[0].posx;
		pd.m_paddles[0].moveTouch(100, 250, 1f);
		assertEquals(x, pd.m_paddles[0].posx, 0f);
	}
}
