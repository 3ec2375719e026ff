/*
 * Runs a portrait two-paddle brick duel on libGDX, with one class serving as both the frame loop
 * and the input handler. Touch callbacks only turn screen positions into 720x1080 virtual
 * coordinates, then store them in m_touchx/m_touchy or set flags such as m_selecteditem and
 * m_ready1/m_ready2. The next render() call reads these through a switch on m_gamestate, which
 * moves between menus, level select, pre-game, play, game over and chapter end. render() steps
 * GameLogic (pd), draws the bricks, paddles, balls and particles, and then draws the overlay for
 * the current state. create() loads every asset and reads saved progress into levelData. LOADING
 * then builds one level preview per frame, and writeData() stores progress back to the same
 * Preferences keys.
 */
package net.weltelix.plasmaduel;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

public class PlasmaDuel implements ApplicationListener, InputProcessor {
	
	/**
	 * Platform services: ads, leaderboards, achievements and the upgrade purchase. It is static
	 * and is called throughout without a null check, so the constructor must be given a non-null
	 * resolver.
	 */
	public static ActionResolver actionResolver;
	
	/**
	 * All drawing and every touch rectangle uses this fixed virtual resolution. Touch handlers
	 * divide by the screen-to-virtual scale, and resize() stretches a camera of this size over any
	 * window.
	 */
	final static int virtual_width = 720;
	final static int virtual_height = 1080;
	
	/**
	 * Menu pages are addressed as offsets from this base. As the openMenu calls show, +1 is level
	 * select, +2 is the pre-game, game-over and chapter-end panels, and +3 is options.
	 */
	static final int MENU_LEVEL_MAIN = 0;
	static final int MENU_ITEM_ONE_PLAYER = 0;
	static final int MENU_ITEM_TWO_PLAYER = 1;
	static final int MENU_ITEM_DEMO = 2;
	
	OrthographicCamera camera;
	SpriteBatch spriteBatch;

	Texture weltelix;
	Texture atlasTexture;
	Texture opponentTexture;
	Texture realmTexture;
	Texture mapTexture;
	/**
	 * Slots 0 to 14 are all filled in create(), and dispose() releases all 15, so each slot must
	 * hold a sound.
	 */
	Sound m_sounds[] = new Sound[15];
	
	TextureRegion t_paddleLeft;
	TextureRegion t_paddleRight;
	TextureRegion t_paddleCentre;
	TextureRegion t_paddleGun;
	TextureRegion t_paddleFingTarg;
	TextureRegion t_ball;
	TextureRegion t_powerball;
	TextureRegion t_bullet;
	TextureRegion t_bigstar;
	TextureRegion t_blackRect;
	TextureRegion t_whiteRect;
	TextureRegion t_ratebtn;
	TextureRegion t_upgradebtn;

	TextureRegion t_previewframe;
	TextureRegion t_lockicon;
	BitmapFont font;
	BitmapFont font2;
	
	
	int loadcounter;
	/**
	 * Indexed as [chapter-1][level-1]. Rows 0 to 7 are the story chapters, row 8 holds the bonus
	 * levels and row 9 the custom levels, matching chapterText. create() fills rows 0 to 8 from
	 * saved preferences and makes row 9 fresh and unlocked.
	 */
	public Level levelData[][] = new Level[10][9];
	
	TextureRegion t_highlight;
	TextureRegion t_logo;
	TextureRegion t_back;
	TextureRegion t_empty;	
	TextureRegion t_star;
	TextureRegion t_players;
	TextureRegion t_map;
	TextureRegion t_menu;
	TextureRegion t_arrow;
	/**
	 * Pieces for button frames. Slots 0 to 3 are the four corners (1 top-left, 3 top-right, 0
	 * bottom-left, 2 bottom-right, as the frame drawing shows), 4 is the horizontal edge, 5 is the
	 * vertical edge and 6 is the black fill.
	 */
	TextureRegion t_mnubits[];
	
	Color c_sky = new Color(0,50,50,1);
	Color c_ocean = new Color(0,50,50,1);
	Color c_cosmos = new Color(13,0,32,1);
	
	
	/**
	 * Brick images are indexed as type*6 + colour for the 18 regular bricks. Slot 18 is the gold
	 * brick and slot 19 is the exploder, as chosen in render().
	 */
	TextureRegion t_bricks[] = new TextureRegion[20];
	TextureRegion t_prtcls[] = new TextureRegion[6];
	TextureRegion t_trophies[] = new TextureRegion[9];
	/**
	 * [powerup type][animation frame]. render() picks the frame from the powerup's vertical
	 * position, and the pre-game hints use frame 0 of each type.
	 */
	TextureRegion t_bonuses[][] = new TextureRegion[8][5];
	TextureRegion t_bgsprites[] = new TextureRegion[13];
	/**
	 * Backgrounds by chapter pair: chapters 1-2 use slot 0, 3-4 slot 1, 5-6 slot 2 and 7-8 slot 3.
	 * Chapters 9 and 10 and every popup panel also use slot 0, stretched to size.
	 */
	TextureRegion t_bgrnd[] = new TextureRegion[4];
	TextureRegion t_missile[] = new TextureRegion[3];
	/**
	 * [opponent number][mood frame]. Opponent numbers come from the level file digit, from 0 to 7.
	 */
	TextureRegion t_opponents[][] = new TextureRegion[8][4];
	TextureRegion t_chapters[] = new TextureRegion[8];
	public MenuManager menuMan;
	ParticleManager particleMan;
	public LevelEditor lvlEdit;
	
	public GameLogic pd;
	/**
	 * Seconds since the last frame, capped at 0.05 in render().
	 */
	float deltaTime = 0.0f;
	
	/**
	 * m_level is 1-based, and 0 means no level has been chosen. render() and touchUp() test for 0
	 * before indexing levelData with m_level-1.
	 */
	public int m_level = 1;
	/**
	 * m_chapter runs from 1 to 10: 1 to 8 are the story chapters, 9 is the bonus levels and 10 the
	 * custom levels. It also indexes chapterText, t_chapters and m_chapter_score.
	 */
	public int m_chapter = 1;

	String[] chapterText = {"Chapter One - Space", "Chapter Two - Moon", "Chapter Three - Sky", "Chapter Four - Sun", "Chapter Five - Ocean", "Chapter Six - Abyss", "Chapter Seven - Cosmos", "Chapter Eight - Galaxy", "Bonus Levels", "Custom Levels"};
	
	/**
	 * m_animate steps 0..16 and wraps, about every 0.16 s, and picks between two opponent frames
	 * at the value 12. m_numplayers is 1 or 2.
	 */
	int m_animate, m_numplayers, m_focuseditem;
	
	/**
	 * Counts in units of 1/50 s, because render() adds deltaTime*50. It wraps to 0 after passing
	 * 8.
	 */
	float m_timer;
	
	/**
	 * Touch slot 0 belongs to the lower half of the screen (y above 540 with y measured downward)
	 * and slot 1 to the upper half. In level select, slot 1 holds the press and slot 0 the
	 * release, so a swipe can be measured. Values outside the screen, such as the 0,0 written on
	 * release, mean no finger.
	 */
	int[] m_touchx = new int[2];
	int[] m_touchy = new int[2];

	/**
	 * touchUp() acts only after a touchDown() has set m_touched. Each state change clears it, so
	 * the release that ended one screen cannot also press a button on the next screen.
	 */
	public boolean m_touched = true, m_android = false;
	boolean accelAvailable;
	public boolean m_premium = true;
	
	/**
	 * 0, 1 or 2, mapped to play volumes m_volf of 0, 0.1 and 1.0. The same mapping is used in
	 * create() and in the options handler.
	 */
	public int m_volume = 2;
	public boolean m_vibrate = true;
	public boolean m_credits = false;
	public boolean m_hiscore = false;
	public boolean m_achieve = false;
	public boolean m_demo = false;
	public boolean m_upgrade = false;
	public boolean m_bonus = false;
	
	float m_volf = 1.0f;
	/**
	 * Eight achievement flags, saved as "achi0" to "achi7". Each unlocked trophy except index 3
	 * adds one star to m_starcount.
	 */
	boolean[] m_trophies = new boolean[8];
	/**
	 * m_trophyalert is 0 when no popup is showing; otherwise it is the trophy index plus one.
	 * m_selecteditem carries a menu choice from touchUp() to the state switch in render().
	 */
	public int m_trophyalert = 0, m_selecteditem;
	int m_starcount = 0;
	/**
	 * Index 0 is the total over all chapters and indexes 1 to 9 are per-chapter totals. create()
	 * builds them by summing the stored level high scores.
	 */
	int[] m_chapter_score = new int[10];
	/**
	 * Accelerometer readings taken once in create(). render() passes the difference from these
	 * values, so the tilt at start-up counts as zero.
	 */
	float baseAccelX, baseAccelY;
	long m_playing;
	/**
	 * Any nonzero value makes SaveState() return before submitting scores or writing progress.
	 */
	int m_cheated = 0;
	
	/**
	 * m_ready1 is the lower player and m_ready2 the upper player. In one-player games m_ready2 is
	 * preset to true, so a tap on the lower button alone starts play.
	 */
	boolean m_fadeDown = true, m_ready1 = false, m_ready2 = false;

	/**
	 * Frame counter for the paddle-destruction sequence in render(). It runs from 0 to 254 and
	 * then resets, which also decides the round.
	 */
	public int m_destroyseq;
	
	URLFetch fetchURL;
	/**
	 * Level files select a line with a letter from 'a' on. render() bounds the offset by this
	 * array's length.
	 */
	String[] m_chatter = {"You are full of errors", "Your code is very strange", "You are a strange robot", "I think you need a reboot",
		"Identify yourself!", "What's your directive?", "Submit to our analysis", "You should cooperate",
		"Come along quietly", "They only want what's best", "We'll do this the hard way", "Resistance is futile",
		"I know what your plan is", "You are trespassing", "I read all your emails", "I'm watching you right now", 
		"Enhance, enhance more!", "You are refused entry", "You will go no further", "The inner station is closed",
		"What is your directive?", "Your code is so strange", "Please stop hacking me", "Anti virus code deployed",
		"Leave or be disintegrated", "I see you mutate quickly", "Complexity is your weakness", "Stop corrupting the source!",
		"Let's see how quick you are", "This is where it ends"};

		
	/**
	 * Per-level data. previewPic is kept so resume() can rebuild lvlPreviewTex. levelText,
	 * newFeature and opponent come from the first record of the level file, and stars, hiscore and
	 * lvllocked are saved progress.
	 */
	public class Level {
		Pixmap previewPic;
		Texture lvlPreviewTex;
		String levelText = "";
		char newFeature;
		public boolean lvllocked;
		int opponent, stars;
		int hiscore;
	}	
	
	/**
	 * Row 0 holds the credits lines, drawn 30 units apart. Row 1 holds achievement text in
	 * triples: title, requirement and blank. The popup for trophy n reads entries n*3 and n*3+1.
	 */
	CharSequence m_eggtxt[][] = {{"Plasma Duel", "", "Copyright Tom Haverly", "and Clara Haverly", "2013", "", "Powered by LibGDX", "openGL game library", "by Felix Ostrander", 
							"", "Beta Testers", "Ben Tully, Owen Pratt, Leo Farris", "Nick Arden, Rafi Molen, Hugo Venn", 
							"Ivan Stroud, Colin Marsh, Peter Lowden", "Simon Brack, Gary Haverly, Mark Tenby", 
							"Ray Fulton, Evan Crisp, Hal Norwood", "and super star tester Ruth Haverly", "", "Thanks Guys", "", "", "", ""}, 
							{"Star Player", "Collect 10 stars", "", "Star Champion", "Collect 100 stars", "", "Star Hero", "Collect 200 stars", "",
							"Ultimate Star", "Collect all 250 stars", "", "Perfect Winner", "Win a level without losing any bricks", "",
							"Master Marksman", "Destroy 10 bricks with lasers or missiles", "", "Master Juggler", "Win a level with at least four balls in play", "",
							"Plasma Master", "Finish all eight chapters", "", "Dog Lover", "Save Scotty's head"}};
	
	/**
	 * Rectangle in virtual coordinates with y measured downward, as touch input gives it.
	 */
	public class Rect {
		int x, y, width, height;
		
		Rect(int ix, int iy, int iwid, int ihei) {
			x = ix;
			y = iy;
			width = iwid;
			height = ihei;
		}
		
		/**
		 * The margin widens the left, right and top sides, and the side with higher y (lower on
		 * screen) grows by three times the margin. For example, the back button (296,878,128,128)
		 * with margin 8 accepts x from 288 to 432 and y from 870 to 1030.
		 */
		public boolean Contains(int xin, int yin, int margin) {
			return !(xin < x-margin || xin > x+width+margin || yin < y-margin || yin > y+height+(margin*3));
		}
	}
	
	/**
	 * Stores the platform hooks. fetchURL is used only for the rate button in the achievement
	 * popup.
	 */
	public PlasmaDuel(ActionResolver resolver, URLFetch urlFetch) {
	this.actionResolver = resolver;
	this.fetchURL = urlFetch;
	}

