/*
 * Runs a two-player brick duel. Each player p has a 5x6 wall m_bricks[p] to break, a paddle, two
 * bullet slots and an AI profile, and both players share seven ball slots and ten powerup slots.
 * resetGame builds the walls from a level text file or at random and resets every moving object;
 * after it, the caller drives movePaddles, moveBalls, moveBullets and movePowerups once per frame.
 * The inner classes read and write the outer arrays and counters directly, so a ball or bullet hit
 * goes through Brick.destroy, which updates brick counts, rating and streaks, deactivates the
 * other paddle once a wall is emptied, and drops powerups. Opponent computes targets that
 * Paddle.moveAI steers toward, and player 1's positions are mirrored as m_height minus its own y.
 */
package net.weltelix.plasmaduel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;

public class GameLogic {
	/**
	 * Powerup type codes stored in Powerup.type; Brick.destroy maps brick type characters to them
	 * and Powerup.move applies their effect to the paddle that catches them.
	 */
	static final short SHRINK = 0;
	static final short EXPAND = 1;
	static final short MULTI = 2;
	static final short LASER = 3;
	static final short FASTER = 4;
	static final short MISSILE = 5;
	static final short POWERBALL = 6;
	static final short STUNBOMB = 7;
	
	/**
	 * Base ball speed cap: resetGame uses GAME_SPEED plus opponent 1's level minus one, so level 4
	 * gives 23; a paddle hit may push a ball to twice the cap, and FASTER raises the cap by 5.
	 */
	static final short GAME_SPEED = 20;
			
	float 	m_gametime;
	
	/**
	 * 0 makes both paddles AI, 1 makes paddle 0 touch-driven against an AI paddle 1, and any other
	 * value makes both touch-driven; vibration only fires when it is above 0.
	 */
	public int m_players;
	/**
	 * Set by calcRating from wall 1's remaining counted bricks: m_rating ranges 0..4 and m_score
	 * 0..100.
	 */
	int		m_rating;
	int		m_score;
	/**
	 * Built in resetGame as 3 per wall-0 slot minus 1 per counted wall-0 brick, so a 30-slot wall
	 * with 24 counted bricks gives 90 - 24 = 66.
	 */
	int		m_time_bonus;
	
	String	m_levelName;
	/**
	 * Set once a ball destroys an explosive '*' brick in wall 1.
	 */
	boolean	m_splode;
	/**
	 * Set when a counted wall-1 brick is destroyed while m_lasthitter is 0.
	 */
	boolean m_selfhit;
	/**
	 * Statistics reset by resetGame. m_lasercount counts wall-0 bricks destroyed by player 0's
	 * bullets, and m_shieldcount counts player 1's bullets stopped by paddle 0. m_burstcount
	 * counts wall-0 bricks destroyed since paddle 0 last hit a ball while paddle 1 was active, and
	 * m_maxburst keeps its highest value.
	 */
	int 	m_lasercount, m_shieldcount, m_burstcount, m_maxburst;
	boolean m_vibrate;
	
	/**
	 * When true, resetGame reads the brick layout and opponent 1 from the level file; when false
	 * it builds a random wall that is mirrored left to right.
	 */
	boolean loadLevel = true;
	
	int		m_width;
	int		m_height;
	/**
	 * Volume factor applied to every sound played here.
	 */
	float	m_volf;
		
	/**
	 * m_ballcount bounds the slots moveBalls visits; resetGame sets it to 1 and MULTI raises it.
	 * m_fullcount is wall 1's counted bricks at level start and divides the score in calcRating.
	 * m_lasthitter is set to the side of a paddle that hits a ball, and to 1 by end walls and
	 * brick contacts.
	 */
	int 	m_ballcount, m_fullcount, m_lasthitter;
	int		m_ballmaxspd = 0;
	int 	m_ballminspd = 0;
	
	/**
	 * Per wall, the bricks that must be cleared: hits 1 or 2 in rows 0..3, so 's' bricks (99 hits)
	 * and the middle row 4 never count; when wall p reaches 0, paddle 1-p is deactivated.
	 */
	int[]	m_brickcount = new int[2];
		
	Opponent[] m_opponent = new Opponent[2];
	/**
	 * Indexed [wall][row][column]. Wall 0 lies in the half with y at or above m_height/2 and wall
	 * 1 in the other half. Rows 0..3, each m_height/24 tall, sit at the outer edge, and row 4 sits
	 * against the centre line.
	 */
	Brick[][][]	m_bricks = new Brick[2][5][6];
	/**
	 * Paddle p sits in the half opposite wall p, and its bullets fly toward wall p.
	 */
	Paddle[] m_paddles = new Paddle[2];
	/**
	 * Indexed [player][slot]; moveBullets decides per slot whether it fires a laser or a missile.
	 */
	Bullet[][] m_bullets = new Bullet[2][2];
	/**
	 * Slot 0 is the served ball after resetGame; MULTI activates further slots.
	 */
	Ball[] m_balls = new Ball[7];
	Powerup[] m_powerups = new Powerup[10];
	
	/**
	 * Stores the size before setupObjects because the Paddle constructor reads m_width and
	 * m_height. m_players still holds its default 0 here, so the cap starts at GAME_SPEED;
	 * resetGame recomputes it for each level.
	 */
	GameLogic(int w, int h) {
		m_width = w;
		m_height = h;
		setupObjects();
		m_opponent[1].number = 7;
		if (m_players > 0)
			m_ballmaxspd = (m_opponent[1].level-1) + GAME_SPEED;
		else
			m_ballmaxspd = GAME_SPEED;
			
		m_ballminspd = 15;
	}
		
	/**
	 * Steps each active powerup slot; each one moves, checks the paddles and applies its own
	 * effect.
	 */
	public void movePowerups(ParticleManager pm, Sound[] sounds, float deltaTime) {
		for (int i = 0; i < 10; i++)
			if (m_powerups[i].active) 
				m_powerups[i].move(pm, sounds, deltaTime);
	}
	
	/**
	 * An empty slot of an active, armed paddle tries to spawn. More than one missile makes both
	 * slots fire missiles; otherwise more than one laser makes both fire lasers; otherwise one
	 * missile uses slot 0 and one laser uses slot 1. With one of each, slot 0 fires missiles and
	 * slot 1 fires lasers, and each spawn is rate-limited by that bullet's timer.
	 */
	public void moveBullets(ParticleManager pm, Sound[] sounds, float deltaTime) {
		for (int i = 0; i < 2; i++)	 
			for (int b = 0; b < 2; b++) {
				if (m_paddles[i].active && (m_paddles[i].lasers > 0 || m_paddles[i].missiles > 0)) {
					if (!m_bullets[i][b].active) {
						if (m_paddles[i].missiles > 1)
							m_bullets[i][b].spawn(sounds, deltaTime, i, true);
						else if (m_paddles[i].lasers > 1)
							m_bullets[i][b].spawn(sounds, deltaTime, i, false);
						else if (m_paddles[i].missiles == 1 && b == 0)
							m_bullets[i][b].spawn(sounds, deltaTime, i, true);
						else if (m_paddles[i].lasers == 1 && b == 1) 
							m_bullets[i][b].spawn(sounds, deltaTime, i, false);		
					}
				}
				// A bullet spawned this frame also moves in the same call.
				if (m_bullets[i][b].active)
					m_bullets[i][b].move(pm, sounds, deltaTime, i);				
			}
	}
	
	/**
	 * Dispatches each paddle by its control value: 0 AI, 1 touch, 2 tilt; x and y hold one touch
	 * point per player.
	 */
	public void movePaddles(int[] x, int[] y, float deltaTime) {
		for (int i = 0; i < 2; i++) {
			switch (m_paddles[i].control) {
			case 0: m_paddles[i].moveAI(deltaTime); break;
			// Touch y is converted per player before moveTouch, which ignores points outside
			// 1..m_height/2-1; for player 0 a raw y of 800 becomes 960 - 800 + 196 = 356.
			case 1: if (i == 1)
					m_paddles[i].moveTouch(x[i], y[i]+72, deltaTime);
				else
					m_paddles[i].moveTouch(x[i], 960-y[i]+196, deltaTime);
				break;
			case 2: m_paddles[i].moveTilt(deltaTime); break;
			}
		}	
	}
	
	/**
	 * Visits the first m_ballcount slots; MULTI raises the count as it activates slots.
	 */
	public void moveBalls(ParticleManager pm, Sound[] sounds, float deltaTime) {
		for (int i = 0; i < m_ballcount; i++) 
			if (m_balls[i].active)
				m_balls[i].move(pm, sounds, deltaTime);
	}
	
	/**
	 * Rates wall p's remaining counted bricks against m_fullcount. With m_fullcount 20, quart is
	 * 5: all 20 gives 4, above 11 gives 3, above 5 gives 2, any left gives 1 and none gives 0. The
	 * score is 100/20 per brick, so 12 bricks score 60.
	 */
	void calcRating(int p) {
		int	quart = m_fullcount / 4; 
		if (m_brickcount[p] == m_fullcount) 
			m_rating = 4;		
		else if (m_brickcount[p] > quart*2+1) 
			m_rating = 3;	
		else if (m_brickcount[p] > quart) 
			m_rating = 2; 		
		else if (m_brickcount[p] > 0) 
			m_rating = 1; 		
		else 
			m_rating = 0;		
		
		float scr = 100.0f / m_fullcount;		
		m_score = (int)(scr * m_brickcount[p]);	
	}
	
