package info.selnorex.happybay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.androidemu.StandInCore;
import com.androidemu.StandInEmuView;
import com.seleuco.mame4all.Emulator;

import info.selnorex.happybay.engine.GameEngineConfig;
import info.selnorex.happybay.engine.GameEngineInterface;
import info.selnorex.input.VControlConfig;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class GameActivityTest extends GameTestCase {

	// The README's start: a NES game opened by GameActivity runs in the core
	@Test
	public void startsNesGame() throws Exception {
		File rom = writeRom(2, "nesgame");
		GameActivity activity = launch(2, "nesgame", 0);
		StandInCore core = StandInCore.getCurrent();
		System.out.println("GameActivity started: core " + core.getEngine() + ", ROM " + core.getRomPath()
				+ (core.isRunning() ? ", running" : ", not running"));
		assertEquals("nes", core.getEngine());
		assertEquals(rom.getPath(), core.getRomPath());
		assertTrue(core.isRunning());
		assertFalse(activity.isFinishing());
		// the keypad draws against the screen's size: its view fills the screen
		assertEquals(GameEngineConfig.SCREEN_HEIGHT, gameChild(activity, 1).getHeight());
	}

	@Test
	public void startsSnesMegaDriveAndMameGames() throws Exception {
		String[] engines = { "snes_comp", "gens" };
		int[] romTypes = { 3, 5 };
		for (int i = 0; i < romTypes.length; i++) {
			File rom = writeRom(romTypes[i], "game" + i);
			launch(romTypes[i], "game" + i, 0);
			StandInCore core = StandInCore.getCurrent();
			assertEquals(engines[i], core.getEngine());
			assertEquals(rom.getPath(), core.getRomPath());
			assertTrue(core.isRunning());
		}
		writeRom(1, "mamegame");
		launch(1, "mamegame", 0);
		assertEquals("mamegame", Emulator.getRunningGame());
		assertTrue(Emulator.isInMAME());
	}

	@Test
	public void missingRomFinishes() {
		for (int romType : new int[] { 2, 3, 5 }) {
			ShadowToast.reset();
			GameActivity activity = launch(romType, "missing", 0);
			assertEquals("failed to load rom", ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
			assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		}
	}

	private static boolean key(View view, int action, int keyCode) {
		return view.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	@Test
	public void boundKeySetsAndClearsGameKey() throws Exception {
		writeRom(2, "nesgame");
		View view = gameChild(launch(2, "nesgame", 0), 0);
		assertTrue(key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(VControlConfig.NES_A, StandInCore.getCurrent().getKeyStates());
		key(view, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
		assertEquals(0, StandInCore.getCurrent().getKeyStates());
	}

	@Test
	public void bindingSettingWinsOverDefault() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("gamepad_A", KeyEvent.KEYCODE_Z)
				.commit();
		writeRom(2, "nesgame");
		View view = gameChild(launch(2, "nesgame", 0), 0);
		assertFalse(key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z);
		assertEquals(VControlConfig.NES_A, StandInCore.getCurrent().getKeyStates());
	}

	@Test
	public void leftAndRightHeldTogetherCancel() throws Exception {
		int[] romTypes = { 2, 3, 5 };
		int[] leftBits = { VControlConfig.NES_LEFT, VControlConfig.SNES_LEFT, VControlConfig.MD_LEFT };
		for (int i = 0; i < romTypes.length; i++) {
			writeRom(romTypes[i], "game");
			View view = gameChild(launch(romTypes[i], "game", 0), 0);
			key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
			assertEquals(leftBits[i], StandInCore.getCurrent().getKeyStates());
			key(view, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
			assertEquals(0, StandInCore.getCurrent().getKeyStates());
		}
	}

	@Test
	public void trackballSettingHandsCoreToView() throws Exception {
		writeRom(2, "nesgame");
		StandInEmuView view = (StandInEmuView) gameChild(launch(2, "nesgame", 0), 0);
		assertSame(StandInCore.getCurrent(), view.getOnTrackballListener());
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("enableTrackball", false).commit();
		view = (StandInEmuView) gameChild(launch(2, "nesgame", 0), 0);
		assertNull(view.getOnTrackballListener());
	}

	@Test
	public void mameTrackballMovesPadUntilItStops() throws Exception {
		writeRom(1, "mamegame");
		View view = gameChild(launch(1, "mamegame", 0), 0);
		view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -1, 0, 0));
		assertEquals(VControlConfig.MAME_LEFT, Emulator.getPadData());
		view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(VControlConfig.MAME_LEFT | VControlConfig.MAME_B, Emulator.getPadData());
		// the default sensitivity, 20, releases the direction 2 s after the last move
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(VControlConfig.MAME_B, Emulator.getPadData());
	}

	// RGB_565 screenshots need the native graphics
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stateByPathAndScreenshot() throws Exception {
		writeRom(3, "snesgame");
		launch(3, "snesgame", 0);
		GameEngineInterface engineInterface = GameEngineInterface.getInstance(mContext);
		StandInCore core = StandInCore.getCurrent();
		String path = new File(mContext.getFilesDir(), "snes.state").getPath();
		core.setKeyStates(VControlConfig.SNES_A);
		engineInterface.setState(path);
		core.setKeyStates(0);
		engineInterface.loadState(path);
		assertEquals(VControlConfig.SNES_A, core.getKeyStates());
		Bitmap screenshot = engineInterface.getScreenShot();
		assertEquals(256, screenshot.getWidth());
		assertEquals(224, screenshot.getHeight());
	}
}