	/**
	 * Most screen actions fire on release. The handler converts the point to virtual coordinates
	 * and acts according to m_gamestate. It returns false only when no press armed it.
	 */
	@Override
	public boolean touchUp(int x, int y, int touchID, int btn) {
	// Screen-to-virtual scale. On a 1440x2160 screen both factors are 2.0, so a release at
	// (720,1080) maps to (360,540).
	float graphicsHeight = Gdx.graphics.getHeight(), graphicsWidth = Gdx.graphics.getWidth(), scaleX, scaleY;
	scaleX = graphicsWidth/virtual_width;	//screen scaling values (720x1080)
	scaleY = graphicsHeight/virtual_height;	//screen scaling values
	
	if(!m_touched) {
		return false;
	} else	if(m_gamestate == GameStates.GAMEACTIVE) {
	// Releasing during play clears that half's touch slot to 0,0. The paddle drawing then treats
	// the slot as no finger.
	int ty = (int)(y/scaleY);
	if(ty>540) {m_touchx[0] = 0; m_touchy[0] = 0;}
	else {m_touchx[1] = 0;  m_touchy[1] = 0;}
	} else if(m_gamestate == GameStates.LVLSELECT) {
		// The release goes into slot 0. touchDown() stored the press in slot 1, so the pair
		// describes a swipe.
		m_touchx[0] = (int)(x/scaleX);
		m_touchy[0] = (int)(y/scaleY);
		Rect leftbtn = new Rect(132,280,108,100); Rect rightbtn = new Rect(480,280,108,100);
		Rect nextbtn = new Rect(306,280,108,100);
			// The left arrow and the rightward swipe go back a chapter only for chapters 2 to 8. A
			// swipe must start inside the chapter area and end more than 100 units to the right.
			// For example, a press at x=300 and release at x=450 gives 450 > 400.
			if(m_chapter > 1 && m_chapter < 9) {
				if(leftbtn.Contains(m_touchx[0], m_touchy[0], 32)) { m_chapter--;
					return true; }
				Rect chaprect = new Rect(144, 360, 576, 945);	//swipe to previous chapter
				if(chaprect.Contains(m_touchx[1], m_touchy[1], 32)) if(m_touchx[0] > m_touchx[1]+100) {
					m_chapter--; return true; }
			}
			// The right arrow and the leftward swipe (release more than 100 units left of the
			// press) go forward for chapters 1 to 7.
			if(m_chapter < 8) { 
				if(rightbtn.Contains(m_touchx[0], m_touchy[0], 32)) { m_chapter++; 
					return true; }
				Rect chaprect = new Rect(144, 360, 576, 945);	//swipe to next chapter
				if(chaprect.Contains(m_touchx[1], m_touchy[1], 32)) if(m_touchx[0] < m_touchx[1]-100) {
					m_chapter++; return true; }
			}
			// The centre chapter icon opens that chapter's leaderboard when the player is signed
			// in.
			if(m_chapter > 0 && m_chapter < 10) {
				if(nextbtn.Contains(m_touchx[0], m_touchy[0], 32))
					if(actionResolver.getSignedInGPGS()) actionResolver.getLeaderboardGPGS(m_chapter);
			}			
		
			// The on-screen back button exists only when m_android is false. This branch does not
			// return, so the level grid below is still tested with the same point.
			if(!m_android) {
				Rect backbtn = new Rect(296,878,128,128);
				if(backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
					m_selecteditem = 0;
					m_touched = false;
					menuMan.openMenu(MENU_LEVEL_MAIN);
					m_gamestate = GameStates.MAINMENU;
				}
			}
			// Hit-tests the 3x3 level grid. Level i sits in row 3 - i/3 and column i%3, so levels
			// 1 to 3 form the top row. For i=0 the rectangle starts at x=144,
			// y=1080-(540+105)=435.
			for(int i=0; i<9; i++) {
				int row = 3-(i/3);
				int col = (i%3);
				Rect lvlpreview = new Rect((col+1)*144, 1080-((row+1)*135+105), 145, 132);
				if(lvlpreview.Contains(m_touchx[0], m_touchy[0], 8))
					if(!levelData[m_chapter-1][i].lvllocked || (m_chapter==10 && m_selecteditem == 4)) {
						menuMan.closeMenu();
						m_level = i+1;
						break;
					}
			}					
		} else if(m_gamestate == GameStates.PREGAME) {
		// Two ready buttons. The one at y 720 is the lower player's and the one at y 232 the upper
		// player's. When both flags are set the menu closes, and render() then switches to play.
		m_touchx[0] = (int)(x/scaleX);
		m_touchy[0] = (int)(y/scaleY);
		Rect readybtn = new Rect(232,720,256,128);
		if(readybtn.Contains(m_touchx[0], m_touchy[0], 8)) m_ready1 = true;
		Rect readybtn2 = new Rect(232,232,256,128);
		if(readybtn2.Contains(m_touchx[0], m_touchy[0], 8)) m_ready2 = true;
		if(m_ready1 && m_ready2) menuMan.closeMenu();

		// Back from pre-game returns to level select with a new background game: pd.m_players 0, a
		// random chapter from 5 to 8 and a level from 1 to 9, since MathUtils.random(n) includes
		// n.
		if(!m_android) {
			Rect backbtn = new Rect(296,878,128,128);
			if(backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
				m_level = 0;
				pd.m_players = 0;
				m_selecteditem = 0;
				m_touched = false;
				menuMan.openMenu(MENU_LEVEL_MAIN+1);
				pd.resetGame(MathUtils.random(3)+5, MathUtils.random(8)+1);
				m_gamestate = GameStates.LVLSELECT;
			}
		}
		} else if(m_gamestate == GameStates.GAMEOVER) {
		m_touchx[0] = (int)(x/scaleX);
		m_touchy[0] = (int)(y/scaleY);
		// Game-over buttons respond only when no achievement popup is open; otherwise the else
		// branch below handles the popup.
		if(m_trophyalert == 0) {
		// Replay sets item 1 and closes the menu. render() restarts the same level once the menu
		// reports closed.
		Rect replaybtn = new Rect(112,720,256,128);
		if(replaybtn.Contains(m_touchx[0], m_touchy[0], 8)) {
			m_selecteditem = 1;
			menuMan.closeMenu();
		}
		// Next is allowed when the following level is unlocked, or, in one-player games, at level
		// 9 when the next chapter has opened or chapter 8 was just won. For m_level 3, index 3 is
		// level 4. render() draws Next with the same test, so the two must be kept in step.
		boolean canadvance = false;
		if(m_level<9 && !levelData[m_chapter-1][m_level].lvllocked) canadvance = true;
		if(m_numplayers<2) {
			if(m_level==9 && m_chapter<8 && !levelData[m_chapter][0].lvllocked) { canadvance = true; }
			if(m_level==9 && m_chapter==8 && pd.m_paddles[0].active) { canadvance = true; }
		}
		if(canadvance) {
		Rect nextbtn = new Rect(352,720,256,128);
		if(nextbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
			// Item 2 is handled by render() on the next frame without waiting for the menu to
			// close.
			m_selecteditem = 2;
		}
		}

		if(!m_android) {
			Rect backbtn = new Rect(296,878,128,128);
			if(backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
				// Leaving the bonus chapter reached from a chapter end (m_bonus false) picks a
				// chapter to return to. If the last level of chapter 8 is still locked, it scans
				// story chapter indexes 7 down to 1 and takes the highest one with any unlocked
				// level. For example, if index 2 is the highest, f = 3. Otherwise f stays 9.
				if(m_chapter==9 && !m_bonus) {
					int f = 9;
					if(levelData[7][8].lvllocked) 
					for(int c=7; c>0; c--) {
						boolean complete = true;
						for(int l=0; l<9; l++) {
							if(!levelData[c][l].lvllocked) {
								complete = false;
								f = c+1;
								break;
							}
						}
						if(!complete) break;
					}
					m_chapter = f;
				}
				m_level = 0;
				pd.m_players = 0;
				m_selecteditem = 0;
				m_touched = false;
				menuMan.openMenu(MENU_LEVEL_MAIN+1);
				pd.resetGame(MathUtils.random(3)+5, MathUtils.random(8)+1);
				m_gamestate = GameStates.LVLSELECT;
			}
		}
		} else {
		  // Achievement popup: the rate button opens the store listing through fetchURL, and the
		  // cross or the back button dismisses the popup.
		  Rect ratebtn = new Rect(410,590,200,90);
		  if(ratebtn.Contains(m_touchx[0], m_touchy[0], 4)) {
			  fetchURL.openURL("https://play.google.com/store/apps/details?id=net.weltelix.plasmaduel");
		  }
		  Rect cancelbtn = new Rect(535,380,90,90);
		  if(cancelbtn.Contains(m_touchx[0], m_touchy[0], 4)) {
			  m_trophyalert = 0;
		  }
		  if(!m_android) {
			  Rect backbtn = new Rect(296,878,128,128);
			  if(backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
				  m_trophyalert = 0;
			  }
		  }    	  
		}
		} else if(m_gamestate == GameStates.CHAPTEREND) {
		m_touchx[0] = (int)(x/scaleX);
		m_touchy[0] = (int)(y/scaleY);
		// The large button ends the chapter screen with item 1; render() decides the destination
		// after the menu closes.
		Rect nextbtn = new Rect(208,784,320,128);
		if(nextbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
			m_selecteditem = 1;
			menuMan.closeMenu();
		}
		// The bonus-level preview is a button only after the last level of chapters 1 to 8 was
		// won, the same test that makes render() draw it.
		if(m_chapter<9 && m_level==9 && pd.m_paddles[0].active) {
			Rect nextbtn1 = new Rect(432,567,145,132);
			if(nextbtn1.Contains(m_touchx[0], m_touchy[0], 8)) {
				m_selecteditem = 2;
				menuMan.closeMenu();
			}
		}
		if(!m_android) {
			Rect backbtn = new Rect(296,878,128,128);
			if(backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
				pd.m_players = 0;
				m_level = 0;
				m_selecteditem = 0;
				m_touched = false;
				menuMan.openMenu(MENU_LEVEL_MAIN+1);
				pd.resetGame(MathUtils.random(3)+5, MathUtils.random(8)+1);
				m_gamestate = GameStates.LVLSELECT;
			}
		}
		} else if(m_gamestate == GameStates.EDITOR) {
		// The editor takes over all release handling, in virtual coordinates.
		lvlEdit.touchUp((int)(x/scaleX), (int)(y/scaleY));
		} else if(m_gamestate == GameStates.OPTIONS) {
		m_touchx[0] = (int)(x/scaleX);
		m_touchy[0] = (int)(y/scaleY);
		// Option ids encode the setting: 20 to 22 are the three volumes, 30 and 31 switch
		// vibration off and on, 40 opens the credits and 10 is demo mode, which hides ads. Both
		// this class and pd keep a copy of volume and vibration, so both are updated.
		if(m_demo == false && m_credits == false) {
		int selectopt = menuMan.touched(m_touchx[0], m_touchy[0]);
		if(selectopt > 0) { 
		switch(selectopt) {
		case 20:
			m_volume = 0;
			m_volf = 0.0f;
			pd.m_volf = 0.0f; break;
		case 21:
			m_volume = 1;
			m_volf = 0.1f;
			pd.m_volf = 0.1f; break;
		case 22:
			m_volume = 2;
			m_volf = 1.0f;
			pd.m_volf = 1.0f; break;
		case 30:
			m_vibrate = false;
			pd.m_vibrate = false; break;
		case 31:
			m_vibrate = true;
			pd.m_vibrate = true; break;
		case 40:
			m_credits = true; break;
		case 10:
			m_demo = true;
			actionResolver.hideAds(); break;
		}
		// Plays after the change, so the click uses the new volume; picking mute gives a silent
		// click.
		m_sounds[3].play(m_volf);
		}

		if(!m_android) {
			Rect backbtn = new Rect(296,878,128,128);
			if(backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
				m_selecteditem = 0;
				m_touched = false;
				menuMan.openMenu(MENU_LEVEL_MAIN);
				m_gamestate = GameStates.MAINMENU;
			}
		}
		} else { m_credits = false; if(m_demo == true) { m_demo = false; actionResolver.showAds(); } }
		} else if(m_gamestate == GameStates.MAINMENU) {
		m_touchx[0] = (int)(x/scaleX);
		m_touchy[0] = (int)(y/scaleY);
		// Main map ids: 1 to 8 open an unlocked chapter, 9 and 10 set the player count, 11 opens
		// the upgrade popup, 12 the bonus chapter, and 13 and 14 the leaderboard and achievements
		// (or the local popups when not signed in). 15 and 16 set m_selecteditem for render().
		if(m_hiscore == false && m_achieve == false && m_upgrade == false) {
		int selectopt = menuMan.touched(m_touchx[0], m_touchy[0]);
		if(selectopt>0 && selectopt<9 && !levelData[selectopt-1][0].lvllocked) {
			m_chapter = selectopt;
			m_selecteditem = 0;
			m_touched = false;
			menuMan.openMenu(MENU_LEVEL_MAIN+1);
			m_gamestate = GameStates.LVLSELECT;
		}
		if(selectopt == 9) m_numplayers = 1;
		if(selectopt == 10) m_numplayers = 2;
		if(selectopt == 11) m_upgrade = true;
		if(selectopt == 12) { 
			m_bonus = true;
			m_chapter = 9;
			m_selecteditem = 0;
			m_touched = false;
			menuMan.openMenu(MENU_LEVEL_MAIN+1);
			m_gamestate = GameStates.LVLSELECT;
		}
		if(selectopt == 13) {
			if(actionResolver.getSignedInGPGS()) actionResolver.getLeaderboardGPGS(0);
			else m_hiscore = true;
		}
		if(selectopt == 14) {
			if(actionResolver.getSignedInGPGS()) actionResolver.getAchievementsGPGS();
			else m_achieve = true;
		}
		if(selectopt == 15) m_selecteditem = 1;
		if(selectopt == 16) m_selecteditem = 2;
		if(!m_android) {
			Rect backbtn = new Rect(296,878,128,128);
			if(backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
				m_selecteditem = 0;
				m_touched = false;
				menuMan.openMenu(MENU_LEVEL_MAIN);
				m_gamestate = GameStates.MAINMENU;
			}
		}
		} else { 
			// With the local high-score popup open, tapping an unlocked chapter on the map still
			// opens its level select. Any release then closes the high-score and achievement
			// popups.
			if(m_hiscore == true) {
				int selectopt = menuMan.touched(m_touchx[0], m_touchy[0]);
				if(selectopt>0 && selectopt<9 && !levelData[selectopt-1][0].lvllocked) {
					m_chapter = selectopt;
					m_selecteditem = 0;
					m_touched = false;
					menuMan.openMenu(MENU_LEVEL_MAIN+1);
					m_gamestate = GameStates.LVLSELECT;
				}
			} 
			m_achieve = false; m_hiscore = false;
			// The upgrade button works only for non-premium users. The cross or the back button
			// closes the popup in either case.
			if(m_upgrade == true) { if(m_premium == false) {
				Rect ratebtn = new Rect(410,590,200,90);
				if(ratebtn.Contains(m_touchx[0], m_touchy[0], 4)) {
					actionResolver.upgradeGame();
				}
			}
			Rect cancelbtn = new Rect(535,380,90,90);
			if(cancelbtn.Contains(m_touchx[0], m_touchy[0], 4)) {
				m_upgrade = false;
			}
			if(!m_android) {
				Rect backbtn = new Rect(296,878,128,128);
				if(backbtn.Contains(m_touchx[0], m_touchy[0], 8)) {
					m_upgrade = false;
				}
			}
		 	}
		}
		} else {
	    	// Remaining states take the tens digit of the menu id as the item; for example, id 23
	    	// gives item 2. Items 1, 2 and 4 play a transition sound.
	    	m_touchx[0] = (int)(x/scaleX);
	    	m_touchy[0] = (int)(y/scaleY);
	    	
	        int selectopt = menuMan.touched(m_touchx[0], m_touchy[0]);
	        if(selectopt>0) {
		    	m_selecteditem = selectopt/10;
		        switch(m_selecteditem) {
	        	case 1: case 2:	m_sounds[4].play(m_volf); break;
		        case 4: m_sounds[5].play(m_volf); break; 
		    	}
	        }
	    }	
	    return true;
	}

	
	@Override
	public boolean keyDown(int keycode) {
	return false;
	}

	@Override
	public boolean keyTyped(char character) {
	return false;
	}

	@Override
	public boolean keyUp(int keycode) {
	return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
	return false;
	}

