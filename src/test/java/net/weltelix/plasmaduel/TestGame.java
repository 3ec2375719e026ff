package net.weltelix.plasmaduel;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

/**
 * Shared test harness: the game built as DesktopLauncher builds it, on libGDX's headless backend
 * with a GL that does nothing, driven at the game's 720x1080 coordinates.
 */
class TestGame {
	static final File PREFS = new File(System.getProperty("user.home"), ".prefs/.plasma");

	static final GL20 GL = (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (p, m, a) -> {
		// shaders compile and programs link
		if (m.getName().equals("glGetShaderiv") || (m.getName().equals("glGetProgramiv") && (Integer)a[1] == GL20.GL_LINK_STATUS))
			((IntBuffer)a[2]).put(0, 1);
		Class<?> r = m.getReturnType();
		if (r == int.class) return m.getName().startsWith("glCreate") ? 1 : 0;
		if (r == boolean.class) return false;
		if (r == float.class) return 0f;
		if (r == String.class) return "";
		return null;
	});

	static class Graphics extends MockGraphics {
		@Override public int getWidth() { return 720; }
		@Override public int getHeight() { return 1080; }
		@Override public float getDeltaTime() { return 0.02f; }
		@Override public GL20 getGL20() { return GL; }
	}

	final List<String> links = new ArrayList<>();
	int upgrades;
	PlasmaDuel game;

	/** A fresh backend and game; clearPrefs starts from no saved progress. */
	TestGame(boolean clearPrefs) {
		if (clearPrefs) PREFS.delete();
		backend();
		game = new PlasmaDuel(new PlayServicesStandIn() {
			@Override
			public void upgradeGame() {
				upgrades++;
				super.upgradeGame();
			}
		}, url -> links.add(url));
		game.m_premium = false;
		game.create();
		game.resize(720, 1080);
	}

	/** Gdx's files, audio, input and preferences from the headless backend, with the test GL. */
	static void backend() {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1;
		new HeadlessApplication(new ApplicationAdapter() {}, config);
		Gdx.graphics = new Graphics();
		Gdx.gl = Gdx.gl20 = GL;
	}

	/** Cleared saved progress, for a test to fill in and flush before started(false). */
	static Preferences savedProgress() {
		PREFS.delete();
		backend();
		return Gdx.app.getPreferences(".plasma");
	}

	/** Created and loaded: the chapter map. */
	static TestGame started(boolean clearPrefs) {
		TestGame t = new TestGame(clearPrefs);
		t.until(PlasmaDuel.GameStates.MAINMENU, 100);
		return t;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) game.render();
	}

	void until(PlasmaDuel.GameStates state, int most) {
		for (int i = 0; i < most && game.m_gamestate != state; i++) game.render();
		if (game.m_gamestate != state) throw new AssertionError("still " + game.m_gamestate + ", not " + state);
	}

	void tap(int x, int y) {
		game.touchDown(x, y, 0, 0);
		game.touchUp(x, y, 0, 0);
		frames(1);
	}

	/** From the chapter map into a level's pre-game screen. */
	void toPregame(int tilex, int tiley, int level) {
		tap(tilex, tiley);
		until(PlasmaDuel.GameStates.LVLSELECT, 1);
		frames(20);
		tap(216 + ((level-1)%3)*144, 501 + ((level-1)/3)*135);
		until(PlasmaDuel.GameStates.PREGAME, 30);
	}

	/** One-player ready, then the round runs. */
	void startRound() {
		tap(360, 784);
		until(PlasmaDuel.GameStates.GAMEACTIVE, 30);
	}

	/** Destroys the countable bricks of one set, then plays through the paddle's destruction. */
	void clearSet(int set) {
		clearSet(set, PlasmaDuel.GameStates.GAMEOVER);
	}

	void clearSet(int set, PlasmaDuel.GameStates after) {
		GameLogic pd = game.pd;
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 6; x++)
				if (pd.m_bricks[set][y][x].hits > 0 && pd.m_bricks[set][y][x].colour != 's')
					pd.m_bricks[set][y][x].destroy(game.particleMan, game.m_sounds);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		until(after, 300);
		// the round's background save ends before the test goes on
		for (Thread th : Thread.getAllStackTraces().keySet())
			if (!before.contains(th))
				try { th.join(5000); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}
}
