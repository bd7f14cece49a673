/*
 * Wraps a native NES emulator in an Android view and drives it through the GameEngine lifecycle.
 * loadGame must run first. It creates the emulator and stacks the emulator's SurfaceView under a
 * touch input view in a FrameLayout. It wires surface callbacks that hand the emulator its surface
 * and a centred drawing region, and routes the virtual keypad to key states and the save/load
 * listener. It then sets options, loads the ROM and starts emulation. The other overrides forward
 * to the emulator, and only some of them check whether loadGame has run.
 */
package info.selnorex.happybay.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.androidemu.EmuMedia;
import com.androidemu.Emulator;
import com.androidemu.NesEmuView;

import info.selnorex.input.Keyboard;
import info.selnorex.input.NesInputView;
import info.selnorex.input.VControlConfig;
import info.selnorex.input.VirtualKeypad;

import java.nio.ByteBuffer;

public class NesEngine extends GameEngine {
	/**
	 * The emulator and both views stay null until loadGame; destroy, pause, resume, reset and the
	 * state methods test for null before using the emulator.
	 */
	private Context mCtx;
	private Emulator mNesEmulator;
	private NesEmuView mNesEmuView;
	private NesInputView mNesInputView;
	/**
	 * Reused on every surfaceChanged, so it always holds the region from the latest surface size.
	 */
	private Rect surfaceRegion;

	public NesEngine(Context ctx) {
		mCtx = ctx;
		surfaceRegion = new Rect();
	}

	@Override
	public void destroy() {
		// Only the ROM is unloaded; the views built by loadGame are not released here.
		if (mNesEmulator != null) {
			mNesEmulator.unloadROM();
		}
	}

