/*
 * Runs the Mega Drive emulator (com.mdemu) for the ROM named in GameEngineConfig. loadGame picks
 * the core from preferences and the app id, creates the emulator, builds an MdEmulatorView whose
 * surface callback centers the video and sizes the virtual keypad, wires keypad events, then loads
 * the ROM and resumes. Input arrives as key bitmasks through setKeyStates; the view is held in a
 * static field shared with other code.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mdemu.Emulator;
import com.mdemu.MdEmulatorView;

import info.selnorex.input.Keyboard;
import info.selnorex.input.VControlConfig;
import info.selnorex.input.VirtualKeypad;

import java.nio.ByteBuffer;

public class MdEngine extends GameEngine {
	private Context mCtx;
	
	public MdEngine(Context ctx) {
		mCtx = ctx;
	}

	@Override
	public void destroy() {
		// Releases the view before unloading the ROM and nulls the static view so later pause or
		// resume calls skip it.
		if(mEmulatorView != null) mEmulatorView.destroy();
		mEmulatorView = null;
		if(mEmulator != null) {
			mEmulator.unloadROM();
		}
	}

	@Override
	public Bitmap getScreenShot() {
		int w = mEmulator.getVideoWidth(),
				h = mEmulator.getVideoHeight();
		// Two bytes per pixel match the RGB_565 bitmap it copies into; for example, 320x224 needs
		// 143360 bytes.
		ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * (16 / 8));
		mEmulator.getScreenshot(buffer);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bitmap.copyPixelsFromBuffer(buffer);
		return bitmap;
	}
	 
	@Override
	public View loadGame() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mCtx);
        String perf_opt = settings.getString("performance_options", GameEngineConfig.PERFORMANCE_OPTION_DEFAULT);
		// The C core is used unless the preference selects the old core; an app id listed in
		// needOldEngineGameList also turns it off.
		mUseCCore = !perf_opt.equals(GameEngineConfig.PERFORMANCE_OPTION_USEOLDCORE);

		for(int i = 0 ; i < needOldEngineGameList.length; i++) {
			if(GameEngineConfig.mApkId.equals("info.selnorex.game."+needOldEngineGameList[i])) {
				mUseCCore = false;
				break;
			}
		}

		mEmulator = Emulator.createInstance(mCtx, getEmulatorEngine(mUseCCore));
		
		if(mKeyboard == null){
			mKeyboard = new Keyboard(this);
		}
		
		FrameLayout frame = new FrameLayout(mCtx);
		frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		
		mEmulatorView = new MdEmulatorView(mCtx,null);
		mEmulatorView.setOnKeyListener(mKeyboard);
		mEmulatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(mEmulatorView);
		
		mEmulatorView.getHolder().addCallback(new SurfaceHolder.Callback(){

			@SuppressWarnings("deprecation")
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				if(mEmulator != null){
					int w = mEmulator.getVideoWidth();
					int h = mEmulator.getVideoHeight();
					// Centers the emulator's video in the surface; for example, a width of 800 and
					// a video width of 320 give left 240 and right 560.
					surfaceRegion.left = (width - w ) /2;
					surfaceRegion.top = (height - h)/2;
					surfaceRegion.right = surfaceRegion.left+w;
					surfaceRegion.bottom = surfaceRegion.top+h;
					VirtualKeypad vkeypad = mEmulatorView.getVKeypad();
					// The keypad layout is rebuilt from every new surface size, so rotation or
					// resize repositions the controls.
					vkeypad.initControls(mCtx, width, height);
					mEmulator.setSurfaceRegion(surfaceRegion.left,
						surfaceRegion.top,w,h);
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if(mEmulator != null){
					// Detaches the surface from the emulator once Android has destroyed it.
					mEmulator.setSurface(null);
				}				
			}});
		mEmulatorView.requestFocus();

		VirtualKeypad vkeypad = mEmulatorView.getVKeypad();
		vkeypad.setKeyListener(new VirtualKeypad.KeyListener(){

			@Override
			public void onScaleTriggered() {
				GameEngineConfig.mEraseFrame = true;
				// Cycles the scaling mode 0, 1, 2, 0. The new mode is applied through mHandler, on
				// the thread that created this engine.
				mScaleMode = (mEmulatorView.getScalingMode()+1)%3;
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						mEmulatorView.setScalingMode(mScaleMode);
					}
				});
			}

			@Override
			public void onSaveTriggered() {
				if(mSaveLoadListener != null){
					mSaveLoadListener.onSave();
				}
			}

			@Override
			public void onLoadTriggered() {
				if(mSaveLoadListener != null){
					mSaveLoadListener.onLoad();
				}
			}

			@Override
			public void onMuteTriggered() {
				GameEngineConfig.mHasSound = !GameEngineConfig.mHasSound;
			}

			@Override
			public void onKeyTriggered(int key) {
				mEmulator.setKeyStates(key);
			}
			
		});
		
		// Options are set before loadROM so they apply to the ROM being loaded.
		mEmulator.setOption("enableSRAM", true);
		mEmulator.setOption("sixButtonPad", false);
		mEmulator.setOption("soundEnabled", true);
		
		// A failed load returns null instead of the frame, so callers must handle a null view; on
		// success, key states are cleared before the emulator resumes.
		if(!loadROM()){
			return null;
		}else{
			mEmulator.setKeyStates(0);
			mEmulator.resume();
		}
		
		return frame;
	}

	private boolean loadROM()
	{
		boolean result = false;
		
		// The path is the app's default ROM directory plus the ROM name and ".zip"; for example, a
		// ROM named sonic gives <dir>sonic.zip.
		String rom_path = GameEngineConfig.getDefaultZZCSDir(GameEngineConfig.mApkId);
		
		rom_path =  rom_path + GameEngineConfig.mRomName + ".zip";
		
        if (isROMSupported(rom_path))
        {
        	if(mEmulator.loadROM(rom_path))
        	{
        		result = true;
        		mEmulatorView.setActualSize(mEmulator.getVideoWidth(), mEmulator.getVideoHeight());
        	}
        	else
        	{
        		Toast.makeText(mCtx, "failed to load rom", Toast.LENGTH_SHORT).show();
        	}
        }else{ 
			Toast.makeText(mCtx, "failed to load rom", Toast.LENGTH_SHORT).show();
		}
		
		return result;
	}

	/**
	 * A case-insensitive suffix check; for example, GAME.ZIP and x.gen both pass.
	 */
	private boolean isROMSupported(String file)
	{
		boolean supported = false;
		file = file.toLowerCase();
		
		if(file.endsWith("gen") || file.endsWith("zip"))
			supported = true;
		return supported;
	}

	private Emulator mEmulator;
	public boolean mUseCCore = true;
	private Rect surfaceRegion = new Rect();
	private Handler mHandler = new Handler();
	// game ids (after the "info.selnorex.game." prefix) that must not use the C core
	private String [] needOldEngineGameList = new String[]{
			""
	};
	/**
	 * Returns "gens" whatever the flag is.
	 */
	private String getEmulatorEngine(boolean useCCore) {
		return "gens";
	}

	public static MdEmulatorView mEmulatorView;
	private VirtualKeypad mVirtualKeypad;
	private int mScaleMode;
	
	@Override
	public void loadState(String path) {
		mEmulator.loadState(path);
	}

	@Override
	public void pause() {
		if (mEmulator != null) 
			mEmulator.pause();
		if (mEmulatorView != null) 
			mEmulatorView.onPause();
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void resume() {
		if (mEmulatorView != null) 
			mEmulatorView.onResume();
		if (mEmulator != null)
		{
			// Clears key states before resuming, so a key held when the game paused does not stay
			// pressed.
			mEmulator.setKeyStates(0);
			mEmulator.resume();
		}
	}

	@Override
	public void saveState(String path) {
		mEmulator.saveState(path);
	}

	@Override
	public void stop() {
		
	}

	//Game related part
	@Override
	public int getGameLeftRight() {
		return 12;
	}

	@Override
	public int getGameUpDown() {
		return 3;
	}

	@Override
	public int[] getGameKeys() {
		// Twenty-one slots in the same layout the MAME engine uses, filled with MD pad bits,
		// including the four diagonals.
		return new int[]{VControlConfig.MD_UP, VControlConfig.MD_DOWN, VControlConfig.MD_LEFT, VControlConfig.MD_RIGHT, 
				VControlConfig.MD_UP_LEFT, VControlConfig.MD_UP_RIGHT, VControlConfig.MD_DOWN_LEFT, VControlConfig.MD_DOWN_RIGHT,
				VControlConfig.MD_MODE, VControlConfig.MD_START, VControlConfig.MD_A, 0, VControlConfig.MD_B, 0, 0, VControlConfig.MD_X,
				VControlConfig.MD_Y, VControlConfig.MD_X, VControlConfig.MD_Z, 0, 0}; 
	}

	@Override
	public void updateOnTrackballListener(boolean trackballEnabled) {
		// Here the emulator object itself serves as the trackball listener.
		mEmulatorView.setOnTrackballListener(trackballEnabled ? mEmulator : null);
	}
	
	@Override
	public void onGameKeyChanged(int keyStates) {
		int leftRight = getGameLeftRight();
		int upDown = getGameUpDown();
		
		// opposite directions pressed together cancel out
		if ((keyStates & leftRight) == leftRight) {
			keyStates &= ~leftRight;
		}
		if ((keyStates & upDown) == upDown) {
			keyStates &= ~upDown;
		}

		mEmulator.setKeyStates(keyStates);
	}

	@Override
	public SurfaceView getGameView() {
		return mEmulatorView;
	}
	
	@Override
	public void setTrackballSensitivity(int sensitivity){
		mEmulatorView.setTrackballSensitivity(sensitivity);
	}
}
