/*
 * Wraps one of two SNES emulator cores in an Android view and drives it through the GameEngine
 * lifecycle. loadGame reads a performance preference to choose the C core or the old core, and
 * forces the old core for the app ids listed. It then builds the emulator view, wires surface and
 * virtual-keypad callbacks, sets options and loads a zipped ROM. The view is held in a static
 * field, so it is shared by all instances and cleared by destroy. Input from the keyboard handler
 * and the keypad both end in setKeyStates, and scaling changes are posted through a Handler.
 */
package info.selnorex.happybay.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.androidemu.snes.SnesEmulatorView;
import com.snesemu.Emulator;

import info.selnorex.input.Keyboard;
import info.selnorex.input.VControlConfig;
import info.selnorex.input.VirtualKeypad;

import java.nio.ByteBuffer;

public class SNesEngine extends GameEngine {
	private Context mCtx;
	private Rect surfaceRegion = new Rect();
	private Handler mHandler = new Handler();
	/**
	 * Each entry is compared against the app id with the prefix "info.selnorex.game." added.
	 */
	private String[] needOldEngineGameList = {"snes_marioworld", "chronotrigger", "snes_earthworm2"};
	/**
	 * Recomputed on every loadGame, first from the preference and then from the app id list.
	 */
	public boolean mUseCCore = true;
	
	/**
	 * Static, so the view is shared across engine instances; destroy sets it back to null.
	 */
	public static SnesEmulatorView mEmulatorView;
	private Emulator mEmulator;
	private VirtualKeypad mVirtualKeypad;
	/**
	 * Holds the next scaling mode between onScaleTriggered and the Runnable it posts.
	 */
	private int mScaleMode;
	
	public SNesEngine(Context ctx) {
		mCtx = ctx;
	}

	@Override
	public void destroy() {
		// The view is torn down and the static reference cleared before the ROM is unloaded.
		if (mEmulatorView != null) {
			mEmulatorView.destroy();
		}
		mEmulatorView = null;

		if (mEmulator != null) {
			mEmulator.unloadROM();
		}
	}