	@Override
	public Bitmap getScreenShot() {
		int w = mNesEmulator.getVideoWidth();
		int h = mNesEmulator.getVideoHeight();
		// RGB_565 uses two bytes per pixel, so a w by h frame needs w*h*2 bytes; for example,
		// 256x240 needs 122880.
		ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 2);
		mNesEmulator.getScreenshot(buffer);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bitmap.copyPixelsFromBuffer(buffer);
		return bitmap;
	}

	@Override
	public View loadGame() {
		// Init the emulator.
		EmuMedia.setContext(mCtx);
		// The string "nes" selects which emulator core createInstance builds.
		mNesEmulator = Emulator.createInstance(mCtx, "nes");
		// The keyboard handler is created once and reused on later loadGame calls; it receives
		// hardware keys through the view's OnKeyListener.
		if (mKeyboard == null) {
			mKeyboard = new Keyboard(this);
		}

		FrameLayout frame = new FrameLayout(mCtx);
		LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame.setLayoutParams(frameParams);

		mNesEmuView = new NesEmuView(mCtx, null);
		mNesEmuView.setOnKeyListener(mKeyboard);
		LayoutParams nesParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mNesEmuView.setLayoutParams(nesParams);
		frame.addView(mNesEmuView);

		mNesEmuView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if (mNesEmulator != null) {
					int emuWidth = mNesEmulator.getVideoWidth();
					int emuHeight = mNesEmulator.getVideoHeight();
					// Centres the emulator frame on the surface: a 256x240 frame on an 800x480
					// surface gives left 272, top 120, right 528, bottom 360. A surface smaller
					// than the frame gives negative offsets.
					surfaceRegion.left = (width - emuWidth) / 2;
					surfaceRegion.top = (height - emuHeight) / 2;
					surfaceRegion.right = surfaceRegion.left + emuWidth;
					surfaceRegion.bottom = surfaceRegion.top + emuHeight;
					mNesEmuView.updateSurfaceSize();
					mNesEmulator.setSurfaceRegion(surfaceRegion.left,
							surfaceRegion.top, emuWidth, emuHeight);
				}
			}

			public void surfaceCreated(SurfaceHolder holder) {
				if (mNesEmulator != null) {
					mNesEmulator.setSurface(holder);
				}
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mNesEmulator != null) {
					// Clearing the surface keeps the emulator from holding a surface that no
					// longer exists.
					mNesEmulator.setSurface(null);
				}
			}
		});
		// Focus lets hardware key events reach mKeyboard.
		mNesEmuView.requestFocus();
		
		mNesInputView = new NesInputView(mCtx, null);
		LayoutParams inputParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mNesInputView.setLayoutParams(inputParams);
		
		VirtualKeypad vkeypad = mNesInputView.getVKeypad();
		vkeypad.setKeyListener(new VirtualKeypad.KeyListener() {
			@Override
			public void onKeyTriggered(int keyStates) {
				// Keypad states go straight to the emulator, without the mask stripping done in
				// onGameKeyChanged.
				mNesEmulator.setKeyStates(keyStates);
			}
			
			@Override
			public void onSaveTriggered() {
				if (mSaveLoadListener != null) {
					mSaveLoadListener.onSave();
				}
			}
			
			@Override
			public void onMuteTriggered() {
				// The sound flag is static in GameEngineConfig, so toggling it here affects
				// whatever else reads it.
				GameEngineConfig.mHasSound = !GameEngineConfig.mHasSound;
			}

			@Override
			public void onLoadTriggered() {
				if (mSaveLoadListener != null) {
					mSaveLoadListener.onLoad();
				}
			}
			
			@Override
			public void onScaleTriggered() {
				mNesEmuView.scale();
			}
		});
		
		// Added after the emulator view, so FrameLayout draws the input view on top of the game
		// picture.
		frame.addView(mNesInputView);

		// Options are set before the ROM loads; a failed load returns null, and the emulator
		// instance is left created.
		loadNesOptions();
		if (!loadNesROM()) {
			return null;
		}
		// Clearing the key states before resuming keeps stale presses from carrying into play.
		mNesEmulator.setKeyStates(0);
		mNesEmulator.resume();
		
		return frame;
	}

	private void loadNesOptions() {
		if (mNesEmulator != null) {
			mNesEmulator.setOption("soundEnabled", true);
			mNesEmulator.setOption("accurateRendering", true);
			mNesEmulator.setOption("flipScreen", true);
		}
	}

	private boolean loadNesROM() {
		// The ROM path is the per-app directory from GameEngineConfig plus the ROM name with
		// ".nes" appended.
		String path = GameEngineConfig.getDefaultZZCSDir(GameEngineConfig.mApkId);
		String romFile = path + GameEngineConfig.mRomName + ".nes";
		String filenameLower = romFile.toLowerCase();
		if (!filenameLower.endsWith("nes")) {
			return false;
		}

		if (!mNesEmulator.loadROM(romFile)) {
			Toast.makeText(mCtx, "failed to load rom", Toast.LENGTH_SHORT).show();
			return false;
		}
		int emuWidth = mNesEmulator.getVideoWidth();
		int emuHeight = mNesEmulator.getVideoHeight();
		// The view learns the emulator's frame size only after a successful load.
		mNesEmuView.setActualSize(emuWidth, emuHeight);

		return true;
	}

	@Override
	public void loadState(String path) {
		if (mNesEmulator != null) {
			mNesEmulator.loadState(path);
		}
	}

	@Override
	public void saveState(String path) {
		if (mNesEmulator != null) {
			mNesEmulator.saveState(path);
		}
	}

	@Override
	public void pause() {
		if (mNesEmulator != null) {
			mNesEmulator.pause();
		}
		if (mNesInputView != null) {
			mNesInputView.onPause();
		}
	}

	@Override
	public void reset() {
		if (mNesEmulator != null) {
			mNesEmulator.setKeyStates(0);
			mNesEmulator.resume();
		}
	}

	@Override
	public void resume() {
		// The input view resumes before the emulator starts running again.
		if (mNesInputView != null) {
			mNesInputView.onResume();
		}
		if (mNesEmulator != null) {
			mNesEmulator.setKeyStates(0);
			mNesEmulator.resume();
		}
	}

	@Override
	public void stop() {
	}

	@Override
	public int getGameLeftRight() {
		return 192;
	}

	@Override
	public int getGameUpDown() {
		return 48;
	}

	@Override
	public int[] getGameKeys() {
		// Emulator button masks per game key slot; unset slots stay 0.
		int[] keycodes = new int[21];
		keycodes[0] = VControlConfig.NES_UP;
		keycodes[1] = VControlConfig.NES_DOWN;
		keycodes[2] = VControlConfig.NES_LEFT;
		keycodes[3] = VControlConfig.NES_RIGHT;
		keycodes[4] = VControlConfig.NES_UP_LEFT;
		keycodes[5] = VControlConfig.NES_UP_RIGHT;
		keycodes[6] = VControlConfig.NES_DOWN_LEFT;
		keycodes[7] = VControlConfig.NES_DOWN_RIGHT;
		keycodes[8] = VControlConfig.NES_SELECT;
		keycodes[9] = VControlConfig.NES_START;
		keycodes[10] = VControlConfig.NES_A;
		keycodes[12] = VControlConfig.NES_B;
		return keycodes;
	}

	@Override
	public void updateOnTrackballListener(boolean trackballEnabled) {
		// The emulator itself acts as the trackball listener; passing null turns trackball input
		// off.
		mNesEmuView.setOnTrackballListener(trackballEnabled ? mNesEmulator
				: null);
	}

	@Override
	public void setTrackballSensitivity(int sensitivity) {
		mNesEmuView.setTrackballSensitivity(sensitivity);
	}

	@Override
	public void onGameKeyChanged(int keyStates) {
		// If every bit of a mask is held at once, all of that mask's bits are cleared. With mask
		// 192, keyStates 193 becomes 1, while 64 alone passes through unchanged.
		int disable = getGameLeftRight();
		if ((keyStates & disable) == disable) {
			keyStates = keyStates & ~disable;
		}
		disable = getGameUpDown();
		if ((keyStates & disable) == disable) {
			keyStates = keyStates & ~disable;
		}
		mNesEmulator.setKeyStates(keyStates);
	}

	@Override
	public SurfaceView getGameView() {
		return mNesEmuView;
	}
}
