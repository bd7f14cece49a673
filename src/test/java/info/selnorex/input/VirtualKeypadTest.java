package info.selnorex.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.androidemu.StandInCore;
import com.androidemu.StandInEmuView;
import com.seleuco.mame4all.Emulator;

import info.selnorex.happybay.GameActivity;
import info.selnorex.happybay.GameTestCase;
import info.selnorex.happybay.engine.GameEngineConfig;

import java.io.File;

import org.junit.Test;

// Touches on the on-screen keypad, as the phone's touch screen and render loop hand them on
public class VirtualKeypadTest extends GameTestCase {

	private VirtualKeypad mKeypad;
	private View mTouchView;
	private int mRomType;

	// Opens a game and lays its keypad out on an 800x480 surface
	private GameActivity start(int romType, int controllerType) throws Exception {
		writeRom(romType, "game");
		GameActivity activity = launch(romType, "game", controllerType);
		mRomType = romType;
		// SNES and Mega Drive views hold the keypad; NES and MAME put an input view over theirs
		mTouchView = gameChild(activity, romType == 3 || romType == 5 ? 0 : 1);
		shadowOf((SurfaceView) mTouchView).getFakeSurfaceHolder().emitSurfaceChanged(0, 800, 480);
		mKeypad = (VirtualKeypad) mTouchView.getClass().getMethod("getVKeypad").invoke(mTouchView);
		return activity;
	}

	// A touch, then the frame that hands the key states on
	private int touch(int action, int x, int y) {
		return touch(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private int touch(MotionEvent event) {
		mTouchView.onTouchEvent(event);
		mKeypad.handleKeyStates();
		return mRomType == 1 ? (int) Emulator.getPadData() : StandInCore.getCurrent().getKeyStates();
	}

	// A second finger at second while the first stays at first
	private int touch(int action, Point first, Point second) {
		Point[] fingers = { first, second };
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = fingers[i].x;
			coords[i].y = fingers[i].y;
		}
		return touch(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void tap(Point p) {
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
	}

	@Test
	public void buttonReachesCoreAsEngineBits() throws Exception {
		int[] romTypes = { 2, 3, 5, 1 };
		int[] bBits = { VControlConfig.NES_B, VControlConfig.SNES_B, VControlConfig.MD_B, VControlConfig.MAME_B };
		for (int i = 0; i < romTypes.length; i++) {
			start(romTypes[i], 0);
			Point b = VControlConfig.mBtnBPointer;
			assertEquals(bBits[i], touch(MotionEvent.ACTION_DOWN, b.x, b.y));
			assertEquals(0, touch(MotionEvent.ACTION_UP, b.x, b.y));
		}
	}

	@Test
	public void controllerTypeRemapsButtons() throws Exception {
		start(2, 1);
		Point b = VControlConfig.mBtnBPointer;
		assertEquals(VControlConfig.NES_B_TURBO, touch(MotionEvent.ACTION_DOWN, b.x, b.y));
	}

	@Test
	public void buttonsHeldTogetherCombineBits() throws Exception {
		// controller type 2 adds P, which presses A and B at once
		start(2, 2);
		Point a = VControlConfig.mBtnAPointer;
		assertEquals(VControlConfig.NES_A, touch(MotionEvent.ACTION_DOWN, a.x, a.y));
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		assertEquals(VControlConfig.NES_C, touch(secondDown, a, VControlConfig.mBtnCPointer));
	}

	@Test
	public void joystickGivesDirectionOfFinger() throws Exception {
		start(2, 0);
		Point c = VControlConfig.mWayControlPointer;
		assertEquals(VControlConfig.NES_LEFT, touch(MotionEvent.ACTION_DOWN, c.x - 40, c.y));
		assertEquals(VControlConfig.NES_UP_RIGHT, touch(MotionEvent.ACTION_MOVE, c.x + 30, c.y - 30));
		// the stick keeps the finger beyond its touch circle
		assertEquals(VControlConfig.NES_DOWN, touch(MotionEvent.ACTION_MOVE, c.x, c.y + 300));
		assertEquals(0, touch(MotionEvent.ACTION_UP, c.x, c.y + 300));
		// a touch that the system takes over lets go of the stick
		touch(MotionEvent.ACTION_DOWN, c.x - 40, c.y);
		assertEquals(0, touch(MotionEvent.ACTION_CANCEL, c.x - 40, c.y));
	}

	@Test
	public void dpadGivesEightOrFourWays() throws Exception {
		String[] options = { GameEngineConfig.DPAD_OPTION_DPAD_EIGHTWAYS, GameEngineConfig.DPAD_OPTION_DPAD_FOURWAYS };
		int[] upLeftish = { VControlConfig.SNES_UP_LEFT, VControlConfig.SNES_LEFT };
		for (int i = 0; i < options.length; i++) {
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("dpad_options", options[i])
					.commit();
			start(3, 0);
			Point c = mKeypad.mDpadControl.mCenter;
			assertEquals(upLeftish[i], touch(MotionEvent.ACTION_DOWN, c.x - 20, c.y - 16));
			assertEquals(0, touch(MotionEvent.ACTION_UP, c.x - 20, c.y - 16));
		}
	}

	@Test
	public void scaleAndMuteButtons() throws Exception {
		// NES scales at once, SNES on the main thread's next turn
		StandInEmuView nesView = (StandInEmuView) gameChild(start(2, 0), 0);
		tap(VControlConfig.mScalePointer);
		assertEquals(1, nesView.getScalingMode());
		start(3, 0);
		tap(VControlConfig.mScalePointer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((StandInEmuView) mTouchView).getScalingMode());
		tap(VControlConfig.mMutePointer);
		assertFalse(GameEngineConfig.mHasSound);
		tap(VControlConfig.mMutePointer);
		assertTrue(GameEngineConfig.mHasSound);
	}

	@Test
	public void saveAndLoadButtonsKeepStateBesideRom() throws Exception {
		start(2, 0);
		StandInCore core = StandInCore.getCurrent();
		core.setKeyStates(VControlConfig.NES_A);
		tap(VControlConfig.mSavePointer);
		File state = new File(GameEngineConfig.getDefaultZZCSDir(APK_ID) + "game.sav");
		assertTrue(state.isFile());
		core.setKeyStates(0);
		tap(VControlConfig.mLoadPointer);
		assertEquals(VControlConfig.NES_A, core.getKeyStates());
		// a finger that slides off the save button leaves it ready for the next tap
		Point save = VControlConfig.mSavePointer;
		touch(MotionEvent.ACTION_DOWN, save.x, save.y);
		touch(MotionEvent.ACTION_MOVE, save.x, save.y + 100);
		touch(MotionEvent.ACTION_UP, save.x, save.y + 100);
		state.delete();
		tap(save);
		assertTrue(state.isFile());
	}

	@Test
	public void keyboardButtonCyclesShowAllHideTopHideAll() throws Exception {
		start(2, 0);
		tap(VControlConfig.mKeyboardPointer);
		assertFalse(mKeypad.mSaveControl.isEnable());
		assertTrue(mKeypad.mButtonAControl.isEnable());
		tap(VControlConfig.mKeyboardPointer);
		assertFalse(mKeypad.mButtonAControl.isEnable());
		tap(VControlConfig.mKeyboardPointer);
		assertTrue(mKeypad.mButtonAControl.isEnable() && mKeypad.mSaveControl.isEnable());
	}
}
