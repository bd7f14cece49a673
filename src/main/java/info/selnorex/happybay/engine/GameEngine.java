package info.selnorex.happybay.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;

import info.selnorex.input.GameKeyListener;
import info.selnorex.input.Keyboard;

public abstract class GameEngine implements GameKeyListener {
	
	protected SaveLoadListener mSaveLoadListener;

	protected Keyboard mKeyboard = null;
	
	public void loadKeyboardSettings(Context context) {
		// Get SharedPreferences object
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Load prefs for each key
		for (String key : Keyboard.prefKeys)
			loadPreferences(prefs, key, context);
	}
	
    /**
     * When a shared preference is changed, this method will be called. If the
     * specified shared preference was changed, update our member variables to
     * match the new value.
     * 
     * @param prefs
     *            SharedPreferences for current context
     * @param key
     *            String key name that was changed
     */
    public void loadPreferences(SharedPreferences prefs, String key,
    		Context context) {
        if (key.startsWith("gamepad")) {
        	// If a key binding pref was changed, reload them all
        	loadKeyBindings(prefs, context);
        } else if ("enableTrackball".equals(key)) {
        	// If the trackball controller pref was changed, update the key map
        	updateOnTrackballListener(prefs.getBoolean(key, true));
        } else if ("trackballSensitivity".equals(key)) {
        	setTrackballSensitivity(5 * prefs.getInt(key, 2) + 10);
        }
    }
    
    public void loadKeyBindings(SharedPreferences prefs, Context context) {
    	// Map shared prefs key names to game keys
        int[] gameKeys = getGameKeys();

        // Load default keymappings. Use these mappings if none are set in the
        // shared preferences.
        int[] defaultKeys = Keyboard.getKeyMappings(context);

        mKeyboard.clearKeyMap();
        String[] gameKeysPref = Keyboard.gameKeysPref;
        for (int i = 0; i < gameKeysPref.length; i++)
        {
        	mKeyboard.mapKey(gameKeys[i], prefs.getInt(gameKeysPref[i],
                    defaultKeys[i]));
        }
    }

    // Initialization
	public abstract int[] getGameKeys();

	public abstract void updateOnTrackballListener(boolean enable);

	public abstract void setTrackballSensitivity(int movementPerTick);
	
	public abstract int getGameLeftRight();
	
	public abstract int getGameUpDown();
	
	public abstract SurfaceView getGameView();
	
	public abstract View loadGame();
	
	public abstract Bitmap getScreenShot();
	
	public abstract void reset();

    public abstract void stop();

	public abstract void pause();

	public abstract void resume();

	public void setSaveLoadListener(SaveLoadListener l) {
		mSaveLoadListener = l;
	}

	public abstract void saveState(String filename);

	public abstract void loadState(String filename);
	
	public abstract void destroy();

}