	/**
	 * Loads one of eight fixed AI profiles into opponent p, with intel, react, judge, cool and
	 * level each in 1..4, and restarts mood at 1. Numbers outside 0..7 still set number and mood
	 * but leave the other fields as they were.
	 */
	void SetOpponent(int p, int ai) {
		m_opponent[p].number = ai;
		m_opponent[p].mood = 1;
		
		switch (ai) {
		case 0: m_opponent[p].intel = 2; 
				m_opponent[p].react = 1;
				m_opponent[p].judge = 1;
				m_opponent[p].cool = 1;
				m_opponent[p].level = 1;
				m_opponent[p].opname = "Bumble";
				m_opponent[p].opdescrip = "(Cleaning Droid)"; 
				m_opponent[p].opintro = "Foreign Contaminant detected!"; 
				break;
		case 1: m_opponent[p].intel = 1; 
				m_opponent[p].react = 2; 
				m_opponent[p].judge = 2;
				m_opponent[p].cool = 1;
				m_opponent[p].level = 1;
				m_opponent[p].opname = "Clyde";
				m_opponent[p].opdescrip = "(Maintenance Bot)"; 
				m_opponent[p].opintro = "Prepare for reprogramming!"; 
				break;
		case 2: m_opponent[p].intel = 1; 
				m_opponent[p].react = 2;
				m_opponent[p].judge = 4;
				m_opponent[p].cool = 2;
				m_opponent[p].level = 2;
				m_opponent[p].opname = "Kane";
				m_opponent[p].opdescrip = "(Cyborg Translator)"; 
				m_opponent[p].opintro = "How did you get here?"; 
				break;
		case 3: m_opponent[p].intel = 3; 
				m_opponent[p].react = 2; 
				m_opponent[p].judge = 3; 
				m_opponent[p].cool = 2;
				m_opponent[p].level = 2;
				m_opponent[p].opname = "Ziggy";
				m_opponent[p].opdescrip = "(Security Guard)"; 
				m_opponent[p].opintro = "Please leave this facility"; 
				break;
		case 4: m_opponent[p].intel = 4; 
				m_opponent[p].react = 3;
				m_opponent[p].judge = 2;
				m_opponent[p].cool = 3;
				m_opponent[p].level = 3;
				m_opponent[p].opname = "Baiza";
				m_opponent[p].opdescrip = "(Surveilance Drone)"; 
				m_opponent[p].opintro = "We are watching you"; 
				break;
		case 5: m_opponent[p].intel = 3;
				m_opponent[p].react = 3;
				m_opponent[p].judge = 3;
				m_opponent[p].cool = 1;  
				m_opponent[p].level = 3;
				m_opponent[p].opname = "Dexter";
				m_opponent[p].opdescrip = "(Reconnaissance Probe)"; 
				m_opponent[p].opintro = "Time to swim with the big fish"; 
				break;
		case 6: m_opponent[p].intel = 3;  
				m_opponent[p].react = 3; 
				m_opponent[p].judge = 4;
				m_opponent[p].cool = 3;
				m_opponent[p].level = 4;
				m_opponent[p].opname = "Raggerty";
				m_opponent[p].opdescrip = "(Infiltration Agent)"; 
				m_opponent[p].opintro = "Perhaps we can negotiate?"; 
				break;
		case 7: m_opponent[p].intel = 4;  
				m_opponent[p].react = 4;
				m_opponent[p].judge = 4;
				m_opponent[p].cool = 4;
				m_opponent[p].level = 4;
				m_opponent[p].opname = "Jericho";
				m_opponent[p].opdescrip = "(Combat Mechanoid)"; 
				m_opponent[p].opintro = "Engaging battle mode!"; 
				break;
		default: break;
		}
	}
	
	/**
	 * Allocates every object once; resetGame and the game loop reuse them in place, so later code
	 * indexes these arrays without null checks.
	 */
	void setupObjects() {
		for (int i = 0; i < 2; i++)
			m_opponent[i] = new Opponent();

				
		for (int i = 0; i < 2; i++)
			for (int y = 0; y < 5; y++) 
				for (int x = 0; x < 6; x++) 
					m_bricks[i][y][x] = new Brick();
		
		for (int i = 0; i < 2; i++)
			m_paddles[i] = new Paddle(i);
		
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2; j++)
				m_bullets[i][j] = new Bullet();
			
		for (int i = 0; i < 7; i++) 
			m_balls[i] = new Ball();
			