	@Override
	public Bitmap getScreenShot() {
		int w = mEmulator.getVideoWidth();
		int h = mEmulator.getVideoHeight();
		ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 2);
		mEmulator.getScreenshot(buffer);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bitmap.copyPixelsFromBuffer(buffer);
		return bitmap;
	}

	@Override
	public View loadGame() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mCtx);
		String peroptions = pref.getString("performance_options", 
				GameEngineConfig.PERFORMANCE_OPTION_DEFAULT);
		// The C core is used unless the stored option equals the old-core value; a missing
		// preference falls back to the default option.
		mUseCCore = !peroptions.equals(GameEngineConfig.PERFORMANCE_OPTION_USEOLDCORE);
		
		// A match on any listed app id forces the old core regardless of the preference; the loop
		// stops at the first match.
		for (int i=0; i<needOldEngineGameList.length; i++) {
			if (GameEngineConfig.mApkId.equals("info.selnorex.game." + needOldEngineGameList[i])) {
				mUseCCore = false;
				break;
			}
		}
		
		// The core is chosen by name: "snes_comp" for the C core, "snes" for the old one.
		mEmulator = Emulator.createInstance(mCtx, getEmulatorEngine(mUseCCore));
		if (mKeyboard == null) {
			mKeyboard = new Keyboard(this);
		}
		
		FrameLayout frame = new FrameLayout(mCtx);
		LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame.setLayoutParams(frameParams);

		mEmulatorView = new SnesEmulatorView(mCtx, null);
		mEmulatorView.setOnKeyListener(mKeyboard);
		LayoutParams snesParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mEmulatorView.setLayoutParams(snesParams);
		frame.addView(mEmulatorView);

		mEmulatorView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if (mEmulator != null) {
					int emuWidth = mEmulator.getVideoWidth();
					int emuHeight = mEmulator.getVideoHeight();
					// Centres the frame on the surface: a 256x224 frame on an 800x480 surface
					// gives left 272, top 128, right 528, bottom 352.
					surfaceRegion.left = (width - emuWidth) / 2;
					surfaceRegion.top = (height - emuHeight) / 2;
					surfaceRegion.right = surfaceRegion.left + emuWidth;
					surfaceRegion.bottom = surfaceRegion.top + emuHeight;
					VirtualKeypad vk = mEmulatorView.getVKeypad();
					// The virtual keypad is laid out again for every surface size change.
					vk.initControls(mCtx, width, height);
					mEmulator.setSurfaceRegion(surfaceRegion.left,
							surfaceRegion.top, emuWidth, emuHeight);
				}
			}

			public void surfaceCreated(SurfaceHolder holder) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mEmulator != null) {
					// Clearing the surface keeps the emulator from holding a surface that no
					// longer exists.
					mEmulator.setSurface(null);
				}
			}
		});
		mEmulatorView.requestFocus();

		VirtualKeypad vk = mEmulatorView.getVKeypad();
		vk.setKeyListener(new VirtualKeypad.KeyListener() {
			@Override
			public void onKeyTriggered(int keyStates) {
				mEmulator.setKeyStates(keyStates);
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
				// Sets the shared erase flag before the scaling mode changes.
				GameEngineConfig.mEraseFrame = true;
				
				// Cycles through the modes 0, 1 and 2, so mode 2 wraps back to 0.
				mScaleMode = (mEmulatorView.getScalingMode() + 1) % 3;
				// The Handler was created with the engine, so setScalingMode runs on that thread's
				// looper.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mEmulatorView.setScalingMode(mScaleMode);
					}
				});
			}
		});

		// The C core receives only the three options set after this block.
		if (!mUseCCore) {
			// These options are only set for the old (Java) core.
			mEmulator.setOption("enableSRAM", true);
			mEmulator.setOption("apuEnabled", true);
			mEmulator.setOption("accurateRendering", true);
			mEmulator.setOption("flipScreen", true);
		}
		
		mEmulator.setOption("soundEnabled", true);
		mEmulator.setOption("frameSkipMode", "auto");
		// Frame skipping is chosen automatically but capped at one skipped frame.
		mEmulator.setOption("maxFrameSkips", 1);

		if (!loadROM()) {
			return null;
		}

		mEmulator.setKeyStates(0);
		mEmulator.resume();

		return frame;
	}

	private boolean loadROM() {
		String path = GameEngineConfig.getDefaultZZCSDir(GameEngineConfig.mApkId);
		// The ROM path is the per-app directory plus the ROM name with ".zip" appended.
		String romFile = path + GameEngineConfig.mRomName + ".zip";

		// Accepts names ending in "smc" or "zip" in any letter case; both this check and a failed
		// load show the same toast.
		if (!isROMSupported(romFile)) {
			Toast.makeText(mCtx, "failed to load rom", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (!mEmulator.loadROM(romFile)) {
			Toast.makeText(mCtx, "failed to load rom", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		// The view learns the emulator's frame size only after a successful load.
		mEmulatorView.setActualSize(mEmulator.getVideoWidth(),
				mEmulator.getVideoHeight());

		return true;
	}

	private boolean isROMSupported(String file) {
		String filenameLower = file.toLowerCase();
		return filenameLower.endsWith("smc") || filenameLower.endsWith("zip");
	}

	private String getEmulatorEngine(boolean useCCore) {
		return useCCore ? "snes_comp" : "snes";
	}

	@Override
	public void loadState(String path) {
		// Calls the emulator directly, so loadGame must have run.
		mEmulator.loadState(path);
	}

	@Override
	public void saveState(String path) {
		mEmulator.saveState(path);
	}

	@Override
	public void pause() {
		if (mEmulator != null) {
			mEmulator.pause();
		}
		if (mEmulatorView != null) {
			mEmulatorView.onPause();
		}
	}

	@Override
	public void reset() {
	}

	@Override
	public void resume() {
		// The view resumes before the emulator clears stale keys and starts running again.
		if (mEmulatorView != null) {
			mEmulatorView.onResume();
		}
		if (mEmulator != null) {
			mEmulator.setKeyStates(0);
			mEmulator.resume();
		}
	}

	@Override
	public void stop() {
	}

	@Override
	public int getGameLeftRight() {
		return 768;
	}

	@Override
	public int getGameUpDown() {
		return 3072;
	}

	@Override
	public int[] getGameKeys() {
		// Emulator button masks per game key slot; unset slots stay 0.
		int[] keycodes = new int[21];
		keycodes[0] = VControlConfig.SNES_UP;
		keycodes[1] = VControlConfig.SNES_DOWN;
		keycodes[2] = VControlConfig.SNES_LEFT;
		keycodes[3] = VControlConfig.SNES_RIGHT;
		keycodes[4] = VControlConfig.SNES_UP_LEFT;
		keycodes[5] = VControlConfig.SNES_UP_RIGHT;
		keycodes[6] = VControlConfig.SNES_DOWN_LEFT;
		keycodes[7] = VControlConfig.SNES_DOWN_RIGHT;
		keycodes[8] = VControlConfig.SNES_SELECT;
		keycodes[9] = VControlConfig.SNES_START;
		keycodes[10] = VControlConfig.SNES_A;
		keycodes[12] = VControlConfig.SNES_B;
		keycodes[15] = VControlConfig.SNES_X;
		keycodes[16] = VControlConfig.SNES_Y;
		keycodes[17] = VControlConfig.SNES_TL;
		keycodes[18] = VControlConfig.SNES_TR;
		return keycodes;
	}

	@Override
	public void updateOnTrackballListener(boolean trackballEnabled) {
		// The emulator itself acts as the trackball listener; passing null turns trackball input
		// off.
		mEmulatorView.setOnTrackballListener(trackballEnabled ? mEmulator
				: null);
	}

	@Override
	public void setTrackballSensitivity(int sensitivity) {
		mEmulatorView.setTrackballSensitivity(sensitivity);
	}

	@Override
	public void onGameKeyChanged(int keyStates) {
		// If every bit of a mask is held at once, all of that mask's bits are cleared. With mask
		// 768, keyStates 769 becomes 1; 1024 alone is kept, since 3072 needs both of its bits.
		int disable = getGameLeftRight();
		if ((keyStates & disable) == disable) {
			keyStates = keyStates & ~disable;
		}
		disable = getGameUpDown();
		if ((keyStates & disable) == disable) {
			keyStates = keyStates & ~disable;
		}
		mEmulator.setKeyStates(keyStates);
	}

	@Override
	public SurfaceView getGameView() {
		return mEmulatorView;
	}
}
