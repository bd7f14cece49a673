/*
 * Runs the MAME4all emulator for the ROM named in GameEngineConfig. loadGame builds a FrameLayout
 * with the emulator surface under the on-screen input view, registers this engine with the static
 * Emulator, applies fixed video and sound settings, and then starts or switches emulation. Input
 * reaches the emulator as pad bitmasks through Emulator.setPadData, from the virtual keypad, from
 * onGameKeyChanged and from the inner trackball listener. updateMAME4all, updateVideoRender and
 * updateOnTrackballListener need loadGame to have created mEmulatorView first.
 */
package info.selnorex.happybay.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seleuco.mame4all.Emulator;
import com.seleuco.mame4all.views.EmulatorView;

import info.selnorex.input.Keyboard;
import info.selnorex.input.MameInputView;
import info.selnorex.input.OnTrackballListener;
import info.selnorex.input.VControlConfig;
import info.selnorex.input.VirtualKeypad;

import java.io.File;
import java.io.IOException;

public class MameEngine extends GameEngine {
	private Context mCtx;
	private MameInputView mMameInputView;
	private EmulatorView mEmulatorView;
	
	
	/**
	 * Hands the context to the static Emulator at construction, so it is set before loadGame
	 * starts any emulation.
	 */
	public MameEngine(Context ctx) {
		mCtx = ctx;
		
		Emulator.setContext(ctx);
	}

	@Override
	public void destroy() {
	}

	@Override
	public Bitmap getScreenShot() {
		return null;
	}
	 
	@Override
	public View loadGame() {
		// The keyboard is created once and reused across later loadGame calls; it becomes the key
		// listener of each new emulator view.
		if(mKeyboard == null){
			mKeyboard = new Keyboard(this);
		}
		
		FrameLayout frame = new FrameLayout(mCtx);
		frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		
		mEmulatorView = new EmulatorView(mCtx,null);
		mEmulatorView.setOnKeyListener(mKeyboard);
		mEmulatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(mEmulatorView);
		
		// Added after the emulator view, so it is drawn on top and receives touches first.
		mMameInputView = new MameInputView(mCtx, null);
		mMameInputView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		
		VirtualKeypad vkeypad = mMameInputView.getVKeypad();
		// Virtual keypad events go straight to the static Emulator: key presses become pad data,
		// scale cycles the view's scale type, and mute flips the shared sound flag.
		vkeypad.setKeyListener(new VirtualKeypad.KeyListener(){

			@Override
			public void onScaleTriggered() {
				mEmulatorView.changeScaleType();
			}

			@Override
			public void onSaveTriggered() {
				
			}
			@Override
			public void onLoadTriggered() {
				
			}
			@Override
			public void onMuteTriggered() {
				GameEngineConfig.mHasSound = !GameEngineConfig.mHasSound;
			}

			@Override
			public void onKeyTriggered(int key) {
				Emulator.setPadData(key);
			}
			
		});
		
		frame.addView(mMameInputView);
		
		// Registration and the settings in updateMAME4all come before emulation starts, so the
		// emulator begins with this engine and its view configuration in place.
		Emulator.setMameEngine(this);
		updateMAME4all();
		 
		// A running emulator with a different game name switches to the new game without a fresh
		// start. In any other case, including an emulator already running the same name, the ROM
		// folders are ensured and emulate is called with the library and ROM directories.
		if(Emulator.isEmulating() && !Emulator.mPlayGameName.equals(GameEngineConfig.mRomName)) {
			Emulator.mPlayGameName = GameEngineConfig.mRomName;
			runMAME4allAsEmulatorRunning(Emulator.mPlayGameName);
		}else {
			Emulator.mPlayGameName = GameEngineConfig.mRomName;
			GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir());
			GameEngineConfig.ensureROMsDir(GameEngineConfig.getMameRomDir());
			runMAME4all();
		}
		