		for (int i = 0; i < 10; i++)
			m_powerups[i] = new Powerup();		
	}
	
	/**
	 * Prepares a level. chp below 10 reads the internal file data/lvl<chp-1><lvl-1>.txt, otherwise
	 * the local file data/lvlC<lvl-1>.txt, so chp 2 and lvl 3 read data/lvl12.txt. If the file is
	 * missing, walls, opponents, m_fullcount and m_time_bonus keep their previous values, and only
	 * the cap and the moving objects are reset.
	 */
	public void resetGame(int chp, int lvl) {
		m_ballminspd = 15;
		m_lasercount = 0;
		m_shieldcount = 0;
		m_burstcount = 0;
		m_maxburst = 0;
		m_gametime = 0;
		m_splode = false;
		m_selfhit = false;
		
		String fname;
		boolean exists;
		if (chp < 10) {
			fname = "data/lvl" + String.valueOf(chp-1) + String.valueOf(lvl-1) + ".txt";
			exists = Gdx.files.internal(fname).exists();
		} else {
			fname = "data/lvlC" + String.valueOf(lvl-1) + ".txt";
			exists = Gdx.files.local(fname).exists();			
		}
		
		if (exists) {
			FileHandle lvFile;
			
			if (chp < 10)
				lvFile = Gdx.files.internal(fname);
			else
			 	lvFile = Gdx.files.local(fname);
						
			// The file is read as 14-character records: record 0 holds the level name in
			// characters 0..9 and opponent 1's number in character 11, and records 1..5 hold rows
			// 0..4 as colour/type character pairs.
			String lvLine = "";
			String lvText = "";
			// Stays RANDOM when loadLevel is off.
			m_levelName = "RANDOM";
			
			if (loadLevel) {
				lvText = lvFile.readString();						
				lvLine = lvText.substring(0,14);
				m_levelName = lvLine.substring(0, 10);
			}
			
			for (int i=0; i < 2; i++) {
				int ai;
				// Opponent 0, and both opponents in random mode, use lvl - 1 capped at 7; with a
				// file, opponent 1 comes from the digit at position 11.
				if (!loadLevel || i == 0) {
					ai = lvl - 1;
					if (ai > 7)
						ai = 7;
					
					m_opponent[i].number = ai;
				} else {
					char n = lvLine.charAt(11);
					// Subtracting 48 turns an ASCII digit into its value; anything outside 0..7
					// falls back to opponent 0.
					ai = n - 48;
					if (ai < 0 || ai > 7)
						ai = 0;
					
					m_opponent[i].number = ai;
				}
				
				SetOpponent(i, m_opponent[i].number);		
				m_opponent[i].mood = 1;
				// Clearing deviation stops an aim offset from the previous level from carrying
				// over.
				m_opponent[i].deviation = 0;
			}
				
			m_time_bonus = 0;
			
			// Wall 0 is filled from the file or at random and wall 1 copies it, while counts and
			// the time bonus are tallied per brick.
			for (int i=0; i < 2; i++) {
				m_brickcount[i] = 0;
				for (int y=0; y < 5; y++) {
					// Record y+1 holds row y; only wall 0 reads it, since wall 1 copies.
					if (loadLevel && i == 0) 
						lvLine = lvText.substring((y+1) * 14, ((y+1) * 14)+14);
					
					for (int x=0; x < 6; x++) {
						m_bricks[i][y][x].x = x;
						m_bricks[i][y][x].y = y;
						m_bricks[i][y][x].player = i; 
						
						if (loadLevel) {
							if (i == 0) {
								m_bricks[i][y][x].colour = lvLine.charAt(x*2);
								m_bricks[i][y][x].type = lvLine.charAt(x*2+1);
							} else {
								// Wall 1 mirrors wall 0 left to right, so column x copies column 5
								// - x.
								m_bricks[i][y][x].colour = m_bricks[0][y][5-x].colour;
								m_bricks[i][y][x].type = m_bricks[0][y][5-x].type;
							}
						} else {
							// Random walls take a fixed colour character per row, with rows 0 and
							// 4 sharing 'r'.
							switch (y) {
								case 0 : m_bricks[i][y][x].colour = 'r'; break;
								case 1 : m_bricks[i][y][x].colour = 'p'; break;
								case 2 : m_bricks[i][y][x].colour = 'g'; break;
								case 3 : m_bricks[i][y][x].colour = 'b'; break;
								case 4 : m_bricks[i][y][x].colour = 'r'; break;
							}
							
							m_bricks[i][y][x].type = '#';
						}
											
						if (loadLevel) {
							if (i == 0) {
								// '.' marks an empty slot with 0 hits; otherwise colour 'b' takes
								// 2 hits, 's' takes 99 and every other colour 1.
								if (m_bricks[i][y][x].type != '.') {
									m_bricks[i][y][x].hits = 1;										
									if (m_bricks[i][y][x].colour == 'b')
										m_bricks[i][y][x].hits = 2;											
									if (m_bricks[i][y][x].colour == 's')
										m_bricks[i][y][x].hits = 99;								
								} else {
									m_bricks[i][y][x].hits = 0;
								}
							} else {
								m_bricks[i][y][x].hits = m_bricks[0][y][5-x].hits;
							}
						} else {
							if (i == 0) {
								// Columns 0..2 get 0 or 1 hit at random and columns 3..5 copy
								// their mirror 5 - x, so each random row is left-right symmetric;
								// wall 1 then copies wall 0 column for column.
								if (x < 3) {
									if (MathUtils.random(1) == 0) 
										m_bricks[i][y][x].hits = 1;
									else
										m_bricks[i][y][x].hits = 0;
								} else
									m_bricks[i][y][x].hits = m_bricks[i][y][5-x].hits;
							} else {
								m_bricks[i][y][x].hits = m_bricks[0][y][x].hits;
							}
						}																	
								
						// Every wall-0 slot adds 3 to the bonus, counted or not.
						if (i == 0)
							m_time_bonus += 3;
						
						// Only rows 0..3 with 1 or 2 hits count, matching the bricks Brick.destroy
						// subtracts.
						if (m_bricks[i][y][x].hits > 0 && m_bricks[i][y][x].hits < 3 && y < 4) {
							m_brickcount[i]++;
							if (i == 0)
								m_time_bonus -= 1;
						}
					}
					
					// One random column per row becomes a powerup brick; column 1 keeps type '#'
					// and so drops nothing. Each wall draws its own column, and the pick ignores
					// whether that slot has any hits.
					if (!loadLevel) {
						int sp = MathUtils.random(0, 5);
						m_bricks[i][y][sp].colour = 'y';		
						switch (sp) {
							case 0 : m_bricks[i][y][sp].type = '<'; break;
							case 2 : m_bricks[i][y][sp].type = '>'; break;
							case 3 : m_bricks[i][y][sp].type = '%'; break;
							case 4 : m_bricks[i][y][sp].type = '^'; break;
							case 5 : m_bricks[i][y][sp].type = '+'; break;
						}
						
					}
				}
			}
				
			// Wall 1's count becomes the denominator calcRating uses for the whole level.
			m_fullcount = m_brickcount[1];
						
		}
		// The cap follows the opponent just set up for this level.
		m_ballmaxspd = (m_opponent[1].level-1) + GAME_SPEED;
			
		// Paddles restart centred at the lowest allowed depth m_height/6, at width 1, unarmed and
		// unstunned.
		for (int i=0; i<2; i++) {
			m_paddles[i].posx = m_width / 2;
			m_paddles[i].posy = m_height / 6;
			m_paddles[i].movx = 0.0f;
			m_paddles[i].movy = 0.0f;
			m_paddles[i].width = 1;
			m_paddles[i].lasers = 0;
			m_paddles[i].missiles = 0;
			m_paddles[i].control = 1-i;
			m_paddles[i].active = true;
			m_paddles[i].visible = true;			
			m_paddles[i].stuncount = 0;
		}
		
		// Paddle 1 starts inactive when wall 1 has nothing to clear.
		if (m_brickcount[1] == 0)
			m_paddles[1].active = false;
		
		if (m_players == 0) {
			m_paddles[0].control = 0;
			m_paddles[1].control = 0;
		} else if (m_players == 1) {
			m_paddles[0].control = 1;
			m_paddles[1].control = 0;
		} else {
			m_paddles[0].control = 1;
			m_paddles[1].control = 1;
		}
				
		for (int i=0; i<2; i++)  
			for (int j=0; j<2; j++) {
				// The timer starts at 150 so the first spawn attempt fires as soon as any positive
				// deltaTime is added.
				m_bullets[i][j].timer = 150.0f;
				m_bullets[i][j].posx = 0;
				m_bullets[i][j].posy = 0;
				m_bullets[i][j].ydir = 0;
				m_bullets[i][j].active = false;
			}
			
		// Ball 0 starts still, just off centre, at speed 0. The minimum-speed ramp in Ball.move
		// launches it by adding 0.1 per unit of deltaTime until m_ballminspd is reached; the other
		// slots are parked inactive with random headings.
		m_ballcount = 1;
		m_balls[0].angle = 180;
		m_balls[0].speed = 0.0f;
		m_balls[0].posx = m_width / 2;
		m_balls[0].posy = (m_height / 2) - (m_height / 24); 
		m_balls[0].movx = 0.0f;
		m_balls[0].movy = 0.0f;
		m_balls[0].active = true;
		m_balls[0].powerball = false;
		m_balls[0].spin = 0;
		m_balls[0].spincounter = 0;
		
		for (int i = 1; i < 7; i++) {
			m_balls[i].angle = MathUtils.random(0, 360);
			m_balls[i].speed = 20;
			m_balls[i].posx = 320;
			m_balls[i].posy = 480;
			m_balls[i].movx = Common.GetXbyAngle(m_balls[i].angle, m_balls[i].speed);
			m_balls[i].movy = Common.GetYbyAngle(m_balls[i].angle, m_balls[i].speed);
			m_balls[i].active = false;
			m_balls[i].powerball = false;
			m_balls[i].spin = 0;
			m_balls[i].spincounter = 0;
		}				
		
		for (int i = 0; i < 10; i++) {
			m_powerups[i].posx = 0;
			m_powerups[i].posy = 0;
			m_powerups[i].ydir = 0;
			m_powerups[i].active = false;
			m_powerups[i].type = 0;
		}
	}
	
	/**
	 * A ball with a heading in degrees and a speed; movx and movy are the velocity per unit of
	 * deltaTime derived from them, and spin is a pending heading change applied in steps.
	 */
	class Ball {
		float posx;
		float posy;
		float movx;
		float movy;
		int angle;
		float speed;
		boolean active;
		int spin;
		int spincounter;
		boolean powerball;
		
		/**
		 * Each call runs in this order: wall bounce, paddle contact, brick contact, speed
		 * relaxation toward the caps, integration by deltaTime, then spin decay. Collision tests
		 * use the integer position taken on entry.
		 */
		void move(ParticleManager pm, Sound[] sounds, float deltaTime) {
			int	ballx = (int)posx;
			int	bally = (int)posy;
		
			// The ball is kept within x 4..m_width-16 and y 4..m_height-4.
			if (ballx > m_width - 16 || ballx < 4 || bally > m_height - 4 || bally < 4) {
				
				// A wall contact ends any spin, applying (int)(spin * deltaTime) * 2 degrees once
				// before the bounce.
				if (spin != 0) {
					angle = (angle - (int)(spin * deltaTime) * 2) % 360;
					movx = Common.GetXbyAngle(angle, speed);
					movy = Common.GetYbyAngle(angle, speed);
					spincounter = 0;
					spin = 0;
				}
				
				if (ballx > m_width - 16) {
					if (movx > 1) {						
						// Bounce volume scales with the speed into the wall: movx 16 gives 16/32 =
						// 0.5 before m_volf, and each wall uses its own pitch.
						float vol = movx / 32;
						if (vol < 0)
							vol = 0;
						
						if (vol > 1)
							vol = 1;
						
						vol *= m_volf;
						
						long id = sounds[9].play(vol);
						sounds[9].setPitch(id, 1.05f);
					}					
					posx = m_width - 16;
					movx = 0 - movx;
				} else if (ballx < 4) {
					if (movx < -1) {						
						float vol = (0 - movx) / 32;
						if (vol < 0)
							vol = 0;
						
						if (vol > 1)
							vol = 1;
						
						vol *= m_volf;
						
						long id = sounds[9].play(vol);						
						sounds[9].setPitch(id, 1.0f);
					}					
					posx = 4;
					movx = 0 - movx;
				}					
					
				if (bally > m_height - 4) {
					posy = m_height - 4;
					
					float vol = movy / 32;
					if (vol < 0)
						vol = 0;
					
					if (vol > 1)
						vol = 1;
					
					vol *= m_volf;
					movy = 0 - movy;
					long id = sounds[9].play(vol);
					sounds[9].setPitch(id, 0.95f);
					
					// Hitting either end wall records player 1 as the last hitter.
					m_lasthitter = 1;
				} else if (bally < 4) {
					posy = 4;
					movy = 0 - movy;
					// movy is flipped before the volume is read at this end but after it at the
					// other, so in both cases a ball moving into the wall gives a positive volume.
					float vol = movy / 32;
					if (vol < 0)
						vol = 0;
					
					if (vol > 1)
						vol = 1;
					
					vol *= m_volf;
					long id = sounds[9].play(vol);
					sounds[9].setPitch(id, 0.9f);		
					
					m_lasthitter = 1;
				}				
								
				// The heading is rebuilt from the reflected velocity, then nudged by 5 degrees at
				// the end walls and at the side walls, with 10 at a side wall within m_height/6 of
				// either end. The side checks use the entry ballx, so they apply only if the ball
				// had passed m_width-4 or gone below 4.
				angle = Common.GetDir((int)movx * 10, (int)movy * 10);
				
				if ((movy <= 0 && ballx > m_width - 4) || (movy > 0 && ballx < 4)) {
					angle -= 5;
					if (posy < m_height/6 || posy > m_height - (m_height/6))
						angle -= 5;
				}
				
				if ((movy >= 0 && ballx > m_width - 4) || (movy < 0 && ballx < 4)) {
					angle +=5;
					if (posy < m_height/6 || posy > m_height - (m_height/6))
						angle += 5;
				}
				
				if ((bally > m_height - 4 && movx > 0) || (bally < 4 && movx <= 0))
					angle -= 5;
				
				if ((bally > m_height - 4 && movx < 0) || (bally < 4 && movx >= 0))
					angle += 5;
				
				// Adds a random -2..+2 degrees; Java's % keeps the sign, so the angle can end up
				// negative.
				angle = (angle + (MathUtils.random(0, 5) - 2)) % 360;
				
				movx = Common.GetXbyAngle(angle, speed);
				movy = Common.GetYbyAngle(angle, speed);
				
				// Only ballx is refreshed here; bally keeps its entry value for the checks below.
				ballx = (int)posx;				
			}			
					
			for (int side = 0; side < 2; side++)
				if (m_paddles[side].active) {
					// A paddle is skipped while the ball moves away from it faster than 2: paddle
					// 0 for movy above 2, paddle 1 for movy below -2.
					if ((side == 0 && movy > 2) || (side == 1 && movy < -2))
						continue;
				
					int	padx = (int)m_paddles[side].posx;
					// The half-width grows by 24 per width step; width 1 gives 80, so the ball
					// must lie strictly between padx - 64 and padx + 80.
					int padwidth = m_paddles[side].width * 24 + 32 + 24;
					float pady;
					
					// Paddle 1's y is mirrored from m_height; warpy lowers the bottom of each
					// paddle's catch band.
					if (side == 1)
						pady = m_height - (m_paddles[side].posy + 10);
					else
						pady = m_paddles[side].posy + 32;
					
					if (((side == 1 && bally < pady + 32 && bally > pady - (m_paddles[side].warpy + 40))
							|| (side == 0 && bally < pady + 16 && bally > pady - (m_paddles[side].warpy + 64)))
							&& ballx < padx + padwidth && ballx > padx - padwidth + 16) 
					{						
						// A paddle-0 hit ends player 0's burst streak while paddle 1 is still in
						// play.
						if (side == 0) {
							if (m_paddles[1].active)
								m_burstcount = 0;
							
							sounds[10].play(m_volf);
						} else 
							sounds[8].play(m_volf);
						    														
						if (m_vibrate && m_players > 0)
							Gdx.input.vibrate(50);
						
						// Spin is half the sideways speed difference: paddle movx 10 against ball
						// movx -4 gives 7, and a six-call countdown starts; paddle 0 reverses the
						// sign.
						spin = (int)((m_paddles[side].movx - movx) / 2);
						if (spin != 0)
							spincounter = 6;
						
						if (side == 1)
							pady += 48;
						else {
							pady -= 16;
							spin = 0 - spin;
						}						
						
						// The new heading points toward the ball from an anchor level with padx,
						// at pady+16 for paddle 1 or pady-48 for paddle 0, plus -2..+2 degrees.
						int bouncedir = Common.GetDir((ballx - padx) * 10, (bally - ((int)pady - 32)) * 10);
						angle = ((MathUtils.random(0, 5)-2) + bouncedir) % 360;
						
						// Headings too flat for the paddle are folded. For paddle 1, 350 gives d =
						// 65 and becomes 190, and 10 becomes 170; for paddle 0, 106 becomes 74 and
						// 254 becomes 286.
						if (side == 1) {
							if (angle > 345 || angle < 15) {
								int d = (angle + 75) % 360; 	
								angle = 255 - d;								
							}												
						} else {
							if (angle > 105 && angle < 255) {
								int d = angle - 105;
								angle = (435 - d) %360;								
							}	
						}
						
						// Each hit adds 1 plus half the paddle's vertical speed, so movy 8 adds 5,
						// up to twice m_ballmaxspd; the relaxation step below then brings the
						// speed back toward the cap.
						float abspeed = Math.abs(m_paddles[side].movy);
						speed += 1.0f + (abspeed / 2);
						
						if (speed > m_ballmaxspd * 2)
							speed = m_ballmaxspd * 2;
						
						movx = Common.GetXbyAngle(angle, speed);
						movy = Common.GetYbyAngle(angle, speed);												
						// The ball moves one unscaled step sideways and is carried along with the
						// paddle's vertical motion.
						posx += movx;
						posy += m_paddles[side].movy;
													
						m_lasthitter = side;
						
					}
				}
				
			// Brick checks use the wall of the half the ball is in. They only run in the bands
			// where bricks exist: within m_height/6 of either end, which holds rows 0..3, or
			// within one brick height of the centre, which holds row 4.
			int	side = 0;
			
			if (bally < m_height / 2)
				side = 1;
			
			int brickHeight = m_height / 24;
			int brickWidth = m_width / 6;
			
			if (bally < m_height / 6 || bally > m_height - (m_height / 6)
					|| (bally > (m_height / 2) - brickHeight && bally < (m_height / 2) + brickHeight)) 				
			{	
				for (int y=0; y < 5; y++)
					for (int x=0; x < 6; x++)
						if (m_bricks[side][y][x].hits > 0)  {
							int brickx = x*brickWidth; 			// x position
							int bricky = y*brickHeight; 		// y position
							
							if (y == 4)
								bricky = (m_height / 2) - brickHeight;
														
							// Wall 0 is mirrored into the high-y half, so its row 0 sits at
							// m_height - brickHeight.
							if (side == 0)
								bricky = m_height - brickHeight - bricky;
							
							if (ballx >= brickx && ballx <= brickx + brickWidth && bally >= bricky && bally <= bricky + brickHeight) 
							{							
								long id = sounds[9].play(m_volf);
								sounds[9].setPitch(id, 1.1f);
								// The previous position, one unscaled step back, decides the
								// bounce axis. Coming from within the brick's y range means a side
								// hit. Coming from the left or right past an open neighbour, the
								// corner is resolved by comparing horizontal and vertical offsets.
								int xs = (int)(posx - movx);
								int ys = (int)(posy - movy);
								
								// 0 = vertical bounce, 1 = horizontal bounce
								int	hitside = 0;
								
								if (ys > bricky && ys < bricky + brickHeight)
									hitside = 1;
								else if (xs < brickx && (x == 0 || m_bricks[side][y][x-1].hits == 0)) 
								{ 
							      int chkx = (brickx + 8) - (int)posx;
								  int chky = Math.abs((bricky + 8) - (int)posy);
								  if (chkx - chky > 0)								
								  	hitside = 1;																		
								}
								else if (xs > brickx +  brickWidth && (x == 5 || m_bricks[side][y][x+1].hits == 0)) 
								{						
							      int chkx  = (int)posx - (brickx + 32);
								  int chky = Math.abs((bricky + 8) - (int)posy);
								  if (chkx - chky > 0)
								  	hitside = 1;
								}
								
								int	bouncedir;
							
								// A powerball passes through bricks without bouncing unless the
								// brick's colour is 's'; the damage step below still applies.
								if (!powerball || m_bricks[side][y][x].colour == 's') {
									posx -= movx;
									posy -= movy;
								
									// Side hits flip movx. On deflector types '/', '\\' and 'v',
									// the heading then turns 45 degrees depending on approach and
									// on which wall the row belongs to. It is then clamped to
									// 350/190 for negative movx and to 10/170 for positive movx.
									if (hitside == 1) {
										movx = 0 - movx;
										bouncedir = Common.GetDir((int)movx * 10, (int)movy * 10);
										
										if (m_bricks[side][y][x].type == '/' || m_bricks[side][y][x].type == '\\' || m_bricks[side][y][x].type == 'v') 
										{
											char brickType = m_bricks[side][y][x].type;
											if (brickType == '/' && movx > 0 && ((y < 4 && side == 0) || (y == 4 && side == 1)))
												bouncedir += 45;
											else if (brickType == '/' && movx < 0 && ((y < 4 && side == 1) || (y == 4 && side == 0))) 
												bouncedir += 45;
											else if (brickType == '\\' && movx < 0 && ((y < 4 && side == 0) || (y == 4 && side == 1)))
												bouncedir -= 45;
											else if (brickType == '\\' && movx > 0 && ((y < 4 && side == 1) || (y == 4 && side == 0)))
												bouncedir -= 45;
											else if (brickType == 'v' && movx > 0 && ((y < 4 && side == 0) || (y == 4 && side == 1)))
												bouncedir += 45;
											else if (brickType == 'v' && movx < 0 && ((y < 4 && side == 0) || (y == 4 && side == 1)))
												bouncedir -= 45;
											else if (brickType == 'v' && movx > 0 && ((y < 4 && side == 1) || (y == 4 && side == 0)))
												bouncedir -= 45;
											else if (brickType == 'v' && movx < 0 && ((y < 4 && side == 1) || (y == 4 && side == 0)))
												bouncedir += 45;
											
											if (movx < 0 && (bouncedir > 350 || bouncedir < 90))
												bouncedir = 350;
											
											if (movx < 0 && bouncedir < 190 && bouncedir > 90)
												bouncedir = 190;
											
											if (movx > 0 && (bouncedir < 10 || bouncedir > 270))
												bouncedir = 10;
											
											if (movx > 0 && bouncedir > 170 && bouncedir < 270)
												bouncedir = 170;
														
											movx = Common.GetXbyAngle(bouncedir, speed);
											movy = Common.GetYbyAngle(bouncedir, speed);	
										}
									} else { 
										// End hits flip movy, and deflectors turn the heading 45
										// degrees, 'v' choosing the direction by which half of the
										// brick the ball came from. The result is clamped into
										// 100..260 for negative movy, and for positive movy into
										// 280..360 or 0..80.
										movy = 0 - movy;
										bouncedir = Common.GetDir((int)movx * 10, (int)movy * 10);
										
										if (m_bricks[side][y][x].type == '/' || m_bricks[side][y][x].type == '\\' || m_bricks[side][y][x].type == 'v') 
										{
											char brickType = m_bricks[side][y][x].type;
											
											if (brickType == '/' && y < 4 && side == 0 && movy < 0)
												bouncedir -= 45;
											else if (brickType == '/' && y == 4 && side == 1 && movy < 0)
												bouncedir -= 45;
											else if (brickType == '/' && y < 4 && side == 1 && movy > 0)
												bouncedir -= 45;
											else	if (brickType == '/' && y == 4 && side == 0 && movy > 0)
												bouncedir -= 45;
											else	if (brickType == '\\' && y < 4 && side == 0 && movy < 0)
												bouncedir += 45;
											else	if (brickType == '\\' && y == 4 && side == 1 && movy < 0)
												bouncedir += 45;
											else	if (brickType == '\\' && y < 4 && side == 1 && movy > 0)
												bouncedir += 45;
											else	if (brickType == '\\' && y == 4 && side == 0 && movy > 0)
												bouncedir += 45;
											else if (brickType == 'v' && y < 4 && side == 0 && movy < 0) {
												if (xs < (brickWidth/2) + brickx)
													bouncedir += 45;
												else
													bouncedir -= 45;
											}
											else if (brickType == 'v' && y < 4 && side == 1 && movy > 0) {
												if (xs < (brickWidth/2) + brickx)
													bouncedir -= 45;
												else
													bouncedir += 45;
											}
											else if (brickType == 'v' && y == 4 && side == 1 && movy < 0) {
												if (xs < (brickWidth/2) + brickx)
													bouncedir += 45;
												else
													bouncedir -= 45;
											}
											else if (brickType == 'v' && y == 4 && side == 0 && movy > 0) {
												if (xs < (brickWidth/2) + brickx)
													bouncedir -= 45;
												else
													bouncedir += 45;
											}
														
											if (movy < 0 && bouncedir > 260)
												bouncedir = 260;
											
											if (movy < 0 && bouncedir < 100)
												bouncedir = 100;
											
											if (movy > 0 && bouncedir < 280 && bouncedir > 180)
												bouncedir = 280;
											
											if (movy > 0 && bouncedir > 80 && bouncedir < 181)
												bouncedir = 80;
														
											movx = Common.GetXbyAngle(bouncedir, speed);
											movy = Common.GetYbyAngle(bouncedir, speed);
										}
									}
										
									angle = bouncedir;
								}								
								
								// Damage only counts while the paddle of the wall's own player is
								// active; the bounce above happens regardless.
								if (m_paddles[side].active) 									
								{
									if (m_bricks[side][y][x].hits == 1) {						
										m_bricks[side][y][x].destroy(pm, sounds);
								
										id = sounds[2].play(m_volf);
										// Pitch varies at random from 50/50 = 1.0 to 60/50 = 1.2.
										sounds[2].setPitch(id, (50 + MathUtils.random(10)) / 50.0f);
										
										if (m_vibrate && m_players > 0)
											Gdx.input.vibrate(50);
										
										// Explosive '*' bricks damage their neighbours through
										// checkExplode.
										if (m_bricks[side][y][x].type == '*') {
											m_bricks[side][y][x].checkExplode(pm, sounds);
											if (side == 1 && !m_splode)
												m_splode = true;
										}
										
										// Each destruction shifts AI moods: the AI of paddle
										// 1-side moves up toward 2 and this side's AI moves down
										// toward 0. Each shift happens only when that mood is 0 or
										// cool is below random(2,5), so cool 1 always shifts and
										// cool 4 shifts one time in four.
										if (m_paddles[1-side].control == 0) {
											if (m_opponent[1-side].mood == 0 || m_opponent[1-side].cool < MathUtils.random(2, 5)) {
												m_opponent[1-side].mood++;
												if (m_opponent[1-side].mood > 2)
													m_opponent[1-side].mood = 2;
											}
										}
										
										if (m_paddles[side].control == 0) {
											if (m_opponent[side].mood == 0 || m_opponent[side].cool < MathUtils.random(2, 5)) {
												m_opponent[side].mood--;
												if (m_opponent[side].mood < 0)
													m_opponent[side].mood = 0;
											}										
										}
									} else {
										// Tougher bricks lose one hit per contact; 's' bricks
										// start at 99.
										m_bricks[side][y][x].hits--;
										sounds[9].play(m_volf);
									}
								}
													
								// Any brick contact records player 1 as the last hitter.
								m_lasthitter = 1;
							}
						}
			}			
			
			// Speed drifts back toward the caps: down by 0.5 per unit of deltaTime from above
			// m_ballmaxspd, so 30 against a cap of 20 takes 20 units, and up by 0.1 toward
			// m_ballminspd.
			if (speed > m_ballmaxspd) {
				speed -= 0.5f * deltaTime;
				movx = Common.GetXbyAngle(angle, speed);
				movy = Common.GetYbyAngle(angle, speed);
			}
			
			if (speed < m_ballminspd) {
				speed += 0.1f * deltaTime;
				movx = Common.GetXbyAngle(angle, speed);
				movy = Common.GetYbyAngle(angle, speed);
			}
			
			posx += movx * deltaTime;
			posy += movy * deltaTime;
			
			// Every sixth call, spin turns the heading by spin degrees and shrinks by 3. A spin of
			// 7 turns 7, then 4, then 1, for 12 degrees in all, after which spin stays 0 while the
			// countdown keeps cycling.
			if (spincounter > 0) {
				spincounter--;
				if (spincounter == 0) {
					angle = (angle + spin) % 360;					
					movx = Common.GetXbyAngle(angle, speed);
					movy = Common.GetYbyAngle(angle, speed);
					
					spincounter = 6;
					if (spin > 0) {
						spin -= 3;
						if (spin < 0)
							spin = 0;
					} else if (spin < 0) {
						spin += 3;
						if (spin > 0)
							spin = 0;						
					}
				}
			}
		}
	}
	
	/**
	 * A laser or missile shot owned by one player; timer both throttles spawning and keeps
	 * counting while the bullet flies.
	 */
	class Bullet {
		float timer;
		int xdir;
		int ydir;
		int posx;
		int lastx;
		int posy;
		boolean active;
		boolean isMissile;
		
		/**
		 * Accumulates deltaTime, fires only once the total passes 150, then restarts from 0, so an
		 * armed slot fires at most once per 150 units. The shot starts 4 left of the paddle centre
		 * and 32 in front of it; for player 1 it is mirrored and flies at -8 per call instead of
		 * +8.
		 */
		void spawn(Sound[] sounds, float deltaTime, int player, boolean missl) {
			timer += deltaTime;
			if (timer > 150) {
				timer = 0;
				ydir = 8;
				xdir = 0;
				active = true;
				isMissile = missl;
				posx = (int)m_paddles[player].posx - 4;
				posy = (int)m_paddles[player].posy + 32;
				lastx = posx;
				
				if (player == 1) {
					ydir = -8;
					posy = m_height - (posy + 16);
				}
				sounds[3].play(m_volf);
			}
		}
		
		/**
		 * Moves by a fixed ydir and xdir per call, not scaled by deltaTime, then checks the enemy
		 * paddle and the bricks of the half it is in.
		 */
		void move(ParticleManager pm, Sound[] sounds, float deltaTime, int player) {
			timer += deltaTime;
			posy += ydir;
			posx += xdir;
			
			// Missiles leave a trail dot behind them and steer sideways toward the firing paddle's
			// current x. xdir changes by 1 per call within -8..8 while that paddle is more than 16
			// away, and eases back to 0 otherwise.
			if (isMissile) {
				if (player == 0)
					pm.spawnDot(posx, posy-(ydir*2), xdir, ydir);
				else
					pm.spawnDot(posx, posy+(ydir*2), xdir, ydir);					
				
				lastx = posx;
				
				if ((int)m_paddles[player].posx < posx-16) {
					if (xdir > -8)
						xdir--;
				} else if ((int)m_paddles[player].posx > posx+16) {
					if (xdir < 8)
						xdir++;
				} 
				else {
					if (xdir < 0)
						xdir++;
					else if (xdir > 0)
						xdir--;
				}
			}
				
			// Bullets are stopped by the opposing paddle; player 1's blocked shots count toward
			// m_shieldcount.
			int side = 1 - player;
			
			// Leaving the screen deactivates the bullet, but the hit checks below still run in
			// this call.
			if (posy > m_height || posy < -64) 
				active = false;
			
			int	padx = (int)m_paddles[side].posx;
			int padwidth = m_paddles[side].width * 24 + 32 + 24;
			float pady;
			
			if (side == 1)
				pady = m_height - (m_paddles[side].posy + 10);
			else
				pady = m_paddles[side].posy + 32;
			
			// The hit box runs from 48 below pady to 24 above it, with the same horizontal span as
			// for balls.
			if (posy < pady+24 && posy > pady-48 && posx < padx + padwidth && posx > padx - padwidth + 16) 
			{		
				active = false;
				
				if (player == 1)
					m_shieldcount++;
				
				pm.spawnExplosion(1, posx, posy, 'Y');
				sounds[14].play(m_volf);
			}
			
			side = 0;
			
			if (posy < m_height / 2)
				side = 1;
			
			int brickHeight = m_height / 24;
			int brickWidth = m_width / 6;
			
			if (posy < m_height / 6 || posy > m_height - (m_height / 6)
					|| (posy > (m_height / 2) - brickHeight && posy < (m_height / 2) + brickHeight)) 				
			{	
				for (int y=0; y < 5; y++)
					for (int x=0; x < 6; x++)
						if (m_bricks[side][y][x].hits > 0)  {
							int brickx = x*brickWidth; 			// x position
							int bricky = y*brickHeight; 		// y position
							
							if (y == 4)
								bricky = (m_height / 2) - brickHeight;
														
							if (side == 0)
								bricky = m_height - brickHeight - bricky;
							
							// Unlike the ball test, the right and far edges are exclusive here.
							if (posx >= brickx && posx < brickx + brickWidth && posy >= bricky && posy < bricky + brickHeight) 
							{
								active = false;
																
								// As with balls, bricks only lose hits while their wall's paddle
								// is active; the bullet is spent either way.
								if (m_paddles[side].active) 									
								{
									if (m_bricks[side][y][x].hits == 1) {						
										m_bricks[side][y][x].destroy(pm, sounds);
								
										sounds[2].play(m_volf);
										if (m_vibrate && m_players > 0)
											Gdx.input.vibrate(50);
										
										// Only player 0's bullet kills count toward m_lasercount.
										if (player == 0)
											m_lasercount++;
																				
										if (m_bricks[side][y][x].type == '*')
											m_bricks[side][y][x].checkExplode(pm, sounds);
										
									} else {
										m_bricks[side][y][x].hits--;
									}
								}
								
								sounds[14].play(m_volf);															
							}
						}
			}			
		}
	}
	
	/**
	 * A drifting pickup: ydir is -1 for drops from wall 0 and 1 for drops from wall 1.
	 */
	class Powerup {	
		int	posx;
		int posy;
		int ydir;
		boolean active;
		int type;
		
		/**
		 * The powerup is cleared when it leaves the screen or when an active paddle's box contains
		 * posx + 24. Its position advances by ydir once per active paddle inside the loop, so it
		 * moves 2 per call while both paddles are active.
		 */
		void move(ParticleManager pm, Sound[] sounds, float deltaTime) {
			if (active) {
				if (posy > m_height || posy < -16) { 
					active = false;
					return;
				}
				
				for (int side = 0; side < 2; side++)
					if (m_paddles[side].active) {
						int	padx = (int)m_paddles[side].posx;
						int padwidth = m_paddles[side].width * 24 + 32 + 24;
						float pady;
						
						if (side == 1)
							pady = m_height - (m_paddles[side].posy + 10);
						else
							pady = m_paddles[side].posy + 32;
						
						if (posy < pady+24 && posy > pady-48 && posx+24 < padx + padwidth && posx+24 > padx - padwidth) 
						{		
							active = false;
							
							switch (type) {
							case SHRINK:
									// Width cannot shrink below 0; EXPAND has no upper limit.
									if (m_paddles[side].width > 0)
										m_paddles[side].width--;
									sounds[13].play(m_volf);
									break;
							case EXPAND: 
									m_paddles[side].width++;									
									sounds[11].play(m_volf);
									break;
							case MISSILE:
									m_paddles[side].missiles++;
									sounds[1].play(m_volf);
									break;
							case MULTI:
								// Adds one ball (c = 1) cloned from an existing one. The walk
								// records each active slot, or any slot while the recorded x is
								// not yet positive, and activates the next inactive slot with the
								// same speed and the heading turned 1..32 degrees either way. With
								// only ball 0 active, slot 1 becomes active and m_ballcount goes
								// from 1 to 2; if the walk passes slot 6 first, nothing is added.
								int count = 0;
								int sx = 0, sy = 0, sa = 0, ss = 0;
								int b = 0;
								int c = 1;
								
								do {
									if (m_balls[b].active || sx <= 0) {
										sx = (int)m_balls[b].posx;
										sy = (int)m_balls[b].posy;
										sa = m_balls[b].angle;
										ss = (int)m_balls[b].speed;
										
										b++;
										if (b > 6)
											break;
									} else {
										m_balls[b].active = true;
										m_balls[b].posx = sx;
										m_balls[b].posy = sy; 
										
										if (MathUtils.random(0, 1) == 0)
											m_balls[b].angle = sa - MathUtils.random(1, 32); 
										else
											m_balls[b].angle = MathUtils.random(1, 32) + sa;
										
										m_balls[b].speed = ss;
										m_balls[b].movx = Common.GetXbyAngle(m_balls[b].angle, m_balls[b].speed);
										m_balls[b].movy = Common.GetYbyAngle(m_balls[b].angle, m_balls[b].speed);
										
										count++;
										
										m_ballcount++;
										b++;
									}									
								} while (count < c);
								sounds[7].play(m_volf);								
								break;
							case LASER:
									m_paddles[side].lasers++;
									sounds[12].play(m_volf);
									break;
							case FASTER:
									// Raises the cap and every active ball's speed by 5; resetGame
									// recomputes the cap for the next level.
									m_ballmaxspd += 5;
									sounds[0].play(m_volf);
									for (int i = 0; i < 7; i++) 
										if (m_balls[i].active)
											m_balls[i].speed += 5;
									break;
							case POWERBALL:
									// Marks the first active non-powerball among slots 0..5.
									for (int i = 0; i < 6; i++)
										if (m_balls[i].active && !m_balls[i].powerball) {
											m_balls[i].powerball = true;
											break;
										}
									
									sounds[1].play(m_volf);									
									break;
							case STUNBOMB:
									pm.spawnCircleExplosion(2, posx, posy);
									// Stuns the catching paddle for 255 units of deltaTime, during
									// which its move methods return early.
									m_paddles[side].stuncount = 255;
									sounds[14].play(m_volf);
									break;
							}
							
							pm.spawnExplosion(2, posx, posy, 'Y');
						}	
						
						posy += ydir;
				}
			}			
		}
	}
	
	/**
	 * Paddle state for one player. posx and posy are measured from the player's own baseline, with
	 * player 1's y mirrored against m_height in the collision code. movx and movy feed ball spin
	 * and speed, and width widens the hit box by 24 per step.
	 */
	class Paddle {
		float posx;
		float posy;
		float movx;
		float movy;
		int warpy;
		int width;
		public int control;
		int lasers;
		int missiles;		
		int	player;
		boolean	active;
		boolean visible;
		int stuncount;
		
		/**
		 * Starts inactive and invisible until resetGame places it.
		 */
		Paddle(int p) {
			posx = m_width / 2;
			posy = m_height / 4;
			movx = 0.0f;
			movy = 0.0f;
			warpy = 0;
			width = 1;
			lasers = 0;
			missiles = 0;
			player = p;
			active = false;
			visible = false;
			stuncount = 0;
		}
		
		/**
		 * Only counts the stun down; position is left unchanged.
		 */
		void moveTilt(float deltaTime) {
			if (stuncount > 0) {
				// stuncount is an int, so the compound subtraction truncates: 255 - 0.5 becomes
				// 254, and any positive deltaTime below 1 removes a whole unit. Landing exactly on
				// 0 still returns, so movement resumes on the next call.
				stuncount -= deltaTime;
				if (stuncount < 0)
					stuncount = 0;
				else
					return;
			}
			
			if (!active)
				return;
		}
		
		/**
		 * Snaps the paddle to the touch point while keeping movx and movy as a velocity. The
		 * velocity accelerates by 10 per unit of deltaTime up to 24 and brakes once within the
		 * stopping distance v*v/(2*incspd), and it is this velocity that ball contacts read.
		 */
		void moveTouch(int x, int y, float deltaTime) {
			if (stuncount > 0) {
				stuncount -= deltaTime;
				if (stuncount < 0)
					stuncount = 0;
				else
					return;
			}
			
			if (!active) {
				movx = 0.0f;
				movy = 0.0f;
			} else {
				// Touches outside the paddle's half are ignored, keeping the previous position and
				// velocity.
				if (x < 1 || x > m_width -1 || y < 1 || y > (m_height / 2)-1)
					return;
				
				int maxspd = 24;
								
				// warpy records how far the touch lies beyond the current position, never
				// negative, and widens the ball catch band.
				warpy = y - (int)posy;
				if (warpy < 0)
					warpy = 0;
								
				float incspd = 10.0f * deltaTime;
				// Stopping distance at constant braking: with movx 20 and incspd 10 it is 400/20 =
				// 20.
				float dist = movx * movx / (incspd * 2);
								
				if (x != 0) {
					if (posx < x-dist) { 
						movx += incspd;
						if (movx > maxspd) 
							movx = maxspd;
					} else if (posx < x+incspd) { 
						movx -= incspd;
						if (movx < 0) 
							movx = 0;
					} else if (posx > x+dist) { 
						movx -= incspd;
						if (movx < -maxspd) 
							movx = -maxspd;
					} else if (posx > x-incspd) { 
						movx += incspd;
						if (movx > 0) 
							movx = 0;
					} 
				}
				
				dist = movy * movy / (incspd * 2);
								
				if (x != 0) {
					if (posy < y-dist) { 
						movy += incspd;
						if (movy > maxspd) 
							movy = maxspd;
					} else if (posy < y+incspd) { 
						movy -= incspd;
						if (movy < 0) 
							movy = 0;
					} else if (posy > y+dist) { 
						movy -= incspd;
						if (movy < -maxspd) 
							movy = -maxspd;
					} else if (posy > y-incspd) { 
						movy += incspd;
						if (movy > 0) 
							movy = 0;
					} 
				}
								
				// Position is taken straight from the touch, then x is kept within 0..m_width and
				// y within m_height/6..m_height/3, with velocity zeroed at a limit.
				posx = x;
				
				if (posx < 0) {
					posx = 0;
					movx = 0;
				}
				
				if (posx > m_width) {
					posx = m_width;
					movx = 0;
				}				
								
				posy = y;
				
				if (posy < m_height / 6) {
					posy = m_height / 6;
					movy = 0;
				}
				
				if (posy > m_height / 3) {
					posy = m_height / 3;
					movy = 0;
				}
			}
		}
		
		/**
		 * Steers toward the Opponent's target. movex must run before movey, because movey only
		 * replans on the call where movex has just reset the shared ticker.
		 */
		void moveAI(float deltaTime) {
			if (stuncount > 0) {
				stuncount -= deltaTime;
				if (stuncount < 0)
					stuncount = 0;
				else
					return;
			}
			
			if (!active) {
				movx = 0.0f;
				movy = 0.0f;
			} else {
				int	tgtx = m_opponent[player].movex((int)posx, (int)posy, player);
				int tgty = m_opponent[player].movey((int)posx, (int)posy, player);
							
				int	maxspeed = 64;
				// Acceleration uses opponent 1's level for either paddle: level 4 at deltaTime 1
				// gives 0.6 + 2 = 2.6.
				float incspeed = 0.6f + (m_opponent[1].level * 0.5f * deltaTime);
				
				// Only react 4 gets the smooth model with a stopping distance. Other react values
				// change speed in whole steps of (int)incspeed, which is 0 whenever incspeed is
				// below 1, and brake once within four calls' travel of the target.
				if (m_opponent[player].react > 3) {
					float dist = movx * movx / (incspeed * 2);
						
					if (tgtx != posx) {
						if (posx < tgtx-dist) 
						{ 
							movx += incspeed;
							if (movx > maxspeed) 
								movx = maxspeed;
						} else if (posx < tgtx+incspeed) 
						{ 
							movx -= incspeed;
							if (movx < 0) 
								movx = 0;
						} else if (posx > tgtx+dist) 
						{ 
							movx -= incspeed;
							if (movx < -maxspeed) 
								movx = -maxspeed;
						} else if (posx > tgtx-incspeed) 
						{ 
							movx += incspeed;
							if (movx > 0) 
								movx = 0;
						}								
					}
						
					dist = movy * movy / (incspeed * 2);
						
					if (tgty != posy) {
						if (posy < tgty-dist) 
						{ 
							movy += incspeed;
							if (movy > maxspeed) 
								movy = maxspeed;
						} else if (posy < tgty+incspeed) 
						{ 
							movy -= incspeed;
							if (movy < 0) 
								movy = 0;
						} else if (posy > tgty+dist) 
						{ 
							movy -= incspeed;
							if (movy < -maxspeed) 
								movy = -maxspeed;
						} else if (posy > tgty-incspeed) 
						{ 
							movy += incspeed;
							if (movy > 0) 
								movy = 0;
						}								
					}				
				} else {
					if (tgtx != (int)posx) {				
						if (posx < tgtx-(int)(movx*4.0f))
						{ 
							movx += (int)incspeed;
						} else if (posx <= tgtx) 
						{ 
							movx -= (int)incspeed;
							if (movx < 0) 
								movx = 0;
						} else if (posx > tgtx-(int)(movx*4.0f)) 
						{ 
							movx -= (int)incspeed;
						} else if (posx >= tgtx) 
						{ 
							movx += (int)incspeed;
							if (movx > 0) 
								movx = 0;
						} else 
							movx = 0;
						
						if (movx > maxspeed) 
							movx = maxspeed;
							
						if (movx < -64) 
							movx = -64;								
					} else 
						movx = 0;					
					
					if (tgty != (int)posy) {
						if (posy < tgty-(int)(movy*4.0f)) 
						{ 
							movy += (int)incspeed;
						} else if (posy <= tgty) 
						{ 
							movy -= (int)incspeed;
							if (movy < 0) 
								movy = 0;
						} else if (posy > tgty-(int)(movy*4.0f)) 
						{ 
							movy -= (int)incspeed;
						} else if (posy >= tgty) 
						{ 
							movy += (int)incspeed;
							if (movy > 0) 
								movy = 0;
						} else 
							movy = 0;
						
						if (movy > maxspeed) 
							movy = maxspeed;
							
						if (movy < -64) 
							movy = -64;								
					} else 
						movy = 0;
				}			
					
				// Velocity is added without scaling by deltaTime, then the position is clamped to
				// the same box as for touch paddles.
				posx += movx;
					
				if (posx < 0) {
					posx = 0;
					movx = 0;
				}
				
				if (posx > m_width) {
					posx = m_width;
					movx = 0;
				}				
					
				posy += movy;
				
				if (posy < m_height / 6) {
					posy = m_height / 6;
					movy = 0;
				}
				
				if (posy > m_height / 3) {
					posy = m_height / 3;
					movy = 0;
				}
			}
		}
	}
	
	/**
	 * AI profile and planner for one paddle. intel gates powerup seeking, bullet tracking and
	 * shooting; react sets how far ahead it senses; judge sets how well it predicts the ball; cool
	 * sets how rarely mood shifts. mood (0..2) weakens judge at 0 and boosts react at 2.
	 */
	class Opponent {
		int 	intel;
		int 	react;
		int 	judge;
		int 	cool;
		int		level;
		int 	mood;
		int 	deviation;
		String	opname;
		String	opdescrip;
		String	opintro;
		
		int targetx;
		int targety;
		
		/**
		 * Evaluated at construction while react is still 0, so tickermax is 12 for every opponent;
		 * SetOpponent does not recompute it.
		 */
		int tickermax = (4 - react) * 3;
		int ticker = tickermax;
		int number = 7;
		
		/**
		 * Returns the cached target for 12 calls and replans on the 13th, resetting ticker to
		 * tickermax. During a replan, 999999 marks "no target yet" through steps tried in order:
		 * helpful powerups, the nearest incoming ball, enemy bullets, a brick column to shoot,
		 * then a default.
		 */
		int	 movex(int posx, int posy, int player) {
			if (ticker <= 0) {
				ticker = tickermax;
				
				targetx = 999999;	
				int avoidx = 0;
				int	r = react;
				
				if (mood == 2) {
					r++;
					if (r > 4)
						r = 4;
				}
				
				// Sensing reach from the player's baseline: with m_height 960, posy 160 and r 3,
				// sense is 320 + 160 + 120 = 600.
				int sense = (m_height / 3) + posy + (r * 40);
				
				int closest = m_height;
				for (int p = 0; p < 10; p++) {
					// Opponents with intel above 2 chase approaching EXPAND, LASER, FASTER,
					// POWERBALL and MISSILE drops, and MULTI drops only with react 4; a later
					// matching slot overrides an earlier one.
					if (m_powerups[p].active && intel > 2 && (m_powerups[p].type == EXPAND || m_powerups[p].type == LASER 
							|| m_powerups[p].type == FASTER || m_powerups[p].type == POWERBALL
							|| m_powerups[p].type == MISSILE || (m_powerups[p].type == MULTI  && m_opponent[player].react == 4))
							&& ((m_powerups[p].ydir < 0 && m_powerups[p].posy > posy) || (m_powerups[p].ydir > 0 && (m_height - m_powerups[p].posy) > posy)))
							
						if ((player == 0 && m_powerups[p].posy < sense)|| (player == 1 && m_powerups[p].posy > m_height - sense)) {
							targetx = m_powerups[p].posx;
							
							if (player == 1)
								closest = m_powerups[p].posy;
							else
								closest = m_height - m_powerups[p].posy;
						} 
					
					// SHRINK and STUNBOMB drops in reach are always avoided at intel 4. Otherwise
					// they are avoided only when posx % intel is nonzero: never at intel 1, at odd
					// x at intel 2, and at x not a multiple of 3 at intel 3.
					if (m_powerups[p].active 
						&& (m_opponent[player].intel == 4 || (m_powerups[p].posx % m_opponent[player].intel) > 0)					
						&& (m_powerups[p].type == SHRINK || m_powerups[p].type == STUNBOMB)
						&& ((m_powerups[p].ydir < 0 && m_powerups[p].posy > posy - 8) 
						|| (m_powerups[p].ydir > 0 && m_powerups[p].posy < posy))) 
					{
						if ((player == 0 && m_powerups[p].posy < sense) || (player == 1 && m_powerups[p].posy > m_height - sense)) 
							avoidx = m_powerups[p].posx;											
					}
				}
					
				// Ball tracking runs when nothing else was found, and always at intel 4, where a
				// ball overrides a powerup. A ball qualifies when it is approaching, in reach,
				// ahead of the paddle and nearer than the best so far.
				if (targetx == 999999 || intel == 4) {
					for (int b = 0; b < 7; b++) {
						int hgt = (int)((player == 0) ? m_balls[b].posy : (m_height - m_balls[b].posy));
						if (m_balls[b].active && hgt < closest && hgt > posy	&&
								((player == 0 && m_balls[b].movy < 0) || (player == 1 && m_balls[b].movy > 0)) &&
								((player == 0 && m_balls[b].posy < sense) || (player == 1 && m_balls[b].posy > m_height - sense))) 
						{
							// Mood 0 lowers judge by one, but not below 1.
							int j = judge;
							if (mood == 0) {
								j--;
								if (j < 1)
									j = 1;
							}
							
							int dist, xs;		
							switch (j) {
							// Judge 1 aims at the ball's next x; judges 2 and 3 project along the
							// heading over the distance down to m_height/6; judge 4 projects over
							// the calls until the ball reaches the paddle. Projections beyond a
							// side reflect once: with m_width 640, 700 becomes 580 and -30 becomes
							// 30.
							case 0: targetx = (int)(m_balls[b].posx + m_balls[b].movx); break;
							case 1: targetx = (int)(m_balls[b].posx + m_balls[b].movx); break;
							case 2: 
							case 3: dist = hgt - (m_height / 6);
									xs = (int)Common.GetXbyAngle(m_balls[b].angle, dist);
									xs += m_balls[b].posx;
									if (xs > m_width)
										targetx = m_width - (xs - m_width);
									else if (xs < 0)
										targetx = 0 - xs;
									else
										targetx = xs;
									break;
							case 4:
									if ((player == 0 && m_balls[b].movy < 0) || (player == 1 && m_balls[b].movy > 0)) {
										dist = hgt - (int)posy - 32;
										float steps = dist / Math.abs(m_balls[b].movy);
										xs = (int)(m_balls[b].movx * steps);
										xs += m_balls[b].posx;
										if (xs > m_width)
											targetx = m_width - (xs - m_width);
										else if (xs < 0)
											targetx = 0 - xs;
										else 
											targetx = xs;
										
										// A projection still off the field after one reflection is
										// dropped.
										if (targetx > m_width || targetx < 0)
											targetx = 999999;										
									}
									break;
							}
							
							closest = (int)((player == 0) ? m_balls[b].posy : (m_height - m_balls[b].posy));							
						}
					}
				}
					
				// Intel 4 with no target moves under an enemy bullet in its own half, which the
				// paddle then stops.
				if (intel == 4 && targetx == 999999) {
					for (int i = 0; i < 2; i++) 
						if (m_bullets[1-player][i].active && ((m_bullets[1-player][i].ydir < 0 
								&& m_bullets[1-player][i].posy < m_height / 2) || 
								(m_bullets[1-player][i].ydir > 0 && m_bullets[1-player][i].posy > m_height / 2))) 
						{			
							targetx = m_bullets[1-player][i].posx;
						}			
				}
					
				// Armed opponents with intel above 2 aim at the centre of the first column,
				// searching from row 4 outward, that holds a breakable brick in their wall,
				// provided neither row-4 brick of that column has 3 or more hits. Setting y to -1
				// ends both loops.
				if (intel > 2 && (m_paddles[player].lasers > 0 || m_paddles[player].missiles > 0) && targetx == 999999) {
					for (int y = 4; y >= 0; y--) {
						for (int x = 0; x < 6; x++) {
							if (m_bricks[player][y][x].hits > 0 && m_bricks[player][y][x].hits < 3 
									&& m_bricks[1-player][4][x].hits < 3 && m_bricks[player][4][x].hits < 3) 
							{								
								targetx = (m_width / 6) * x + (m_width / 12);									
								y = -1;
								break;											
							}	
						}
					}
				}					
				
				// Without a target, intel above 2 returns to the centre and lower intel holds
				// position.
				if (targetx == 999999)
					if (intel > 2)
						targetx = m_width / 2;
					else
						targetx = posx;			
				else {
					// With chance 1 in 501 per replan, a new persistent offset is drawn from
					// -m_width/32..m_width/32 times 5 - judge; at m_width 640 and judge 1 that is
					// up to ±80.
					if (MathUtils.random(500) == 0) 
						deviation = (MathUtils.random(m_width / 16) - (m_width / 32)) * (5 - judge);										
					
					targetx += deviation;				
	
				}
					
				// An avoided drop keeps the target on the paddle's own side of a zone m_width/6 to
				// either side of the drop.
				if (avoidx != 0) { 
					if (targetx > avoidx - (m_width / 6) && (int)posx < avoidx - (m_width / 6))
						targetx = avoidx - (m_width / 6);	
								
					if (targetx < (m_width / 6) + avoidx && (int)posx > (m_width / 6) + avoidx)
						targetx = (m_width / 6) + avoidx;
				}				
					
				return targetx;
			} else {
				ticker--;
				return targetx;
			}
		}
		
		/**
		 * Decides depth on the same replan call as movex. 1 is the default, which moveAI's clamp
		 * turns into m_height/6. The nearest approaching ball in reach may pull the paddle forward
		 * to meet it, depending on judge and how close or fast the ball is.
		 */
		int movey(int posx, int posy, int player) {
			if (ticker == tickermax) {
				targety = 1;	
				int closest = m_height;
				int r = react;
					
				if (mood == 2) {
					r++;
					if (r > 4)
						r = 4;
				}
										
				int sense = (m_height / 3) + posy + (r * 40);
					
				for (int b = 0; b < 7; b++) {
					int hgt = (int)((player == 0) ? m_balls[b].posy : (m_height - m_balls[b].posy));
					if (m_balls[b].active 
							&& hgt < closest 
							&& hgt > posy	&& 
							((player == 0 && m_balls[b].movy < 0) || (player == 1 && m_balls[b].movy > 0)) &&
							((player == 0 && m_balls[b].posy < sense) || (player == 1 && m_balls[b].posy > m_height - sense))) 
					{
						int j = judge;			
						if (mood == 0) { 
							j--;
							if (j < 1)
								j = 1;
						}						
	
						switch (j) {
						// Judge 1 lunges when the ball is within m_width/8 sideways and judge 2
						// within m_height/10. Judge 3 lunges when the ball is near both ways, or
						// more than m_width/2 away sideways. Judge 4 lunges within m_height/10
						// when the ball is either fast (movy above 15) or within m_height/4.
						case 0: targety = 1; break;
						case 1: if (Math.abs(m_balls[b].posx - posx) < m_width / 8)
							targety = (int)(m_balls[b].posy + m_balls[b].movy);
							else
								targety = 1;

							break;
						case 2: if (Math.abs(m_balls[b].posx - posx) < m_height / 10)
							targety = (int)(m_balls[b].posy + m_balls[b].movy);
							else
								targety = 1;
							break;
						case 3: if (j > 2) {
							if ((Math.abs(m_balls[b].posx - posx) < m_width / 4 && hgt - posy < m_height / 6)
									|| Math.abs(m_balls[b].posx - posx) > m_width / 2) 
							{
								targety = (int)(m_balls[b].posy + m_balls[b].movy);
							} else
								targety = 1;
						}
							break;
						case 4:
							if ((player == 0 && m_balls[b].movy < 0) || (player == 1 && m_balls[b].movy > 0)) 
								if (Math.abs(m_balls[b].posx - posx) < m_height / 10 && (m_balls[b].movy > 15
										|| (hgt - posy < m_height / 4))) 
								{
									targety  = (int)(m_balls[b].posy + m_balls[b].movy);
								} else 
									targety = 1;
							break;
						}
	
						closest = (int)((player == 0) ? m_balls[b].posy : (m_height - m_balls[b].posy));
					}
				}
					
				// Without a lunge, mood 0 rests at m_width * 0.4 and mood 1 at m_width / 3, which
				// is 256 and 213 for a width of 640; mood 2 keeps 1 and so rests at the clamp's
				// minimum.
				if (targety == 1) {
					if (m_opponent[player].mood == 0)
						targety = (int)(m_width * 0.4);
					
					if (m_opponent[player].mood == 1)
						targety = m_width / 3;
				}
					
					
				return targety;
			} else
				return targety;
		}
	}
		
	/**
	 * One brick slot: x and y are its grid column and row, and player is the wall it belongs to,
	 * used to recompute its screen position.
	 */
	class Brick	{
		int hits;
		char colour;
		char type;
		int x;
		int y;
		
		int	player;
		
		/**
		 * Clears the brick, spawns an explosion at its screen position, updates counts for counted
		 * bricks and drops a powerup for powerup types.
		 */
		void destroy(ParticleManager pm, Sound[] sounds) {
			hits = 0;
			int brickx = (x * (m_width / 6));
			int bricky = (y * (m_height / 24));
			
			if (y == 4)
				bricky = (m_height / 2) - (m_height / 24);
			
			if (player == 0)
				bricky = m_height - (m_height / 24) - bricky;
			
			pm.spawnExplosion(2, brickx, bricky, colour);
			
			// Counted bricks update the game: wall 0 extends player 0's burst, and wall 1
			// recomputes the rating and flags m_selfhit when paddle 0 last hit a ball. An emptied
			// wall deactivates the opposing paddle.
			if (y < 4 && colour != 's') {
				m_brickcount[player]--;
			
				if (player == 0) {
					m_burstcount++;
					if (m_burstcount > m_maxburst)
						m_maxburst = m_burstcount;
				} else {
					calcRating(1);
					if (m_lasthitter == 0)
						m_selfhit = true;
				}	
				
				if (m_brickcount[player] == 0)
					m_paddles[1-player].active = false;
			}										
			
			// Plain '#', deflectors and '*' drop nothing; other types take the first free powerup
			// slot, or slot 0 if all ten are active.
			if (type != '#' && type != '\\' && type != '/' && type != 'v' && type != '*') {
				int	pu = 0;
			
				for (int i = 0; i < 10; i++)
					if (m_powerups[i].active == false) {
						pu = i;
						break;
					}

				// The drop starts 8 to 11 right of the brick's left edge.
				m_powerups[pu].posx = brickx + 8 + MathUtils.random(0, 3);
				m_powerups[pu].posy = bricky;
				if (player == 0)
					m_powerups[pu].ydir = -1;
				else
					m_powerups[pu].ydir = 1;
				m_powerups[pu].active = true;

				switch (type) {
				case '<':
					m_powerups[pu].type = SHRINK;
					break;
				case '>':
					m_powerups[pu].type = EXPAND;
					break;
				case '%':
					m_powerups[pu].type = MULTI;
					break;
				case '^':
					m_powerups[pu].type = LASER;
					break;
				case '+':
					m_powerups[pu].type = FASTER;
					break;
				case ':':
					m_powerups[pu].type = MISSILE;
					break;
				case 'o':
					m_powerups[pu].type = POWERBALL;
					break;
				case '@':
					m_powerups[pu].type = STUNBOMB;
					break;					
				}
				
				sounds[12].play(m_volf);
			}	
		}
		
		/**
		 * Damages the four neighbours of a '*' brick, and for row 4 the facing row-4 brick of the
		 * other wall. A neighbour on 1 hit is destroyed and checked in turn, and other neighbours
		 * lose a hit. Rows 0..3 never reach row 4 in either direction. Chains end because destroy
		 * sets hits to 0 and only bricks on exactly 1 hit recurse, so an already cleared '*' is
		 * only decremented.
		 */
		void checkExplode(ParticleManager pm, Sound[] sounds) {	
			if (type == '*') {
				if (x > 0) {		
					if (m_bricks[player][y][x-1].hits == 1) {
						m_bricks[player][y][x-1].destroy(pm, sounds);
						m_bricks[player][y][x-1].checkExplode(pm, sounds);
					} else
						m_bricks[player][y][x-1].hits--;
				}
				
				if (x < 5) {	
					if (m_bricks[player][y][x+1].hits == 1) {
						m_bricks[player][y][x+1].destroy(pm, sounds);	
						m_bricks[player][y][x+1].checkExplode(pm, sounds);
					} else
						m_bricks[player][y][x+1].hits--;
				}
				
				if (y > 0 && y < 4) {	
					if (m_bricks[player][y-1][x].hits == 1) {
						m_bricks[player][y-1][x].destroy(pm, sounds);
						m_bricks[player][y-1][x].checkExplode(pm, sounds);
					} else
						m_bricks[player][y-1][x].hits--;				
				}
				
				if (y < 3) {	
					if (m_bricks[player][y+1][x].hits == 1) {
						m_bricks[player][y+1][x].destroy(pm, sounds);	
						m_bricks[player][y+1][x].checkExplode(pm, sounds);
					} else
						m_bricks[player][y+1][x].hits--;
				}	
				
				
				if (y == 4) {	
					if (m_bricks[1-player][y][x].hits == 1) {
						m_bricks[1-player][y][x].destroy(pm, sounds);	
						m_bricks[1-player][y][x].checkExplode(pm, sounds);
					} else
						m_bricks[1-player][y][x].hits--;
				}
			}
		}		
	}
}