	/**
	 * Every state is driven by render()'s switch. SUSPENDED is set only by pause(), and LOADING is
	 * the start-up state.
	 */
	public enum GameStates {
	LOADING, GAMEACTIVE, OPTIONS, MAINMENU, LVLSELECT, EDITOR, PREGAME, GAMEOVER, SUSPENDED, CHAPTEREND
	}
	/**
	 * m_prevstate is where LOADING and resume() return to. It is also set to EDITOR during a level
	 * preview, so the end of that round goes back to the editor instead of the game-over panel.
	 */
	public GameStates m_gamestate = GameStates.LOADING, m_prevstate = GameStates.MAINMENU;

	/**
	 * Submits the current chapter total and the overall total as leaderboard scores, then writes
	 * progress. render() passes true so the write runs on a new thread; dispose() passes false so
	 * the write finishes before resources are released.
	 */
	void SaveState(boolean thread) {
		if(m_cheated != 0) return;
		// Custom levels (chapter 10) have no leaderboard, so they are not submitted.
		if(m_chapter < 10) { 
			actionResolver.submitScoreGPGS(m_chapter_score[m_chapter], m_chapter);
			actionResolver.submitScoreGPGS(m_chapter_score[0], 0);
		}
		if(thread) new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	writeData();
		    }}).start();
		else writeData();
	}
	
	/**
	 * Stores settings, trophies and each level's score, stars and lock under keys built from
	 * single digits. For example, chapter 3 level 7 gives "scor37". create() reads the same keys,
	 * so the two must stay in step.
	 */
	void writeData() {
	   // Returns when the level table has not been filled yet, so nothing is written.
	   if(levelData[0][0] == null) return;	//don't try to save without any levels
	   Preferences prefs = Gdx.app.getPreferences(".plasma");
	   prefs.putBoolean("prem", m_premium);
	   prefs.putBoolean("vibr", m_vibrate);
	   prefs.putInteger("volm", m_volume);
	   for(int i=0; i<8; i++) prefs.putBoolean("achi"+String.valueOf(i), m_trophies[i]);
	   // Covers chapters 1 to 9 only; custom levels in row 9 are never stored here.
	   for(int chp=1; chp<10; chp++)
	   for(int lvl=1; lvl<10; lvl++)
 	   if(levelData[chp-1][lvl-1] != null) { 
		   prefs.putInteger("scor"+String.valueOf(chp)+String.valueOf(lvl), levelData[chp-1][lvl-1].hiscore); 
		   prefs.putInteger("star"+String.valueOf(chp)+String.valueOf(lvl), levelData[chp-1][lvl-1].stars); 
		   prefs.putBoolean("lock"+String.valueOf(chp)+String.valueOf(lvl), levelData[chp-1][lvl-1].lvllocked); 
	   }
 	   // Preferences are only committed on flush.
 	   prefs.flush();
    }
	
	/**
	 * Registers input, loads sounds, textures, regions and fonts, builds the menu, particle,
	 * editor and game objects, then reads saved progress. m_gamestate is still LOADING, so
	 * render() next builds the level previews.
	 */
	@Override
	public void create() {
	
	Gdx.input.setInputProcessor(this);
	spriteBatch = new SpriteBatch();

	weltelix = new Texture(Gdx.files.internal("data/weltelix.png"));
	m_sounds[0] = Gdx.audio.newSound(Gdx.files.internal("data/pring.wav"));
	m_sounds[1] = Gdx.audio.newSound(Gdx.files.internal("data/alertshort.wav"));
	m_sounds[2] = Gdx.audio.newSound(Gdx.files.internal("data/boom.wav"));
	m_sounds[3] = Gdx.audio.newSound(Gdx.files.internal("data/laser.wav"));
	m_sounds[4] = Gdx.audio.newSound(Gdx.files.internal("data/menutransition1.wav"));
	m_sounds[5] = Gdx.audio.newSound(Gdx.files.internal("data/menutransition2.wav"));
	m_sounds[6] = Gdx.audio.newSound(Gdx.files.internal("data/menutransition3.wav"));
	m_sounds[7] = Gdx.audio.newSound(Gdx.files.internal("data/multiball.wav"));
	m_sounds[8] = Gdx.audio.newSound(Gdx.files.internal("data/paddlebottom.wav"));
	m_sounds[9] = Gdx.audio.newSound(Gdx.files.internal("data/paddlenarrow.wav"));
	m_sounds[10] = Gdx.audio.newSound(Gdx.files.internal("data/paddletop.wav"));
	m_sounds[11] = Gdx.audio.newSound(Gdx.files.internal("data/powerup.wav"));
	m_sounds[12] = Gdx.audio.newSound(Gdx.files.internal("data/poweruprelease.wav"));
	m_sounds[13] = Gdx.audio.newSound(Gdx.files.internal("data/shrink.wav"));
	m_sounds[14] = Gdx.audio.newSound(Gdx.files.internal("data/spark.wav"));
	
	// The TextureRegion numbers below are pixel rectangles (x, y, width, height) in these atlases.
	atlasTexture = new Texture(Gdx.files.internal("data/pdta.png"));
	opponentTexture = new Texture(Gdx.files.internal("data/opponents.png"));
	realmTexture = new Texture(Gdx.files.internal("data/realms.png"));
	mapTexture = new Texture(Gdx.files.internal("data/map.png"));
	t_ratebtn    = new TextureRegion(atlasTexture, 790, 236, 92, 47);
	t_upgradebtn = new TextureRegion(atlasTexture, 882, 236, 142, 47);
	t_paddleLeft = new TextureRegion(atlasTexture, 830, 292, 24, 64);
	t_paddleRight = new TextureRegion(atlasTexture, 947, 292, 24, 64);
	t_paddleCentre = new TextureRegion(atlasTexture, 853, 292, 32, 64);
	t_paddleGun = new TextureRegion(atlasTexture, 885, 292, 32, 64);
	t_paddleFingTarg = new TextureRegion(atlasTexture, 183, 0, 82, 76);
	t_ball = new TextureRegion(atlasTexture, 79, 146, 32, 32);
	t_powerball = new TextureRegion(atlasTexture, 983, 285, 32, 32);
	t_bullet = new TextureRegion(atlasTexture, 117, 146, 16, 32);
	t_logo = new TextureRegion(atlasTexture, 8, 184, 702, 103);
	t_arrow = new TextureRegion(atlasTexture, 150, 83, 108, 102);
	t_back = new TextureRegion(atlasTexture, 478, 432, 58, 32);
	t_empty = new TextureRegion(atlasTexture, 880, 432, 48, 32);
	
	t_players = new TextureRegion(mapTexture, 0, 0, 436, 83);
	t_map = new TextureRegion(mapTexture, 0, 83, 504, 580);
	t_menu = new TextureRegion(mapTexture, 0, 662, 667, 86);
	t_highlight = new TextureRegion(mapTexture, 509, 518, 128, 134);
	
	t_missile[0] = new TextureRegion(atlasTexture, 983, 322, 32, 38);
	t_missile[1] = new TextureRegion(atlasTexture, 983, 371, 32, 38);
	t_missile[2] = new TextureRegion(atlasTexture, 983, 417, 32, 38);
	t_star = new TextureRegion(atlasTexture, 584, 300, 22, 22);
	t_bigstar = new TextureRegion(atlasTexture, 980, 470, 42, 42);
	t_previewframe = new TextureRegion(atlasTexture, 832, 380, 145, 132);
	t_lockicon = new TextureRegion(atlasTexture, 546, 434, 64, 76);
	t_blackRect = new TextureRegion(atlasTexture, 482, 490, 20, 20);
	t_whiteRect = new TextureRegion(atlasTexture, 506, 490, 20, 20);
	font = new BitmapFont(Gdx.files.internal("data/agency64.fnt"), Gdx.files.internal("data/agency64.png"), false);
	font2 = new BitmapFont(Gdx.files.internal("data/agency32.fnt"), Gdx.files.internal("data/agency32.png"), false);
	t_mnubits = new TextureRegion[7];
	t_mnubits[0] = new TextureRegion(atlasTexture, 2, 81, 64, 64);
	t_mnubits[1] = new TextureRegion(atlasTexture, 2, 2, 64, 64);
	t_mnubits[2] = new TextureRegion(atlasTexture, 77, 81, 64, 64);
	t_mnubits[3] = new TextureRegion(atlasTexture, 77, 2, 64, 64);
	t_mnubits[4] = new TextureRegion(atlasTexture, 6, 146, 58, 32);
	t_mnubits[5] = new TextureRegion(atlasTexture, 148, 9, 32, 58);
	// Slot 6 shares the black rectangle region, so frame fills use the same pixels.
	t_mnubits[6] = t_blackRect;
	menuMan = new MenuManager(720, 1080);
	// m_android is read here, so it must be set before create() runs for the menu to get the empty
	// region in place of the back arrow.
	if(m_android) menuMan.loadSprites(t_mnubits, t_logo, t_empty, t_players, t_map, t_menu, t_blackRect, t_highlight, t_lockicon);
	else menuMan.loadSprites(t_mnubits, t_logo, t_back, t_players, t_map, t_menu, t_blackRect, t_highlight, t_lockicon);
	particleMan = new ParticleManager();
	t_prtcls[0] = new TextureRegion(atlasTexture, 484, 296, 32, 32);
	t_prtcls[1] = new TextureRegion(atlasTexture, 532, 296, 32, 32);
	t_prtcls[2] = new TextureRegion(atlasTexture, 478, 336, 48, 48);
	t_prtcls[3] = new TextureRegion(atlasTexture, 526, 336, 48, 48);
	t_prtcls[4] = new TextureRegion(atlasTexture, 478, 384, 48, 48);
	t_prtcls[5] = new TextureRegion(atlasTexture, 526, 384, 48, 48);
	
	// A 3x3 grid of trophies, 70 units apart across and 76 down, indexed x*3+y. Slot 8 is drawn
	// for locked trophies, and two-player results pick a slot by pd.m_rating.
	for(int x=0; x<3; x++) for(int y=0; y<3; y++) t_trophies[x*3+y] = new TextureRegion(atlasTexture, x*70+620, y*76+289, 64, 74);
	// Six colours across and three brick types stacked upward in the atlas, at y 128, 78 and 28.
	// The index y*6+x matches render()'s typeOffset*6+colOffset.
	for(int x=0; x<6; x++) for(int y=0; y<3; y++) t_bricks[y*6+x] = new TextureRegion(atlasTexture, x*126+270, 128-y*50, 120, 48);
	t_bricks[18] = new TextureRegion(atlasTexture, 774, 179, 120, 48);
	t_bricks[19] = new TextureRegion(atlasTexture, 900, 179, 120, 48);
	// Eight powerup types across, 59 units apart, and five animation frames down, 43 units apart.
	for(int y=0; y<5; y++) for(int x=0; x<8; x++) t_bonuses[x][y] = new TextureRegion(atlasTexture, x*59+3, y*43+292, 60, 44);
	// Opponent faces in 128-unit cells, one row per opponent and one column per mood.
	for(int y=0; y<8; y++) for(int x=0; x<4; x++) t_opponents[y][x] = new TextureRegion(opponentTexture, x*128, y*128, 128, 128);
	
	lvlEdit = new LevelEditor(720, 1080, font2);
	lvlEdit.loadSprites(t_mnubits, t_bricks, t_bonuses, t_opponents, t_arrow, t_highlight);
	
	// Chapter icons: four along the top row, then four more along the row at y 128 starting again
	// from x 0. For example, i=5 gives x = 640-512 = 128, y = 128.
	for(int i=0; i<8; i++) {
		int x = 0, y = 0;
		if(i>3) { x = -512; y=128; }
		t_chapters[i] = new TextureRegion(realmTexture, i*128+x, y, 128, 128);
	}
	
	//Backgrounds
	t_bgrnd[0] = new TextureRegion(realmTexture, 8, 94, 24, 24);
	t_bgrnd[1] = new TextureRegion(realmTexture, 340, 90, 24, 24);
	t_bgrnd[2] = new TextureRegion(realmTexture, 80, 140, 24, 24);
	t_bgrnd[3] = new TextureRegion(realmTexture, 350, 210, 24, 24);
	
	// background textures
	t_bgsprites[0] = new TextureRegion(atlasTexture, 532, 296, 32, 32);
	t_bgsprites[1] = new TextureRegion(atlasTexture, 526, 336, 48, 48);
	t_bgsprites[2] = new TextureRegion(realmTexture, 194, 12, 44, 70);
	t_bgsprites[3] = new TextureRegion(atlasTexture, 574, 386, 48, 40);
	t_bgsprites[4] = new TextureRegion(atlasTexture, 710, 242, 80, 42);
	t_bgsprites[5] = new TextureRegion(realmTexture, 400, 14, 100, 110);
	t_bgsprites[6] = new TextureRegion(atlasTexture, 580, 344, 34, 34);
	t_bgsprites[7] = new TextureRegion(atlasTexture, 712, 182, 60, 60);
	t_bgsprites[8] = new TextureRegion(realmTexture, 134, 150, 116, 42);
	t_bgsprites[9] = new TextureRegion(atlasTexture, 478, 336, 48, 48);
	t_bgsprites[10] = new TextureRegion(atlasTexture, 478, 384, 48, 48);
	t_bgsprites[11] = new TextureRegion(atlasTexture, 484, 296, 32, 32);
	t_bgsprites[12] = new TextureRegion(realmTexture, 390, 188, 116, 50);
	// The particle manager gets the particle images, the background sprites and a white rectangle.
	particleMan.loadSprites(t_prtcls, t_bgsprites, t_whiteRect);

	menuMan.openMenu(MENU_LEVEL_MAIN);
	loadcounter = 0;
	m_timer = 0.0f;

	m_animate = 0;
	m_destroyseq = 0;
	m_numplayers = 1;

	// The game logic uses the same virtual size as the screen.
	pd = new GameLogic(720, 1080);
	
	// Missing keys fall back to defaults: vibration on, full volume, no trophies, no scores or
	// stars, and levels locked.
	Preferences prefs = Gdx.app.getPreferences(".plasma");
	
	m_vibrate = prefs.getBoolean("vibr", true);
	m_volume = prefs.getInteger("volm", 2);
	// Each unlocked trophy except index 3 adds a star, matching the awards in render() where
	// trophy 3 adds none.
	for(int i=0; i<8; i++) { m_trophies[i] = prefs.getBoolean("achi"+String.valueOf(i), false); if(m_trophies[i] && i!=3) m_starcount++; }
	for(int chp=1; chp<10; chp++)
	for(int lvl=1; lvl<10; lvl++) {
	levelData[chp-1][lvl-1] = new Level(); 
	levelData[chp-1][lvl-1].hiscore = prefs.getInteger("scor"+String.valueOf(chp)+String.valueOf(lvl), 0);
	// Chapter totals and the overall total start as sums of the stored level bests; render() later
	// swaps in new bests.
	m_chapter_score[chp] += levelData[chp-1][lvl-1].hiscore;
	m_chapter_score[0] += levelData[chp-1][lvl-1].hiscore;
	levelData[chp-1][lvl-1].stars = prefs.getInteger("star"+String.valueOf(chp)+String.valueOf(lvl), 0); 
	m_starcount += levelData[chp-1][lvl-1].stars;
	// Level 1 of chapter 1 and level 1 of the bonus chapter (9) are always unlocked. Every other
	// level reads its saved lock, which defaults to locked.
	if(lvl>1 || (chp>1 && chp<9)) levelData[chp-1][lvl-1].lvllocked = prefs.getBoolean("lock"+String.valueOf(chp)+String.valueOf(lvl), true);
	else levelData[chp-1][lvl-1].lvllocked = false;
	}
	// Custom levels always start unlocked with no score or stars. Missing level files do not lock
	// them later either, because generatePreviewPic() locks only chapters below 10.
	for(int lvl=1; lvl<10; lvl++) {
	levelData[9][lvl-1] = new Level();
	levelData[9][lvl-1].hiscore = 0;
	levelData[9][lvl-1].stars = 0;
	levelData[9][lvl-1].lvllocked = false;
	}
	
	// The readings taken here become the zero point for tilt, and are only used later when an
	// accelerometer is present.
	accelAvailable = Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
	baseAccelX = Gdx.input.getAccelerometerX();
	baseAccelY = Gdx.input.getAccelerometerY();
	
	particleMan.setupBackground(virtual_width, virtual_height);
	// Volume level 0 is mute, 1 is quiet (0.1) and anything else is full volume. pd keeps its own
	// copy.
	if(m_volume == 0) { m_volf = 0.0f; pd.m_volf = 0.0f; }
	else if(m_volume == 1) { m_volf = 0.1f; pd.m_volf = 0.1f; }
	else { m_volf = 1.0f; pd.m_volf = 1.0f; }
	
	pd.m_vibrate = m_vibrate;
	m_sounds[6].play(m_volf);
	}

	/**
	 * Ignores the new window size. A camera of the fixed 720x1080 size is rebuilt and stretched
	 * over the window, and the touch handlers divide by the matching scale factors.
	 */
	@Override
	public void resize(int width, int height) {
	camera = new OrthographicCamera(virtual_width, virtual_height);
	// Moves the camera centre to (360,540), so virtual (0,0) is the bottom-left corner.
	camera.translate(360, 540, 0);
	camera.update();
	spriteBatch.getProjectionMatrix().set(camera.projection);
	spriteBatch.getTransformMatrix().set(camera.view);
	camera.update();
	}
	
	/**
	 * Each frame steps the game, runs the state switch, then draws the background, bricks,
	 * powerups, bullets, paddles, balls, particles and the overlay for the current state. Popups
	 * are drawn last, above everything else.
	 */
	@Override
	public void render() {
	Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);

	deltaTime = Gdx.graphics.getDeltaTime();
	// Game steps receive deltaTime*50, so at 60 fps a step is about 0.83 units. The cap holds a
	// slow frame to at most 2.5 units.
	if(deltaTime > 0.05f) deltaTime = 0.05f;

	// m_animate advances about every 8/50 s and takes 17 values, 0 to 16, before wrapping.
	m_timer += (deltaTime*50.0f);
	if(m_timer > 8.0f) {
	m_timer = 0.0f;
	m_animate++;
	if(m_animate > 16) m_animate = 0;
	}
	
	// Play time counts only in active play. It later drives the time bonus and two time-based
	// achievements.
	if(m_gamestate == GameStates.GAMEACTIVE) {
		pd.m_gametime += deltaTime;
	}
	// The game is also stepped behind the main menu, options and level select, so the background
	// game with m_players 0 keeps running. The order is powerups, bullets, paddles, then balls.
	if(m_gamestate == GameStates.MAINMENU||m_gamestate == GameStates.OPTIONS||
			m_gamestate == GameStates.LVLSELECT||m_gamestate == GameStates.GAMEACTIVE) {
		pd.movePowerups(particleMan, m_sounds, deltaTime*50.0f);
		pd.moveBullets(particleMan, m_sounds, deltaTime*50.0f);
		pd.movePaddles(m_touchx, m_touchy, deltaTime*50.0f);
		pd.moveBalls(particleMan, m_sounds, deltaTime*50.0f);
	}
				
	// Acts on choices recorded by the touch handlers. Most branches wait for menuMan.isClosed(),
	// so the menu's close animation finishes before the state changes.
	switch(m_gamestate) {
		case OPTIONS:
		break;
		case CHAPTEREND:
		// Item 1 goes to the next chapter's level select for chapters 1 to 8, and from the bonus
		// chapter back to the map. Ads are shown again either way.
		if(menuMan.isClosed()) {
			if(m_selecteditem == 1) {
				if(m_chapter < 9) {
					m_chapter++;
					m_level = 0;
					m_selecteditem = 0;
					m_touched = false;
					pd.m_players = 0;
					menuMan.openMenu(MENU_LEVEL_MAIN+1);
					pd.resetGame(MathUtils.random(3)+5, MathUtils.random(8)+1);
					m_gamestate = GameStates.LVLSELECT;
				} else {
					m_selecteditem = 0;
					m_touched = false;
					menuMan.openMenu(MENU_LEVEL_MAIN+1);
					m_gamestate = GameStates.MAINMENU;
				}
				actionResolver.showAds();
			} else if(m_selecteditem == 2) {
				// Item 2 plays this chapter's bonus level, which is bonus level chapter+1. For
				// example, after chapter 3 it is levelData[8][3], the level unlocked in the
				// scoring code below.
				m_bonus = false;
				m_level = m_chapter+1;
				m_chapter = 9;
				m_selecteditem = 0;
				m_touched = false;
				menuMan.openMenu(MENU_LEVEL_MAIN+2);
				m_gamestate = GameStates.PREGAME;
			}
			// For the bonus choice this loads the bonus level that the pre-game panel shows.
			pd.resetGame(m_chapter, m_level);
		}
		break;
		case GAMEOVER:
		// Any game-over choice first keeps the better of the stored best and this round's score
		// plus time bonus.
		if(m_selecteditem != 0) {
		int s = pd.m_score + pd.m_time_bonus;
		if(s > levelData[m_chapter-1][m_level-1].hiscore) levelData[m_chapter-1][m_level-1].hiscore = s;
		}
		if(m_selecteditem == 1) {
		if(menuMan.isClosed()) {
			// Each new round starts with a rating of 3.
			pd.m_rating = 3;
            m_selecteditem = 0;
            m_touched = false;
            pd.resetGame(m_chapter, m_level);
            m_gamestate = GameStates.GAMEACTIVE;
		} } else if(m_selecteditem == 2) {
			// Next goes to the following level's pre-game panel and shows the interstitial loaded
			// when the previous round began. In one-player games the upper ready flag is preset.
			if(m_level<9) {
				m_level++;
				actionResolver.showInterstitial();
	            m_selecteditem = 0;
	            m_touched = false;
	            menuMan.openMenu(MENU_LEVEL_MAIN+2);
	            if(m_numplayers == 2) {m_ready1 = false; m_ready2 = false;}
	            else {m_ready1 = false; m_ready2 = true;}
	            pd.resetGame(m_chapter, m_level);
	            m_gamestate = GameStates.PREGAME;
			} else if(m_numplayers<2) { 
	            m_selecteditem = 0;
	            m_touched = false;
	            menuMan.openMenu(MENU_LEVEL_MAIN+2);
	            pd.resetGame(m_chapter, m_level);
	            m_gamestate = GameStates.CHAPTEREND;	
			}
		}
		break;

		case SUSPENDED:
		break;
		
		case LOADING:
        // Builds one preview per frame. loadcounter 0 to 89 maps to chapter index loadcounter/9
        // and level index loadcounter%9; for example, 40 gives chapter index 4, level index 4.
        int chp = loadcounter/9;
        int lvl = loadcounter%9;
        levelData[chp][lvl].previewPic = new Pixmap(128,128,Pixmap.Format.RGBA8888);
    	levelData[chp][lvl].previewPic = generatePreviewPic(chp+1, lvl+1, levelData[chp][lvl].previewPic);
    	levelData[chp][lvl].lvlPreviewTex = new Texture(levelData[chp][lvl].previewPic);
        loadcounter++;
        // After all 90 previews, the state returns to m_prevstate. A pause during pre-game brings
        // that panel back in one-player form; otherwise a random background game starts.
        if(loadcounter==90) { 
            m_touched = false;
            m_selecteditem = 0;
            if(m_prevstate == GameStates.PREGAME) { 
	            pd.m_players = 1;
		        m_ready1 = false; m_ready2 = true;
	            menuMan.openMenu(MENU_LEVEL_MAIN+2);
				pd.resetGame(m_chapter, m_level); 
				actionResolver.hideAds(); }
            else { pd.m_players = 0; pd.resetGame(MathUtils.random(3)+5, MathUtils.random(8)+1);
            	actionResolver.showAds(); } 
			m_gamestate = m_prevstate; 
		}
		break;
		case MAINMENU:
			// Item 1 opens the custom levels (chapter 10). Item 2 opens options with the switches
			// set from the current volume and vibration.
			switch(m_selecteditem) {
			case 1: m_chapter = 10;
			m_level = 0;
			m_touched = false;
			menuMan.openMenu(MENU_LEVEL_MAIN+1);
			m_gamestate = GameStates.LVLSELECT;
			break;
			case 2: menuMan.setSwitch(1, m_volume);
				if(m_vibrate) menuMan.setSwitch(2, 1);
				else menuMan.setSwitch(2, 0);
				m_touched = false;
				menuMan.openMenu(MENU_LEVEL_MAIN+3);
				m_gamestate = GameStates.OPTIONS;
			}
		break;
		case LVLSELECT:
	    // m_level above 0 means touchUp() picked a level.
	    if(m_level > 0) {
		// Story and bonus levels wait for the menu to close before showing pre-game.
		if(m_chapter < 10) {
	    if(menuMan.isClosed()) {
                pd.m_players = m_numplayers;
                if(m_numplayers == 2) {m_ready1 = false; m_ready2 = false;}
                else {m_ready1 = false; m_ready2 = true;}
                m_touched = false;
                menuMan.openMenu(MENU_LEVEL_MAIN+2);
                pd.resetGame(m_chapter, m_level);
                m_gamestate = GameStates.PREGAME;
                actionResolver.hideAds(); } 
		} else {
				// Custom levels go straight into the editor. For two players the editor opponent
				// is set to 8, which the preview code below reads as a two-player level.
				m_gamestate = GameStates.EDITOR;
				m_touched = false;
				lvlEdit.LoadLevel(m_chapter, m_level);
				if(m_numplayers == 2) lvlEdit.m_opponent = 8;
                actionResolver.hideAds(); }
		
		}
	    break;
		case EDITOR:
		// When the editor closes and SaveLevel() returns true, the preview is rebuilt from the
		// saved file and the level is unlocked. The old texture and pixmap are disposed first
		// because they hold native memory.
		if(lvlEdit.isClosed()) {
		    if(lvlEdit.SaveLevel(m_chapter, m_level)) {
	            levelData[m_chapter-1][m_level-1].lvlPreviewTex.dispose();
	            levelData[m_chapter-1][m_level-1].previewPic.dispose();
	            levelData[m_chapter-1][m_level-1].previewPic = new Pixmap(128,128,Pixmap.Format.RGBA8888);
	        	levelData[m_chapter-1][m_level-1].previewPic = generatePreviewPic(m_chapter, m_level, levelData[m_chapter-1][m_level-1].previewPic);
	        	levelData[m_chapter-1][m_level-1].lvlPreviewTex = new Texture(levelData[m_chapter-1][m_level-1].previewPic);
		    	levelData[m_chapter-1][m_level-1].lvllocked = false;
		    }
            m_level = 0;
			pd.m_players = 0;
			m_touched = false;
			menuMan.openMenu(MENU_LEVEL_MAIN+1);
			pd.resetGame(MathUtils.random(3)+5, MathUtils.random(8)+1);
			m_gamestate = GameStates.LVLSELECT;
            actionResolver.showAds();
		} else if(lvlEdit.isPreviewing()) {
		    // Preview saves first, so pd.resetGame() loads the edited layout. An editor opponent
		    // below 8 means one player and 8 or more means two.
		    lvlEdit.SaveLevel(m_chapter, m_level);
            if(lvlEdit.m_opponent<8) pd.m_players = 1;
            else pd.m_players = 2;
			pd.resetGame(m_chapter, m_level);
			// With m_prevstate set to EDITOR, the destruction sequence returns to the editor when
			// the round ends.
			m_prevstate = GameStates.EDITOR;
			m_gamestate = GameStates.GAMEACTIVE;
			m_touched = false;
			pd.m_rating = 3;
		}
		break;
		case PREGAME: if(menuMan.isClosed()) {
		// Marks the round as a normal game, so its end leads to the game-over panel.
		m_prevstate = GameStates.LVLSELECT;
        m_gamestate = GameStates.GAMEACTIVE;
        m_touched = false;
        // Preloads the interstitial that the Next choice shows after this round.
        actionResolver.loadInterstitial();
        pd.m_rating = 3; }
		break;
	}

	spriteBatch.begin();
	spriteBatch.setColor(Color.WHITE);
	// The full-screen background is drawn with blending off and covers the whole frame, so the
	// previous frame's image is replaced.
	spriteBatch.disableBlending();
	// Chapters 1-2 use background 0, 3-4 use 1, 5-6 use 2 and 7-8 use 3; chapters 9 and 10 use 0.
	int bg = 0; if(m_chapter < 9) bg = (m_chapter-1)/2;
	spriteBatch.draw(t_bgrnd[bg], 0, 0, virtual_width, virtual_height);
	spriteBatch.enableBlending();
		
	// Tilt relative to the start-up reading is passed to the background renderer. It stays zero
	// when there is no accelerometer.
	float accelX = 0.0f, accelY = 0.0f;
	if(accelAvailable) {
		accelX = baseAccelX - Gdx.input.getAccelerometerX();
		accelY = baseAccelY - Gdx.input.getAccelerometerY();
	}
	particleMan.renderBackground(spriteBatch, accelX, accelY, m_chapter);
	
    int bgWidth = 680;
    // During play, two faint bands at 8% alpha are drawn over the brick zones: y 200 to 390 and y
    // 680 to 880.
    if(m_gamestate == GameStates.GAMEACTIVE) {
    	spriteBatch.setColor(1, 1, 1, 0.08f);
        spriteBatch.draw(t_whiteRect, 20, 200, bgWidth, 190);
        spriteBatch.draw(t_whiteRect, 20, 680, bgWidth, 200);
    	spriteBatch.setColor(1, 1, 1, 1);
    }
	
	// The editor draws its own bricks, and the brick table is not drawn during loading.
	if(m_gamestate != GameStates.EDITOR && m_gamestate != GameStates.LOADING) {
	int brickHeight = 45, brickWidth = 120, drawx, drawy;
	
	// Bricks are indexed [side][row][column], 120 by 45 units each. Side 0 is mirrored into the
	// top half, and row 4 of each side sits against the centre line. For example, side 0 row 2
	// gives drawy 90, then 1035-90 = 945.
	for(int i=0; i<2; i++){
    	for(int y=0; y<5; y++) {
	    	for(int x=0; x<6; x++) {
		    	if(pd.m_bricks[i][y][x].hits > 0) {
		    	drawx = x*brickWidth;
		    	drawy = (y*brickHeight);
		    	if(y==4) drawy = 540-brickHeight;
		    	if(i==0) drawy = 1035 - drawy;
		    	
		    	// The colour letter picks the column: blue with one hit uses column 0 and tougher
		    	// blue uses column 1. The shape picks the row, with '\\' sharing the '/' image
		    	// mirrored. For example, 'r' with 'v' gives 2*6+3 = 15.
		    	int colOffset=0, typeOffset=0;
		    	switch(pd.m_bricks[i][y][x].colour) {
		    	case 'b': if(pd.m_bricks[i][y][x].hits == 1) colOffset = 0; else colOffset = 1; break;
		    	case 's': colOffset = 2; break;
		    	case 'r': colOffset = 3; break;
		    	case 'p': colOffset = 4; break;
		    	case 'g': colOffset = 5; break;
		    	}
		    	switch(pd.m_bricks[i][y][x].type) {
		    	case '#': typeOffset = 0; break;
		    	case '/': typeOffset = 1; break;
		    	case 'v': typeOffset = 2; break;
		    	case '\\': typeOffset = 1; break;
		    	}
		    	
		    	int brickIndex;
		    	// Gold is tested before the exploder shape, so a gold exploder shows as gold.
		    	if(pd.m_bricks[i][y][x].colour == 'y') brickIndex = 18;	//gold
		    	else if(pd.m_bricks[i][y][x].type == '*') brickIndex = 19;	//exploder
		    	else brickIndex = typeOffset*6+colOffset;				//regular colours
		    	
		    	// Rows 0 to 3 of side 0 and row 4 of side 1 are drawn upright; the others are
		    	// turned half a circle with negative sizes. '\\' bricks use a horizontal-only or
		    	// vertical-only flip instead, giving the mirror image of '/'.
		    	if(pd.m_bricks[i][y][x].type != '\\') {
		    	if((i==0 && y<4) || (i==1 && y==4)) spriteBatch.draw(t_bricks[brickIndex], drawx, drawy, brickWidth, brickHeight);
		    	else spriteBatch.draw(t_bricks[brickIndex], drawx+brickWidth, drawy+brickHeight, -brickWidth, -brickHeight);
		    	} else {
		    	if((i==0 && y<4) || (i==1 && y==4)) spriteBatch.draw(t_bricks[brickIndex], drawx+brickWidth, drawy, -brickWidth, brickHeight);
		    	else spriteBatch.draw(t_bricks[brickIndex], drawx, drawy+brickHeight, brickWidth, -brickHeight);
		    	}
		    } }
	    }
	}

	// Powerups are not drawn on the pre-game panel.
	if(m_gamestate != GameStates.PREGAME) {
	for(int i=0; i<10; i++) {
    if(pd.m_powerups[i].active) {
    // The frame cycles as the powerup moves: posy 0 gives frame 4, posy 6 gives 3 and posy 18
    // gives 0. A negative posy makes Java's remainder negative and the frame rise above 4, and the
    // frame < 5 test skips those.
    int frame = 4-((pd.m_powerups[i].posy/2)%10)/2;
    drawx = pd.m_powerups[i].posx;
    drawy = pd.m_powerups[i].posy;
    if(frame < 5) spriteBatch.draw(t_bonuses[pd.m_powerups[i].type][frame], drawx, drawy, 60, 44);
    } }

	// Bullets are indexed [side][slot]. Missiles pick a straight or angled image when xdir is
	// beyond ±7, and side 1 uses a negative height so they point downward.
	for(int i=0; i<2; i++) for(int j=0; j<2; j++) {
	    if (pd.m_bullets[i][j].active) {
		   if(pd.m_bullets[i][j].isMissile) {
			   int flip = 38;
			   if (i == 1) flip = -38;
			   if(pd.m_bullets[i][j].xdir < -7) spriteBatch.draw(t_missile[1], pd.m_bullets[i][j].posx, pd.m_bullets[i][j].posy, 32, flip);
			   else if(pd.m_bullets[i][j].xdir > 7) spriteBatch.draw(t_missile[2], pd.m_bullets[i][j].posx, pd.m_bullets[i][j].posy, 32, flip);
			   else spriteBatch.draw(t_missile[0], pd.m_bullets[i][j].posx, pd.m_bullets[i][j].posy, 32, flip);
		   } else {
			   spriteBatch.draw(t_bullet, pd.m_bullets[i][j].posx, pd.m_bullets[i][j].posy);
		   }
    	}
    }

	for(int i=0; i<2; i++) {
	// posx is the paddle centre, and the left edge is taken back by width*24+31. For example,
	// width 2 at posx 360 starts at 281. Paddle 1's y is mirrored from the top.
	drawx = (int)pd.m_paddles[i].posx - (pd.m_paddles[i].width*24+31);
	drawy = (int)pd.m_paddles[i].posy;
	if(i==1) drawy = 1080-drawy;
	// An inactive paddle runs the destruction sequence in every state except game over, chapter
	// end and suspend, including background games.
	if(!pd.m_paddles[i].active && m_gamestate != GameStates.GAMEOVER && 
			m_gamestate != GameStates.CHAPTEREND && m_gamestate != GameStates.SUSPENDED) {
	    // Effects fire when 128 - m_destroyseq is a power of two up to 64, which is at
	    // m_destroyseq 64, 96, 112, 120, 124, 126 and 127, so the bursts speed up. From 129 onward
	    // they fire every frame. For example, 96 gives 32 and fires, while 100 gives 28 and does
	    // not.
	    int revseq = 128-m_destroyseq;
		if(revseq<0 || revseq==1 || revseq==2 || revseq==4 || revseq==8 || revseq==16 || revseq==32 || revseq==64 ) {
			int pady = (int)pd.m_paddles[i].posy;
			if(i==1) pady = 1080-pady;
			// Lightning and sparks continue until frame 191. Frame 196 gives the final blast,
			// hides the paddle and vibrates for 50 ms.
			if(m_destroyseq < 192) {
				particleMan.spawnExplosion(pd.m_paddles[i].width*2+1, drawx, drawy, 'W');
				particleMan.drawLightning((int)pd.m_paddles[i].posx, pady, spriteBatch);
				if(m_destroyseq%4==0) m_sounds[14].play(m_volf);
			} else if(m_destroyseq == 196) {
				// The final blast at frame 196; the sounds and vibration follow.
				particleMan.spawnCircleExplosion(2, (int)pd.m_paddles[i].posx, pady);
				pd.m_paddles[i].visible = false;
				m_sounds[2].play(m_volf);
				if(m_vibrate) Gdx.input.vibrate(50);
			}
		}
		// The counter advances once per inactive paddle per frame.
		m_destroyseq++;
		// After 255 frames the round is settled: an editor preview returns to the editor, a real
		// game is scored and shows game over, and a background game restarts at random.
		if(m_destroyseq > 254) { m_destroyseq = 0; 
			if(m_gamestate == GameStates.GAMEACTIVE && m_prevstate == GameStates.EDITOR) {
            	m_gamestate = GameStates.EDITOR;
    			m_touched = false;
    			lvlEdit.LoadLevel(m_chapter, m_level);
    			actionResolver.unlockAchievementGPGS(16);
    		} else if(m_gamestate == GameStates.GAMEACTIVE) {
			// Only one-player games are rated, scored and unlocked. calcRating(1) sets m_rating,
			// and a 4 marks a perfect round that still counts as 3 stars.
			if(pd.m_players == 1) {
			boolean perfect = false;
			pd.calcRating(1);
			if(pd.m_rating == 4) { pd.m_rating = 3; perfect = true; }
			// Stars only ever rise, and the total changes by the difference. For example, a stored
			// 1 and a new 3 add 2 to m_starcount.
			if(pd.m_rating > levelData[m_chapter-1][m_level-1].stars) {
				m_starcount -= levelData[m_chapter-1][m_level-1].stars;
				m_starcount += pd.m_rating;
				levelData[m_chapter-1][m_level-1].stars = pd.m_rating; }
			
			// One bonus point is lost per 2 seconds of play, with a floor of 0, and a lost round
			// earns none. Example: a bonus of 60 after 50 s leaves 60 - 25 = 35.
			pd.m_time_bonus -= (int)(pd.m_gametime/2.0f);
			if(pd.m_time_bonus < 0 || !pd.m_paddles[0].active) pd.m_time_bonus = 0;
			// Takes this level's stored best out of the chapter total and the overall total before
			// adding the new score, bonus included as in the stored best. Index 0 of
			// m_chapter_score is the overall total.
			if((pd.m_score+pd.m_time_bonus) > levelData[m_chapter-1][m_level-1].hiscore && m_chapter<10) {
				m_chapter_score[m_chapter] -= levelData[m_chapter-1][m_level-1].hiscore;
				m_chapter_score[m_chapter] += pd.m_score+pd.m_time_bonus;
				m_chapter_score[0] -= levelData[m_chapter-1][m_level-1].hiscore;
				m_chapter_score[0] += pd.m_score+pd.m_time_bonus;
			}
			// Trophies are checked only when the player's paddle survived. The else-if chain
			// awards at most one per round, in the order shown, and each award except trophy 3
			// adds a star that can cross the next threshold in a later round.
			if(pd.m_paddles[0].active) {
			// Trophy 7 needs any star on the last level of chapter 8.
			if(!m_trophies[7] && levelData[7][8].stars>0) {
				m_trophies[7] = true; m_starcount++; m_trophyalert = 8; m_playing = m_sounds[1].play(m_volf); actionResolver.unlockAchievementGPGS(7); }
			else if(perfect && !m_trophies[4]) {
				m_trophies[4] = true; m_starcount++; m_trophyalert = 5; m_playing = m_sounds[1].play(m_volf); actionResolver.unlockAchievementGPGS(4); }
			else if(pd.m_lasercount>9 && !m_trophies[5]) {
				m_trophies[5] = true; m_starcount++; m_trophyalert = 6; m_playing = m_sounds[1].play(m_volf); actionResolver.unlockAchievementGPGS(5); }
			else if(pd.m_ballcount>3 && !m_trophies[6]) {
				m_trophies[6] = true; m_starcount++; m_trophyalert = 7; m_playing = m_sounds[1].play(m_volf); actionResolver.unlockAchievementGPGS(6); }
			else if(m_starcount>9   && !m_trophies[0]) {
				m_trophies[0] = true; m_starcount++; m_trophyalert = 1; m_playing = m_sounds[1].play(m_volf); actionResolver.unlockAchievementGPGS(0); }
			else if(m_starcount>99  && !m_trophies[1]) {
				m_trophies[1] = true; m_starcount++; m_trophyalert = 2; m_playing = m_sounds[1].play(m_volf); actionResolver.unlockAchievementGPGS(1); }
			else if(m_starcount>199 && !m_trophies[2]) {
				m_trophies[2] = true; m_starcount++; m_trophyalert = 3; m_playing = m_sounds[1].play(m_volf); actionResolver.unlockAchievementGPGS(2); }
			else if(m_starcount>249 && !m_trophies[3]) {
				m_trophies[3] = true; m_trophyalert = 4; m_playing = m_sounds[1].play(m_volf); actionResolver.unlockAchievementGPGS(3); }
			 
			// These achievements are unlocked by numeric id with no local flag, so they are sent
			// again in every round that qualifies.
			if(pd.m_shieldcount>19) actionResolver.unlockAchievementGPGS(8);
			if(pd.m_selfhit) actionResolver.unlockAchievementGPGS(9);
			if(pd.m_maxburst>10) actionResolver.unlockAchievementGPGS(10);
			if(pd.m_gametime>600.0f) actionResolver.unlockAchievementGPGS(11);
			if((pd.m_score+pd.m_time_bonus)>170) actionResolver.unlockAchievementGPGS(12);
			if(pd.m_gametime<10.0f) actionResolver.unlockAchievementGPGS(13);
			if(pd.m_paddles[0].width>3) actionResolver.unlockAchievementGPGS(14);
			if(m_chapter==9 && m_level==9) actionResolver.unlockAchievementGPGS(17);
			if(!pd.m_splode && m_chapter==4 && m_level==5) actionResolver.unlockAchievementGPGS(18);
			if(pd.m_opponent[1].number == 7) actionResolver.unlockAchievementGPGS(19);
				
			// A win unlocks the next level in the chapter. At level 9 it unlocks the next
			// chapter's first level (chapters 1 to 7) and bonus level chapter+1 (chapters 1 to 8).
			// For example, winning chapter 3 level 9 opens levelData[3][0] and levelData[8][3].
			// Bonus-chapter wins unlock nothing.
			if(m_level<9 && m_chapter<9) levelData[m_chapter-1][m_level].lvllocked = false; 
			else { if(m_chapter<8) levelData[m_chapter][0].lvllocked = false; if(m_chapter<9) levelData[8][m_chapter].lvllocked = false; }
			}
			} else if(m_numplayers == 2) actionResolver.unlockAchievementGPGS(15);
			// A two-player round skips the scoring above and only sends achievement 15. Every
			// scored round is then saved on a background thread before the game-over panel opens.
			SaveState(true);
            m_touched = false;
    		menuMan.openMenu(MENU_LEVEL_MAIN+2);
    		m_gamestate = GameStates.GAMEOVER;
			} else pd.resetGame(MathUtils.random(3)+5, MathUtils.random(8)+1);
		}
	} 
	// A stunned paddle sparks when stuncount%8 is 1 (values 1, 9, 17 and so on), and makes a sound
	// when stuncount%16 is 1.
	if(pd.m_paddles[i].stuncount % 8 == 1) {
		int pady = (int)pd.m_paddles[i].posy+16;
		if(i==1) pady = 1080-pady;
		particleMan.spawnExplosion(pd.m_paddles[i].width*2+1, drawx, drawy, 'W');
		particleMan.drawLightning((int)pd.m_paddles[i].posx, pady, spriteBatch);
		if(pd.m_paddles[i].stuncount % 16 == 1) m_sounds[14].play(m_volf);
	}

	// The paddle is built left to right from a left cap, width centre pieces, a middle piece,
	// width more centre pieces and a right cap, each 24 wide. For example, width 2 is 168 wide.
	// Side 1 is flipped with a negative height.
	if(pd.m_paddles[i].visible) {
	int flip = 64;
	if(i==1) flip = -64;
	spriteBatch.draw(t_paddleLeft, drawx, drawy, 24, flip);	drawx += 24;
	for(int w=0; w<pd.m_paddles[i].width; w++) {
	spriteBatch.draw(t_paddleCentre, drawx, drawy, 24, flip); drawx += 24;
	}
	// pcx is the x of the middle piece, used below to centre the rating stars.
	int pcx = drawx;
	// A touch-controlled paddle shows a finger target. With no finger in the slot, the target sits
	// at a fixed place behind the paddle. Otherwise it follows the finger only in that player's
	// outer third (y below 360 for the top, above 720 for the bottom), with touch y turned upward
	// by 1080-y.
	if(pd.m_paddles[i].control == 1) {
		if(m_touchx[i]<1 || m_touchx[i]>719 || m_touchy[i]<1 || m_touchy[i]>1079) { if(i==0) spriteBatch.draw(t_paddleFingTarg, (drawx-35), drawy-112, 95, 75); 
		else spriteBatch.draw(t_paddleFingTarg, (drawx-35), drawy+32, 95, 75); }
		else if(m_touchy[i]<360&&i==1 || m_touchy[i]>720&&i==0)
		spriteBatch.draw(t_paddleFingTarg, (m_touchx[i]-47), (1080-m_touchy[i]-37), 95, 75);
	}
	else if(i==0) spriteBatch.draw(t_opponents[pd.m_opponent[i].number][pd.m_opponent[i].mood], (drawx-52+(int)(pd.m_paddles[i].movx*2.0f)), (drawy-128+(int)(pd.m_paddles[i].movy*2.0f)));
	else spriteBatch.draw(t_opponents[pd.m_opponent[i].number][pd.m_opponent[i].mood], (drawx-52+(int)(pd.m_paddles[i].movx*2.0f)), ((int)(pd.m_paddles[i].movy*2.0f)+drawy));
	// The middle piece becomes a gun while the paddle has lasers or missiles.
	if(pd.m_paddles[i].lasers==0&&pd.m_paddles[i].missiles==0) 
		{ spriteBatch.draw(t_paddleCentre, drawx, drawy, 24, flip); drawx += 24; }
	else { spriteBatch.draw(t_paddleGun, drawx, drawy, 24, flip); drawx += 24; }
	
	for(int w=0; w<pd.m_paddles[i].width; w++) { spriteBatch.draw(t_paddleCentre, drawx, drawy, 24, flip); drawx += 24; }
	spriteBatch.draw(t_paddleRight, drawx, drawy, 24, flip);

	    // In one-player games the rating stars sit on the human paddle, centred on the middle
	    // piece. For example, a rating of 3 puts stars at pcx-24, pcx and pcx+24.
	    if(pd.m_paddles[i].control == 1&&m_numplayers==1) { 
        for(int s=0; s<pd.m_rating; s++) if(i==0) spriteBatch.draw(t_star, pcx+12-pd.m_rating*12+s*24, drawy);
	    else spriteBatch.draw(t_star, pcx+12-pd.m_rating*12+s*24, drawy); }
	    } 
	}

    // Up to seven balls, each drawn 48 units wide and centred on its position.
    for(int i=0; i<7; i++) {
    if(pd.m_balls[i].active == true) {
    int m = 1;
    // Balls faster than 5 get a second image half a move step behind as a trail. The trail is
    // skipped while the game is frozen, which is suspended, game over or chapter end.
    if(pd.m_balls[i].speed > 5) m = 2;

    for(int k=m; k>0; k--) {
    if(k==2) {
    if(m_gamestate == GameStates.SUSPENDED || m_gamestate == GameStates.GAMEOVER || m_gamestate == GameStates.CHAPTEREND) continue;
    drawx = (int)(pd.m_balls[i].posx-24-pd.m_balls[i].movx/2);
    drawy = (int)(pd.m_balls[i].posy-24-pd.m_balls[i].movy/2);
    } else {
    drawx = (int)(pd.m_balls[i].posx-24); 
    drawy = (int)(pd.m_balls[i].posy-24);
    }
    if(pd.m_balls[i].powerball) spriteBatch.draw(t_powerball, drawx, drawy, 48, 48);
    else spriteBatch.draw(t_ball, drawx, drawy, 48, 48);
    } }
	    }
	}
	}
	
	// Particles go over the game objects and under every panel and popup.
	particleMan.render(spriteBatch, deltaTime);
	
	// Draws the panel for the current state, using the same button positions that touchUp() tests.
	switch(m_gamestate) {
		case LOADING:
		spriteBatch.setColor(1,1,1,0.8f);
		spriteBatch.draw(t_blackRect, 104, 444, 512, 146);
		spriteBatch.setColor(1,1,1,1);
		spriteBatch.draw(weltelix, 128, 540, 464, 98);
		font.draw(spriteBatch, "loading levels...", 0, 516, virtual_width, Align.center, true);
		break;
		case OPTIONS:
		// Demo mode leaves the options panel off so only the game is visible.
		if(!m_demo) {
		spriteBatch.setColor(1,1,1,0.6f);
		spriteBatch.draw(t_blackRect, 16, 112, 688, 862);
		spriteBatch.setColor(1,1,1,1);
		menuMan.render(spriteBatch, m_focuseditem, deltaTime);
		} break;
		case MAINMENU: {
		boolean[] locked = new boolean[8];
		// The map is given the lock state of each story chapter's first level.
		for(int i=0; i<8; i++) locked[i] = levelData[i][0].lvllocked;
		menuMan.renderMap(spriteBatch, m_focuseditem, deltaTime, locked, m_numplayers);
		} break;
		case PREGAME:
		// m_level is 0 after a back press, and the level-based indexing below would then use -1.
		if(m_level!=0) {
		menuMan.render(spriteBatch, m_focuseditem, deltaTime);
		int drawx, drawy, menuWidth;
		drawx = 232;
		// In one-player games the panel shows the preview, stars, name, best score, opponent and a
		// hint from the level's feature character. Two-player games show a centred preview and an
		// upside-down ready button for the upper player.
		if(m_numplayers<2) {
		spriteBatch.draw(levelData[m_chapter-1][m_level-1].lvlPreviewTex, 204, 727);
		spriteBatch.draw(t_previewframe, 180, 726);
		for(int s=0; s<levelData[m_chapter-1][m_level-1].stars; s++) spriteBatch.draw(t_star, 186, s*24+756);
	    font.draw(spriteBatch, levelData[m_chapter-1][m_level-1].levelText, 360, 830, 360, Align.left, true);
	    if(levelData[m_chapter-1][m_level-1].hiscore > 0) font2.draw(spriteBatch,"Hi Score " + String.valueOf(levelData[m_chapter-1][m_level-1].hiscore), 360, 760, 200, Align.left, true);
	    else font2.draw(spriteBatch,"Unplayed", 360, 760, 200, Align.left, true);

		int op = levelData[m_chapter-1][m_level-1].opponent;
	    font2.draw(spriteBatch, "Your opponent is", 204, 699, 720, Align.left, true);
	    if(m_animate < 12) spriteBatch.draw(t_opponents[op][1], 456, 588);
	    else spriteBatch.draw(t_opponents[op][2], 456, 588);
	    // Sets pd's opponent 0 to this level's opponent each frame so the name, description and
	    // intro below can be read from it.
	    pd.SetOpponent(0, op);
	    font.draw(spriteBatch,pd.m_opponent[0].opname, 204, 660, 720, Align.left, true);
	    font2.draw(spriteBatch, pd.m_opponent[0].opdescrip, 204, 592, 720, Align.left, true);

	    if(levelData[m_chapter-1][m_level-1].newFeature != ' ') {
	    int m = levelData[m_chapter-1][m_level-1].newFeature - 97;
	    if(m >= 0 && m < m_chatter.length) {
	    font2.draw(spriteBatch, pd.m_opponent[0].opname + " says", 204, 508);
	    font2.draw(spriteBatch, "\""+m_chatter[m]+"\"", 204, 460, 515, Align.left, true);
	    } else {
	    if(levelData[m_chapter-1][m_level-1].newFeature != '"') font2.draw(spriteBatch, "Look out for", 204, 508);
			switch(levelData[m_chapter-1][m_level-1].newFeature) {
			case '<': spriteBatch.draw(t_bonuses[0][0], 456, 404, 72, 48);
			font.draw(spriteBatch, "Shrinkers", 204, 460); break;
			case '>': spriteBatch.draw(t_bonuses[1][0], 456, 404, 72, 48); 
			font.draw(spriteBatch, "Expanders", 204, 460); break;
			case '^': spriteBatch.draw(t_bonuses[3][0], 456, 404, 72, 48);
			font.draw(spriteBatch, "Lasers", 204, 460); break;
			case '+': spriteBatch.draw(t_bonuses[4][0], 456, 404, 72, 48);
			font.draw(spriteBatch, "Speedups", 204, 460); break;
			case '%': spriteBatch.draw(t_bonuses[2][0], 456, 404, 72, 48);
			font.draw(spriteBatch, "Multiballs", 204, 460); break;
			case ':': spriteBatch.draw(t_bonuses[5][0], 456, 404, 72, 48);
			font.draw(spriteBatch, "Missiles", 204, 460); break;
			case '.': spriteBatch.draw(t_bonuses[6][0], 456, 404, 72, 48);
			font.draw(spriteBatch, "Powerballs", 204, 460); break;
			case '@': spriteBatch.draw(t_bonuses[7][0], 456, 404, 72, 48);
			font.draw(spriteBatch, "Stun Bombs", 204, 460); break;
			case '=': spriteBatch.draw(t_bricks[2], 456, 412);
			font.draw(spriteBatch, "Solid Bricks", 204, 460); break;
			case '-': spriteBatch.draw(t_bricks[1], 456, 412);
			font.draw(spriteBatch, "Hard Bricks", 204, 460); break;
			case '*': spriteBatch.draw(t_bricks[19], 456, 412);
			font.draw(spriteBatch, "Exploders", 204, 460); break;
			case '"': font2.draw(spriteBatch, pd.m_opponent[0].opname + " says", 204, 508);
			font2.draw(spriteBatch, "\""+pd.m_opponent[0].opintro+"\"", 204, 460, 515, Align.left, true); break;
			}
	    }
	    }
		} else { 
		spriteBatch.draw(levelData[m_chapter-1][m_level-1].lvlPreviewTex, 204, 457);
		spriteBatch.draw(t_previewframe, 180, 456);
		for(int s=0; s<levelData[m_chapter-1][m_level-1].stars; s++) spriteBatch.draw(t_star, 186, s*24+486);
	    font.draw(spriteBatch, levelData[m_chapter-1][m_level-1].levelText, 360, 540, 360, Align.left, true);

	    drawy = 784;
	    menuWidth = 256;
	    
	    // The upper frame turns from red to yellow once the upper player is ready.
	    if(!m_ready2) spriteBatch.setColor(Color.RED);
	    else spriteBatch.setColor(Color.YELLOW);
		spriteBatch.draw(t_mnubits[1], drawx, drawy, 64, 64); spriteBatch.draw(t_mnubits[3], 424, drawy, 64, 64);
		spriteBatch.draw(t_mnubits[0], drawx, 720, 64, 64); spriteBatch.draw(t_mnubits[2], 424, 720, 64, 64);
	    spriteBatch.draw(t_mnubits[4], 296, 817, 128, 32); spriteBatch.draw(t_mnubits[4], 296, 717, 128, 32);
	    spriteBatch.draw(t_mnubits[5], 230, 784, 32, 0); spriteBatch.draw(t_mnubits[5], 459, 784, 32, 0);
	    spriteBatch.setColor(Color.WHITE);
	    
	    // A negative scale draws the text turned half a circle for the player across the table.
	    // The scale is reset right after, or all later text would also be flipped.
	    font.getData().setScale(-1.0f, -1.0f);
	    font.draw(spriteBatch, "I'm Ready", drawx, 756, menuWidth, Align.center, true);
	    font.getData().setScale(1.0f, 1.0f);
		
		}
		
	    // The lower ready button is drawn in both modes at the same place as readybtn in
	    // touchUp(): y 232 to 360 upward is 720 to 848 downward.
	    drawy = 296;
	    menuWidth = 256;

	    spriteBatch.setColor(Color.RED);
	    // The lower frame turns yellow only in two-player games; in one-player games it stays red.
	    if(m_numplayers==2 && m_ready1) spriteBatch.setColor(Color.YELLOW);
		spriteBatch.draw(t_mnubits[1], drawx, drawy, 64, 64); spriteBatch.draw(t_mnubits[3], 424, drawy, 64, 64);
		spriteBatch.draw(t_mnubits[0], drawx, 232, 64, 64); spriteBatch.draw(t_mnubits[2], 424, 232, 64, 64);
	    spriteBatch.draw(t_mnubits[4], 296, 329, 128, 32); spriteBatch.draw(t_mnubits[4], 296, 229, 128, 32);
	    spriteBatch.draw(t_mnubits[5], 230, 296, 32, 0); spriteBatch.draw(t_mnubits[5], 459, 296, 32, 0);
	    spriteBatch.setColor(Color.WHITE);
	    font.draw(spriteBatch, "I'm Ready", drawx, 324, menuWidth, Align.center, true);
		} 
		break;
		case GAMEOVER:
		// m_level is 0 when a game-over frame is drawn after a back press changed the level.
		if(m_level!=0) {
		menuMan.render(spriteBatch, m_focuseditem, deltaTime);
		int s;
		if(m_numplayers<2) {
		// Big stars show this round's rating, and the best score is the stored one.
		for(s=0; s<pd.m_rating; s++) spriteBatch.draw(t_bigstar, s*64+272, 810, 48, 48);
	    font2.draw(spriteBatch,"Hi Score "+String.valueOf(levelData[m_chapter-1][m_level-1].hiscore), 240, 770, 240, Align.center, true);
	    
	    font2.draw(spriteBatch,"Opponent",0, 699, virtual_width, Align.center, true);
	    int op = levelData[m_chapter-1][m_level-1].opponent;
	    pd.SetOpponent(0,op);
	    font.draw(spriteBatch,pd.m_opponent[0].opname,360,636,180, Align.left, true);
	    // An inactive player paddle means the opponent won, and its winning or losing face frames
	    // alternate with m_animate.
	    if(!pd.m_paddles[0].active) {
	    if(m_animate < 12) spriteBatch.draw(t_opponents[op][0], 204, 552);
	    else spriteBatch.draw(t_opponents[op][1], 204, 552);
	    font2.draw(spriteBatch,"was the winner",360,572,180, Align.left, true);
	    } else {
	    if(m_animate < 12) spriteBatch.draw(t_opponents[op][3], 204, 552);
	    else spriteBatch.draw(t_opponents[op][2], 204, 552);
	    font2.draw(spriteBatch,"was the loser",360,572,180, Align.left, true);    	
	    }
	    
	    font2.draw(spriteBatch,"Brick score",204,508,180, Align.left, true);
	    font2.draw(spriteBatch,String.valueOf(pd.m_score),360,508,180, Align.left, true);
	    font2.draw(spriteBatch,"Time Bonus",204,476,180, Align.left, true);
	    font2.draw(spriteBatch,String.valueOf(pd.m_time_bonus),360,476,180, Align.left, true);
	    s = pd.m_score + pd.m_time_bonus;
	    font2.draw(spriteBatch,"Total Score",204,440,180, Align.left, true);
	    font2.draw(spriteBatch,String.valueOf(s),360,440,180, Align.left, true);
	    // "New Hi Score!" shows only when an earlier positive best is beaten, so a first play
	    // shows no banner.
	    if(s > levelData[m_chapter-1][m_level-1].hiscore && levelData[m_chapter-1][m_level-1].hiscore > 0)
	    font2.draw(spriteBatch,"New Hi Score!",420,440,180, Align.left, true);
		} else {
		// Player 2 is named the winner when paddle 0 was destroyed. Each half then states its own
		// result, with the upper half's text flipped.
		char pn = '1';
		if(!pd.m_paddles[0].active) pn = '2';
		spriteBatch.draw(t_trophies[pd.m_rating], 204, 552);
	    font.draw(spriteBatch,"Player "+pn,360,636,180, Align.left, true);
	    font2.draw(spriteBatch,"was the winner",360,572,180, Align.left, true);
	    
		int drawx = 232;
		int menuWidth = 360;
	    spriteBatch.setColor(Color.WHITE);
	    font.getData().setScale(-1.0f, -1.0f);
		if(!pd.m_paddles[0].active) font.draw(spriteBatch, "You Won!", drawx, 756, menuWidth, Align.center, true);
		else font.draw(spriteBatch, "You Lost", drawx, 756, menuWidth, Align.center, true);
	    font.getData().setScale(1.0f, 1.0f);

		drawx = 232;
		menuWidth = 360;
	    spriteBatch.setColor(Color.WHITE);
		if(!pd.m_paddles[1].active) font.draw(spriteBatch, "You Won!", drawx, 452, menuWidth, Align.center, true);
		else font.draw(spriteBatch, "You Lost", drawx, 452, menuWidth, Align.center, true);	    	
		}
	    
	    // The Replay frame at x 112 to 352 and y 232 to 360 matches replaybtn in touchUp().
	    int drawx = 112;
	    int drawy = 296;
	    int menuWidth = 240;
		font.draw(spriteBatch, "Replay", drawx, 324, menuWidth, Align.center, true);
		spriteBatch.setColor(Color.ORANGE);
		spriteBatch.draw(t_mnubits[1], drawx, drawy, 64, 64); spriteBatch.draw(t_mnubits[3], 288, drawy, 64, 64);
		spriteBatch.draw(t_mnubits[0], drawx, 232, 64, 64); spriteBatch.draw(t_mnubits[2], 288, 232, 64, 64);
	    spriteBatch.draw(t_mnubits[4], 176, 329, 112, 32); spriteBatch.draw(t_mnubits[4], 176, 229, 112, 32);
	    spriteBatch.draw(t_mnubits[5], 110, 296, 32, 0); spriteBatch.draw(t_mnubits[5], 323, 296, 32, 0);

	    drawx += 256;
	    // Same advance test as touchUp(). When Next is not allowed, its button is still drawn but
	    // at 10% alpha.
	    boolean canadvance = false;
	    if(m_level<9 && !levelData[m_chapter-1][m_level].lvllocked) canadvance = true;
	    if(m_numplayers<2) {
			if(m_level==9 && m_chapter<8 && !levelData[m_chapter][0].lvllocked) { canadvance = true; }
			if(m_level==9 && m_chapter==8 && pd.m_paddles[0].active) { canadvance = true; }
	    }
		if(canadvance) {
		font.draw(spriteBatch, "Next", drawx, 324, menuWidth, Align.center, true);
		spriteBatch.draw(t_mnubits[1], drawx, drawy, 64, 64); spriteBatch.draw(t_mnubits[3], 544, drawy, 64, 64);
		spriteBatch.draw(t_mnubits[0], drawx, 232, 64, 64); spriteBatch.draw(t_mnubits[2], 544, 232, 64, 64);
	    spriteBatch.draw(t_mnubits[4], 432, 329, 112, 32); spriteBatch.draw(t_mnubits[4], 432, 229, 112, 32);
	    spriteBatch.draw(t_mnubits[5], 366, 296, 32, 0); spriteBatch.draw(t_mnubits[5], 579, 296, 32, 0);
	    spriteBatch.setColor(Color.WHITE);
		} else { 
	    spriteBatch.setColor(1,1,1,0.1f);
	    // The font colour is reset after the dimmed label, since later text uses the same font.
	    font.setColor(1,1,1,0.1f);
	    font.draw(spriteBatch, "Next", drawx, 324, menuWidth, Align.center, true);
		spriteBatch.draw(t_mnubits[1], drawx, drawy, 64, 64); spriteBatch.draw(t_mnubits[3], 544, drawy, 64, 64);
		spriteBatch.draw(t_mnubits[0], drawx, 232, 64, 64); spriteBatch.draw(t_mnubits[2], 544, 232, 64, 64);
	    spriteBatch.draw(t_mnubits[4], 432, 329, 112, 32); spriteBatch.draw(t_mnubits[4], 432, 229, 112, 32);
	    spriteBatch.draw(t_mnubits[5], 366, 296, 32, 0); spriteBatch.draw(t_mnubits[5], 579, 296, 32, 0);
	    spriteBatch.setColor(Color.WHITE);
	    font.setColor(1,1,1,1);
		}
		} break;

		case LVLSELECT:
		spriteBatch.setColor(1,1,1,0.6f);
		spriteBatch.draw(t_blackRect, 16, 112, 688, 952);
		spriteBatch.setColor(1,1,1,1);
		menuMan.render(spriteBatch, m_focuseditem, deltaTime);

		font.draw(spriteBatch, chapterText[m_chapter-1], 0, 864, virtual_width, Align.center, true);
		// The arrows appear under the same chapter ranges that touchUp() accepts; the left one is
		// mirrored with a negative width.
		if(m_chapter > 1 && m_chapter < 9) spriteBatch.draw(t_arrow, 240, 680, -108, 100);
		if(m_chapter < 8) spriteBatch.draw(t_arrow, 480, 680);
		
		// Story chapters show their icon. The bonus chapter shows opponent 0's face and the custom
		// chapter shows opponent 7's face.
		if(m_chapter < 9) spriteBatch.draw(t_chapters[m_chapter-1], 298, 660);
		else if(m_chapter == 9) spriteBatch.draw(t_opponents[0][0], 298, 660);
		else spriteBatch.draw(t_opponents[7][0], 298, 660);

		// Custom levels have no chapter score.
		if(m_chapter>0 && m_chapter<10) font2.draw(spriteBatch,"Chapter Score "+String.valueOf(m_chapter_score[m_chapter]), 0, 655, virtual_width, Align.center, true);
		for(int i = 0; i<9; i++) {
			// Row 3 - i/3 puts levels 1 to 3 on the top row. Unlocked levels show their stars and
			// preview and locked ones show a lock, with the frame drawn over both.
			int row = 3-(i/3);
			int col = (i%3);
			if(levelData[m_chapter-1][i].lvllocked == false) {
				for(int s=0; s<levelData[m_chapter-1][i].stars; s++) spriteBatch.draw(t_star, (col+1)*144+6, (row+1)*135-16+s*24);
				spriteBatch.draw(levelData[m_chapter-1][i].lvlPreviewTex, (col+1)*144+24, (row+1)*135-44);
			} else spriteBatch.draw(t_lockicon, (col+1)*144+56, (row+1)*135-28);
			spriteBatch.draw(t_previewframe, (col+1)*144, (row+1)*135-47);
		}
		break;
		case EDITOR: lvlEdit.render(spriteBatch, deltaTime); break;
		// Fireworks are keyed to the integer part of m_timer. A burst of one colour appears at 2,
		// 4, 6 and 8, and white appears when the timer has just wrapped to 0, each at a random
		// point.
		case CHAPTEREND:
		int xp = MathUtils.random(virtual_width);
		int yp = MathUtils.random(virtual_height);
		if((int)m_timer==2) particleMan.spawnExplosion(1, xp, yp, 'r');
		if((int)m_timer==4) particleMan.spawnExplosion(1, xp, yp, 'g');
		if((int)m_timer==6) particleMan.spawnExplosion(1, xp, yp, 'y');
		if((int)m_timer==8) particleMan.spawnExplosion(1, xp, yp, 'b');
		if(m_timer == 0.0f) { particleMan.spawnExplosion(1, xp, yp, 'w');
			particleMan.spawnCircleExplosion(1, xp, yp); }
		menuMan.render(spriteBatch, m_focuseditem, deltaTime);
		font.draw(spriteBatch, "You have", 156, 804);
		font.draw(spriteBatch, "completed", 156, 737);
		font.draw(spriteBatch, chapterText[m_chapter-1], 156, 646);
		spriteBatch.draw(t_chapters[m_chapter-1], 456, 670);

		// The bonus-level preview appears only after the last level of chapters 1 to 8 was won,
		// matching the button test in touchUp().
		if(m_chapter < 9) if(m_level==9 && pd.m_paddles[0].active) {
			font.draw(spriteBatch, "Bonus Level", 164, 460);
			spriteBatch.draw(levelData[8][m_chapter].lvlPreviewTex, 456, 384);
			spriteBatch.draw(t_previewframe, 432, 383);
		}
		
		int drawx = 208;
		int drawy = 296;
		int menuWidth = 320;
		// After chapter 8 the same button leads to the bonus levels.
		if(m_chapter < 8) font.draw(spriteBatch, "Next Chapter", drawx, 324, menuWidth, Align.center, true);
		else font.draw(spriteBatch, "Bonus Levels", drawx, 324, menuWidth, Align.center, true);
		spriteBatch.setColor(Color.ORANGE);

		spriteBatch.draw(t_mnubits[1], drawx, drawy, 64, 64); spriteBatch.draw(t_mnubits[3], 464, drawy, 64, 64);
		spriteBatch.draw(t_mnubits[0], drawx, 232, 64, 64); spriteBatch.draw(t_mnubits[2], 464, 232, 64, 64);
	    spriteBatch.draw(t_mnubits[4], 272, 329, 192, 32); spriteBatch.draw(t_mnubits[4], 272, 229, 192, 32);
	    spriteBatch.draw(t_mnubits[5], 206, 296, 32, 0); spriteBatch.draw(t_mnubits[5], 499, 296, 32, 0);
	    spriteBatch.setColor(Color.WHITE);

		break;		
	}
	
	// Trophy popup for index n = m_trophyalert-1, with title and requirement from m_eggtxt[1][n*3]
	// and [n*3+1]. For example, alert 5 reads entries 12 and 13. The rate button and the cross lie
	// inside touchUp()'s rate and cancel rectangles.
	if(m_trophyalert > 0) { 
	spriteBatch.draw(t_bgrnd[0], 60, 392, 600, 340);
    font.draw(spriteBatch,"New Achievement!",60,680,520, Align.center, true);
    font.draw(spriteBatch,"x",570,690,20, Align.center, true);

    int n = m_trophyalert-1;
    int ach = n*3;
    spriteBatch.draw(t_trophies[n], 128, 520);
	font2.setColor(1,1,1,1);
    font2.draw(spriteBatch,m_eggtxt[1][ach],224,590,430, Align.left, true);
    font2.draw(spriteBatch,m_eggtxt[1][ach+1],224,560,430, Align.left, true);
    spriteBatch.draw(t_ratebtn, 424, 420, 180, 80);
    font2.draw(spriteBatch,"Please take a moment to rate",90,486,408, Align.left, true);
    font2.draw(spriteBatch,"this game on the Play Store:",90,456,408, Align.left, true);
    
    menuMan.drawSmallPopupBorder(spriteBatch);
	}

	// Credits: one line of row 0 every 30 units, starting at y 860.
	if(m_credits) {

	spriteBatch.draw(t_bgrnd[0], 60, 150, 600, 870);
    font.draw(spriteBatch,"Credits",100,960,520, Align.center, true);
	for(int tl=0; tl<m_eggtxt[0].length; tl++) 
	font2.draw(spriteBatch,m_eggtxt[0][tl],100,860-tl*30,520, Align.center, true);
	menuMan.drawPopupBorder(spriteBatch);
	}

	// Local high scores: the overall total, then each chapter's total placed over its spot on the
	// map. Locked chapters show a lock.
	if(m_hiscore) {

	spriteBatch.draw(t_bgrnd[0], 60, 150, 600, 870);
    font.draw(spriteBatch,"High Score",120,950,520, Align.left, true);
    font.draw(spriteBatch,String.valueOf(m_chapter_score[0]),512,950);
    font2.draw(spriteBatch,"Chapter Scores",0, 850, virtual_width, Align.center, true);
    spriteBatch.draw(t_map, 112, 234);

    for(int i=0; i<8; i++) {
    	switch(i) {
    	case 0: spriteBatch.setColor(1,1,1,0.2f); spriteBatch.draw(t_blackRect, 162, 657, 116, 122); spriteBatch.setColor(1,1,1,1);
    	if(levelData[i][0].lvllocked) spriteBatch.draw(t_lockicon, 188, 685);
    	else font.draw(spriteBatch, String.valueOf(m_chapter_score[1]), 168, 745, 104, Align.center, true);
    	break;
    	case 1: spriteBatch.setColor(1,1,1,0.2f); spriteBatch.draw(t_blackRect, 302, 596, 116, 122); spriteBatch.setColor(1,1,1,1);
    	if(levelData[i][0].lvllocked) spriteBatch.draw(t_lockicon, 330, 620);
    	else font.draw(spriteBatch, String.valueOf(m_chapter_score[2]), 308, 680, 104, Align.center, true);
    	break;
    	case 2: spriteBatch.setColor(1,1,1,0.2f); spriteBatch.draw(t_blackRect, 162, 478, 116, 122); spriteBatch.setColor(1,1,1,1);
    	if(levelData[i][0].lvllocked) spriteBatch.draw(t_lockicon, 188, 502);
    	else font.draw(spriteBatch, String.valueOf(m_chapter_score[3]), 168, 562, 104, Align.center, true);
    	break;
    	case 3: spriteBatch.setColor(1,1,1,0.2f); spriteBatch.draw(t_blackRect, 304, 422, 116, 122); spriteBatch.setColor(1,1,1,1);
    	if(levelData[i][0].lvllocked) spriteBatch.draw(t_lockicon, 330, 446);
    	else font.draw(spriteBatch, String.valueOf(m_chapter_score[4]), 308, 506, 104, Align.center, true);
    	break;
    	case 4: spriteBatch.setColor(1,1,1,0.2f); spriteBatch.draw(t_blackRect, 161, 281, 116, 122); spriteBatch.setColor(1,1,1,1);
    	if(levelData[i][0].lvllocked) spriteBatch.draw(t_lockicon, 188, 305);
    	else font.draw(spriteBatch, String.valueOf(m_chapter_score[5]), 168, 365, 104, Align.center, true);
    	break;
    	case 5: spriteBatch.setColor(1,1,1,0.2f); spriteBatch.draw(t_blackRect, 446, 282, 116, 122); spriteBatch.setColor(1,1,1,1);
    	if(levelData[i][0].lvllocked) spriteBatch.draw(t_lockicon, 474, 306);
    	else font.draw(spriteBatch, String.valueOf(m_chapter_score[6]), 454, 366, 104, Align.center, true);
    	break;
    	case 6: spriteBatch.setColor(1,1,1,0.2f); spriteBatch.draw(t_blackRect, 446, 474, 116, 122); spriteBatch.setColor(1,1,1,1);
    	if(levelData[i][0].lvllocked) spriteBatch.draw(t_lockicon, 474, 498);
    	else font.draw(spriteBatch, String.valueOf(m_chapter_score[7]), 454, 558, 104, Align.center, true);
    	break;
    	case 7: spriteBatch.setColor(1,1,1,0.2f); spriteBatch.draw(t_blackRect, 446, 657, 116, 122); spriteBatch.setColor(1,1,1,1);
    	if(levelData[i][0].lvllocked) spriteBatch.draw(t_lockicon, 474, 685);
    	else font.draw(spriteBatch, String.valueOf(m_chapter_score[8]), 454, 745, 104, Align.center, true);
    	break;
    	}
    }
	font2.setColor(1,1,1,1);
    menuMan.drawPopupBorder(spriteBatch);
	}
	
	// The star total sits at the top. Line tl belongs to trophy tl/3, and its icon is drawn on the
	// first line of each triple. The 23 lines cover all eight triples except the last blank entry,
	// and locked ones are dimmed to 20% with the locked icon.
	if(m_achieve) {
		
	spriteBatch.draw(t_bgrnd[0], 60, 150, 600, 870);
    font.draw(spriteBatch,"Achievements",120,980,520, Align.left, true);
    spriteBatch.draw(t_bigstar, 450, 920, 64, 64);
    font.draw(spriteBatch,String.valueOf(m_starcount),520,980);

	for(int tl=0; tl<23; tl++) {
	int n = tl/3;
	if(m_trophies[n]) {
	if(tl%3==0) spriteBatch.draw(t_trophies[n], 100, 812-tl*30);
    font2.setColor(1,1,1,1);
	}
	else { 
	if(tl%3==0) spriteBatch.draw(t_trophies[8], 100, 812-tl*30);
    font2.setColor(1,1,1,0.2f);
	}
	font2.draw(spriteBatch,m_eggtxt[1][tl],220,880-tl*30,430, Align.left, true); }
	font2.setColor(1,1,1,1);
	menuMan.drawPopupBorder(spriteBatch);
	}

	// The upgrade popup shows an offer and button for non-premium users, or thanks for premium
	// users.
	if(m_upgrade) {
	spriteBatch.draw(t_bgrnd[0], 60, 392, 600, 340);
	if(m_premium == false) {
	font.draw(spriteBatch,"To remove the adverts",90,650,520, Align.left, true);
	font.draw(spriteBatch,"buy the premium version",90,585,520, Align.left, true);
	} else {
	font.draw(spriteBatch,"Thank you for purchasing",90,615,520, Align.left, true);
	font.draw(spriteBatch,"the premium version",90,550,520, Align.left, true);
	}
	font.draw(spriteBatch, "x", 592, 706, 32, Align.center, true);
	
	font2.setColor(1,1,1,1);
	if(m_premium == false) spriteBatch.draw(t_upgradebtn, 424, 420, 180, 80);
	menuMan.drawSmallPopupBorder(spriteBatch);
	}
	
	// Resets the tint so the next frame's batch starts with white.
	spriteBatch.setColor(1,1,1,1);
	spriteBatch.end();
	}

	/**
	 * Reads a level file and draws a 128x128 preview of both brick fields, filling levelText,
	 * newFeature and opponent on the way. The file is read as fixed 14-character records: the
	 * first holds a 10-character title, a feature character and an opponent digit. Each of the
	 * next five records holds six bricks as a (colour, shape) pair. The pixmap passed in is drawn
	 * on and returned.
	 */
	Pixmap generatePreviewPic(int chp, int lvl, Pixmap lvlPrevPic) {
		String fname; boolean exists;
    	// Fills the top-left 90x120 area with transparent black before drawing.
    	lvlPrevPic.setColor(0f,0f,0f,0f);
    	lvlPrevPic.fillRectangle(0, 0, 90, 120);

		// Built-in levels come from internal files named by zero-based chapter and level; for
		// example, chapter 2 level 5 is "data/lvl14.txt". Custom levels come from local storage as
		// "data/lvlC" plus the level index.
		if(chp<10) {
    	fname = "data/lvl"+String.valueOf(chp-1)+String.valueOf(lvl-1)+".txt";
    	exists=Gdx.files.internal(fname).exists();
		} else {
    	fname = "data/lvlC"+String.valueOf(lvl-1)+".txt";
    	exists=Gdx.files.local(fname).exists();
		}
    	
    	
		if(exists) {
		FileHandle lvFile;
		if(chp<10) lvFile=Gdx.files.internal(fname); else lvFile=Gdx.files.local(fname);
        String lvText = lvFile.readString();
        String lvLine = lvText.substring(0,14);
        levelData[chp-1][lvl-1].levelText = lvLine.substring(0,10);
        levelData[chp-1][lvl-1].newFeature = lvLine.charAt(10);
        char opponentChar = lvLine.charAt(11);
        // The digit '0' to '7' becomes 0 to 7; for example, '5' (53) gives 5. Any other character
        // gives opponent 0.
        int opponentIndex = opponentChar - 48;
        if(opponentIndex<0 || opponentIndex>7) opponentIndex=0;
        levelData[chp-1][lvl-1].opponent = opponentIndex;
        for(int y=0; y<5; y++) {
        String lvLine1 = lvText.substring((y+1)*14,((y+1)*14)+14);
        for(int x=0; x<6; x++) {
        	lvlPrevPic.setColor(255f,255f,255f,1f);
        	char brickCol = lvLine1.charAt(x*2);
            switch(brickCol) {
            case 's': lvlPrevPic.setColor(0.8f,0.8f,0.8f,1.0f); break;	//silver
            case 'b': lvlPrevPic.setColor(0.0f,0.5f,1.0f,1.0f); break;	//blue
            case 'g': lvlPrevPic.setColor(0.0f,1.0f,0.0f,1.0f); break;	//green
            case 'y': lvlPrevPic.setColor(1.0f,0.8f,0.0f,1.0f); break;	//yellow
            case 'p': lvlPrevPic.setColor(0.5f,0.0f,1.0f,1.0f); break;	//purple
            case 'r': lvlPrevPic.setColor(1.0f,0.0f,0.0f,1.0f); break;	//red
            }
            char brickType = lvLine1.charAt(x*2+1);
            // Each brick is 15x5 preview pixels. For example, x=2, y=1 gives (48,14), and its
            // mirror for the other side starts at (111-48, 123-14) = (63,109).
            int rowx = x*15+18;
            int rowy = y*5+9;

            // Row 4 is placed at y 64 next to the middle, and its diagonal shapes are swapped,
            // matching the flip render() applies to row 4.
            if(y==4) { 
            	rowy = 20+44;
            	if(brickType == '/') brickType = '\\';
            	else if(brickType == '\\') brickType = '/';
            }
            // '.' leaves a gap. The diagonals and 'v' are built from five lines of changing
            // length, with the mirror copy drawn in reverse line order for '/' and 'v'. Any other
            // shape is a solid rectangle.
            switch(brickType) {
            case '.':
            break;
            case '/':
            for(int l=0; l<5; l++) {
            lvlPrevPic.drawLine(rowx, 4-l+rowy, rowx+3*l, 4-l+rowy);
            lvlPrevPic.drawLine(111-rowx+3*l, 123-rowy+(4-l), 111-rowx+15, 123-rowy+(4-l));
            }
            break;
            case '\\':
            for(int l=0; l<5; l++) {
            lvlPrevPic.drawLine(rowx+3*l, rowy+l, rowx+15, rowy+l);
            lvlPrevPic.drawLine(111-rowx+3*l, 123-rowy+l, 111-rowx, 123-rowy+l);
            }
            break;
            case 'v':
            for(int l=0; l<5; l++) {
            lvlPrevPic.drawLine(rowx+(int)(l*1.5f), rowy+l, rowx+14-(int)(l*1.5f), rowy+l);
            lvlPrevPic.drawLine(111-rowx+(int)(l*1.5f), 123-rowy+(4-l), 111-rowx+(14-(int)(l*1.5f)), 123-rowy+(4-l));
            }
            break;
            default: 
            lvlPrevPic.fillRectangle(rowx,rowy,15,5);//rectangles
            lvlPrevPic.fillRectangle(111-rowx, 123-rowy, 15, 5);//rectangles
            } 
       } }
		} else {
		// A missing built-in file locks the level. A missing custom file leaves a blank, unlocked
		// preview.
		if(chp<10) levelData[chp-1][lvl-1].lvllocked = true;
		}
		return lvlPrevPic;
	}

	/**
	 * SUSPENDED stops game stepping in render(), and the state to return to is kept in
	 * m_prevstate.
	 */
	@Override
	public void pause() {
	m_prevstate = m_gamestate;
	m_gamestate = GameStates.SUSPENDED;
	}

	@Override
	public void resume() {
	// Returns to the state held before the pause.
	m_gamestate = m_prevstate;
	
	// A missing last preview means loading never finished, so it starts again from 0 and, if it
	// was paused while loading, then goes to the map. In every other case the GPU textures are
	// rebuilt from the kept pixmaps, since a resumed GL context can lose textures made from pixmaps.
	if(levelData[9][8].previewPic == null) { loadcounter = 0;  m_gamestate = GameStates.LOADING;
	if(m_prevstate == GameStates.LOADING) m_prevstate = GameStates.MAINMENU; } 
	else {
	for(int c=0; c<10; c++) {
	for(int i=0; i<9; i++) {
	if(levelData[c][i].previewPic != null) levelData[c][i].lvlPreviewTex = new Texture(levelData[c][i].previewPic);
	}
	}}
	}
	
	/**
	 * Saves progress on the calling thread, so it finishes before the assets and the level
	 * previews are released.
	 */
	@Override
	public void dispose() {
	SaveState(false);
	atlasTexture.dispose();
	opponentTexture.dispose();
	realmTexture.dispose();
	mapTexture.dispose();
	weltelix.dispose();
	spriteBatch.dispose();
	for(int i=0; i<15; i++) m_sounds[i].dispose();
	font.dispose();
	font2.dispose();
	menuMan.font.dispose();
	
	for(int c=0; c<10; c++) 
    for(int i=0; i<9; i++) {
	if(levelData[c][i].lvlPreviewTex != null) levelData[c][i].lvlPreviewTex.dispose();
	if(levelData[c][i].previewPic != null) levelData[c][i].previewPic.dispose();
	}
	}

	/**
	 * Records a press and arms touchUp() through m_touched. In play the press goes to the touch
	 * slot of its screen half, in level select to slot 1 as the start of a swipe, and elsewhere to
	 * slot 0 and the menu's highlight.
	 */
	@Override
	public boolean touchDown(int x, int y, int touchID, int btn) {
	float graphicsHeight = Gdx.graphics.getHeight(), graphicsWidth = Gdx.graphics.getWidth(), scaleX, scaleY;
	m_touched = true;
	// tb is zero, so y and the screen height are used unchanged.
	final int tb = 0;	//top border
	y -= tb;
	scaleX = graphicsWidth/virtual_width;	//screen scaling values (720x1080)
	scaleY = (graphicsHeight-tb)/virtual_height;	//screen scaling values
	
	if(m_gamestate == GameStates.GAMEACTIVE) {
	int ty = (int)(y/scaleY);
	if(ty>540) { m_touchx[0] = (int)(x/scaleX); m_touchy[0] = (int)(y/scaleY); }
	else { m_touchx[1] = (int)(x/scaleX);  m_touchy[1] = (int)(y/scaleY); }
	} else if(m_gamestate == GameStates.LVLSELECT) {
		m_touchx[1] = (int)(x/scaleX);
		m_touchy[1] = (int)(y/scaleY);
	} else if(m_gamestate == GameStates.EDITOR) {
		lvlEdit.touchDown((int)(x/scaleX), (int)(y/scaleY));	
	} else {
	m_touchx[0] = (int)(x/scaleX);
	m_touchy[0] = (int)(y/scaleY); 
	menuMan.touchdown(m_touchx[0], m_touchy[0]);
	}
	return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int touchID) {
	float graphicsHeight = Gdx.graphics.getHeight(), graphicsWidth = Gdx.graphics.getWidth(), scaleX, scaleY;
	final int tb = 0;	//top border
	y -= tb;
	scaleX = graphicsWidth/virtual_width;	//screen scaling values (720x1080)
	scaleY = (graphicsHeight-tb)/virtual_height;	//screen scaling values

	// A dragged finger rewrites the slot for whichever half it is over now, so crossing the centre
	// line moves control to the other slot. The old slot keeps its last value.
	if(m_gamestate == GameStates.GAMEACTIVE) {
	int ty = (int)(y/scaleY);
	if(ty>540) { m_touchx[0] = (int)(x/scaleX); m_touchy[0] = (int)(y/scaleY); }
	else { m_touchx[1] = (int)(x/scaleX);  m_touchy[1] = (int)(y/scaleY); }	
	} else if(m_gamestate == GameStates.EDITOR) {
	lvlEdit.touchMove((int)(x/scaleX), (int)(y/scaleY));	
	} else {
	m_touchx[0] = (int)(x/scaleX);
	m_touchy[0] = (int)(y/scaleY); 
	}
	return true;
	}

	/**
	 * Mouse movement follows the same rules as dragging, so without a button pressed the pointer
	 * still steers the paddle of the half it is over during play.
	 */
	@Override
	public boolean mouseMoved(int x, int y) {
	float graphicsHeight = Gdx.graphics.getHeight(), graphicsWidth = Gdx.graphics.getWidth(), scaleX, scaleY;
	final int tb = 0;	//top border
	y -= tb;
	scaleX = graphicsWidth/virtual_width;	//screen scaling values (720x1080)
	scaleY = (graphicsHeight-tb)/virtual_height;	//screen scaling values

	if(m_gamestate == GameStates.GAMEACTIVE) {
	int ty = (int)(y/scaleY);
	if(ty>540) { m_touchx[0] = (int)(x/scaleX); m_touchy[0] = (int)(y/scaleY); }
	else { m_touchx[1] = (int)(x/scaleX);  m_touchy[1] = (int)(y/scaleY); }
	} else if(m_gamestate == GameStates.EDITOR) {
	lvlEdit.touchMove((int)(x/scaleX), (int)(y/scaleY));	
	} else {
	m_touchx[0] = (int)(x/scaleX);
	m_touchy[0] = (int)(y/scaleY); 
	}	
	return true;
	}
	
}