		return frame;
	}
	
	public void runMAME4all() {
		Emulator.emulate(getLibDir(),GameEngineConfig.getMameRomDir());
	}
	
	public void runMAME4allAsEmulatorRunning(String game) {
		Emulator.emulateAsRunning(game);
	}
	
	public EmulatorView getEmuView() {
		return mEmulatorView;
	}

	@Override
	public void loadState(String path) {
		
	}

	@Override
	public void pause() {
		Emulator.pause();
		if(mMameInputView != null){
			mMameInputView.onPause();
		}
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void resume() {
		if(mMameInputView != null){
			mMameInputView.onResume();
		}
		Emulator.resume();
	}

	@Override
	public void saveState(String path) {
		
	}

	@Override
	public void stop() {
		
	}
	
	/**
	 * Pushes a fixed configuration into Emulator: the numbered values, no debug, threaded sound,
	 * no frame limit, the render mode from getVideoRenderMode, scale type 1, centered gravity and
	 * no frame filtering. It then relayouts and redraws the view so the changed params take
	 * effect.
	 */
	public void updateMAME4all(){
        final EmulatorView emuView = this.getEmuView();
		
		Emulator.setValue(1, 0);
	
		Emulator.setValue(7, 1);
		Emulator.setValue(8, 0); 
		Emulator.setDebug(false);
		Emulator.setThreadedSound(true);


		Emulator.setFrameLimit(false);

		updateVideoRender();

		emuView.setScaleType(1);
		// The cast works because the view was added to a FrameLayout, which converts its plain
		// ViewGroup params into FrameLayout params when it is added.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)emuView.getLayoutParams();
		lp.gravity = Gravity.CENTER;
		lp.leftMargin=0;

		Emulator.setFrameFiltering(false);

		emuView.requestLayout();  
		emuView.invalidate();

        Emulator.ensureScreenDrawed();
	}
	
	public void updateVideoRender() {
		EmulatorView emuView = this.getEmuView();
	    emuView.setVisibility(View.VISIBLE);
		emuView.requestFocus();
		
		Emulator.setVideoRenderMode(getVideoRenderMode());
	}
	
	public int getVideoRenderMode() {
		return 2;
	}
	
	/**
	 * Derives the app's files directory from the canonical cache path by text replacement; for
	 * example, /data/user/0/pkg/cache becomes /data/user/0/pkg/files. If resolving fails, it falls
	 * back to /data/data/<package>/files.
	 */
	public String getLibDir() {
		String lib_dir;
		try {
			lib_dir = mCtx.getCacheDir().getCanonicalPath().replace("cache", "files");
		} catch (Exception  e) {
			e.printStackTrace();
			String packageName = mCtx.getPackageName();
			lib_dir =  "/data/data/"+packageName+"/files";
		}
		return lib_dir;
	}
	
	/**
	 * Appends ROMS_DIR to the canonical external storage root; for example, a root of /sdcard
	 * gives /sdcard/ROMs/MAME4all/. On IOException it uses that /sdcard form directly.
	 */
	public String getResDir() {
		String res_dir;
		try {
			res_dir = Environment.getExternalStorageDirectory().getCanonicalPath() + ROMS_DIR;
		} catch (IOException e) {
			e.printStackTrace();
			res_dir = "/sdcard" + ROMS_DIR;
		}
		return res_dir;
	}

	public static final String ROMS_DIR = "/ROMs/MAME4all/";
	public static final int BUFFER_SIZE = 49152;
	public static final String MAGIC_FILE = "dont-delete-00001.bin";

	/**
	 * Returns true only when both the resource folder and its saves/ subfolder exist or could be
	 * created; a failure on the first skips the second.
	 */
	public boolean ensureResDir()
	{
		boolean result = false;
		File res_dir = new File(getResDir());
		
		if(res_dir.exists() ||  res_dir.mkdirs())
		{
			String str_sav_dir = getResDir() + "saves/";
			File sav_dir = new File(str_sav_dir);
			
			if(sav_dir.exists() || sav_dir.mkdirs())
				result = true;
		}
		
		return result;
	}

	//Game related part
	@Override
	public int getGameLeftRight() {
		return 68;
	}

	@Override
	public int getGameUpDown() {
		return 17;
	}

	@Override
	public int[] getGameKeys() {
		// Twenty-one slots mapping each on-screen control position to a MAME pad bit, with 0 for
		// unused slots; the last two carry the values 65536 and 131072 that onGameKeyChanged
		// treats specially.
		return new int[]{VControlConfig.MAME_UP, VControlConfig.MAME_DOWN, VControlConfig.MAME_LEFT, VControlConfig.MAME_RIGHT, 0, 0, 0, 0, 
				VControlConfig.MAME_SELECT, VControlConfig.MAME_START, VControlConfig.MAME_X, 0, VControlConfig.MAME_B, 0,
				0, VControlConfig.MAME_A, VControlConfig.MAME_Y, VControlConfig.MAME_Y, VControlConfig.MAME_X, 65536, 131072}; 
	}

	private TrackballListener mTrackballListener = new TrackballListener();
	@Override
	public void updateOnTrackballListener(boolean trackballEnabled) {
		// Passing null detaches the trackball, so the shared listener instance is only attached
		// while trackball input is enabled.
		mEmulatorView.setOnTrackballListener(trackballEnabled ? mTrackballListener : null);
	}
	
	/**
	 * Keeps a running pad bitmask in pad_data and turns trackball motion into direction bits and
	 * press or release into MAME_B, sending the whole mask after every event.
	 */
	private class TrackballListener implements OnTrackballListener{

		protected long pad_data = 0;
		@Override
		public boolean onTrackball(MotionEvent evt, int trackBallSpeed) {
			// With gap 0, any nonzero offset on an axis counts as a direction; for example, x =
			// -0.3 and y = 0 sets only MAME_LEFT.
			int gap = 0;
			int action = evt.getAction();
            if(action == MotionEvent.ACTION_MOVE)
            {
				int pins = 0;
            	float x = evt.getX();
				float y = evt.getY();

				if(y < (-gap)) pins|=VControlConfig.MAME_UP;
				else if(y > (gap)) pins|=VControlConfig.MAME_DOWN;
	
				if(x < (-gap)) pins|=VControlConfig.MAME_LEFT;
				else if(x > (gap)) pins|=VControlConfig.MAME_RIGHT;
	
				// release the direction once the trackball stops moving
				handler.removeCallbacks(finishTrackBallMove);
				// Rescheduling on every move means the release fires 100 ms times trackBallSpeed
				// after the last move; for example, speed 3 gives 300 ms.
				handler.postDelayed(finishTrackBallMove, 100*trackBallSpeed);
				
				// The old directions are replaced only when the move produced at least one; a move
				// with both offsets at zero leaves the previous direction held until the delayed
				// release runs.
				if(pins != 0) {
					pad_data &= ~VControlConfig.MAME_UP;
					pad_data &= ~VControlConfig.MAME_DOWN;
					pad_data &= ~VControlConfig.MAME_LEFT;
					pad_data &= ~VControlConfig.MAME_RIGHT;
					pad_data |= pins;
				}
            }else if(action == MotionEvent.ACTION_DOWN){
            	pad_data |= VControlConfig.MAME_B;
            }else if(action == MotionEvent.ACTION_UP){
            	pad_data &=  ~VControlConfig.MAME_B;
            }
            
	        Emulator.setPadData(pad_data);
	        
			return true;
		}

		protected Handler handler = new Handler();
		protected Runnable finishTrackBallMove = new Runnable() {
				@Override
			    public void run() {
					pad_data &= ~VControlConfig.MAME_UP;
					pad_data &= ~VControlConfig.MAME_DOWN;
					pad_data &= ~VControlConfig.MAME_LEFT;
					pad_data &= ~VControlConfig.MAME_RIGHT;
					
					Emulator.setPadData(pad_data);
				}
			};
	}

	@Override
	public void onGameKeyChanged(int keyStates) {
        // Only an exact 65536 pulses Emulator value 2 to 1 and back after 100 ms, and only while
        // isInMAME. The sleep blocks the calling thread for that time.
        if (keyStates == 65536) {
            if (Emulator.isInMAME()){
                Emulator.setValue(2, 1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Emulator.setValue(2, 0);
            }
        } else if (keyStates != 131072) {
            Emulator.setPadData(keyStates);
        }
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
