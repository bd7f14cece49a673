/*
 * Builds an on-screen game keypad, draws it with OpenGL ES, and turns multitouch input into a key
 * bitmask for a listener. initControls must run before anything is drawn. It resets the shared
 * VControlConfig flags, applies the controller type, lays out every control from screen size and
 * density, and fills mControls with the active controls in priority order. onTouchEvent routes
 * each pointer to at most one control in that list. handleKeyStates is then polled to gather the
 * touched controls into engine keys and fire the listener callbacks. drawGL only renders once both
 * initControls and startDraw have run.
 */
package info.selnorex.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import info.selnorex.happybay.engine.GameEngineConfig;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Owns one instance of every possible control, but only those copied into mControls are drawn,
 * hit-tested or polled.
 */
public class VirtualKeypad {
	
	/**
	 * Set at the end of initControls; until then drawGL draws nothing.
	 */
	private boolean mInited = false;
	/**
	 * Global opacity, 0.1 per step of the "vkey_alpha" preference, so the default of 10 gives
	 * fully opaque 1.0.
	 */
	private float mAlpha = 1;
	
	/**
	 * Active controls in insertion order; touch routing gives a pointer to the first matching
	 * control, so earlier entries win where touch areas overlap.
	 */
	public ArrayList<VControl> mControls = new ArrayList<VControl>();
	
	/**
	 * Set by parseConfig for most controller types and copied onto each face button during
	 * initControls.
	 */
	private boolean mExpandButtonTouchBound = false;
	/**
	 * Toggled by startDraw and stopDraw to gate drawGL independently of initialisation.
	 */
	public boolean mDrawThreadEnable = false;
	
	/**
	 * Last mask sent through onKeyTriggered, so the listener only hears about changes.
	 */
	private int mLastKey = 0;
	private int mLastOptionKey = 0;
	
	private KeyListener listener = null;

	/**
	 * Values cycled through by mkeyType in changeKeyDisplay: 0 shows all, 1 hides the top row and
	 * shoulder buttons, 2 hides everything except the keyboard toggle.
	 */
	public final int KEYTYPE_DISPLAYALL = 0;
	public final int KEYTYPE_HIDE_TOP = 0x00000001;
	public final int KEYTYPE_HIDE_ALL = 0x00000002;
	private int mkeyType = 0;
	
    /**
     * Store named by GameEngineConfig.PREFS_NAME, read only for "runFromGameEntry"; the size,
     * alpha and dpad settings come from the default preferences in initControls instead.
     */
    private SharedPreferences sPref;
    private SharedPreferences.Editor prefEdit;
	
	public VControl mButtonAControl;
	public VControl mButtonBControl;
	public VControl mButtonPControl;
	public VControl mButtonXControl;
	public VControl mButtonYControl;
	public VControl mButtonLeftControl;
	public VControl mButtonRightControl;
	
	public VControl mButtonSelectControl;
	public VControl mButtonStartControl;
	
	public VControl mSaveControl;
	public VControl mLoadControl;
	public VControl mScaleControl;
	public VControl mkeyboardControl;
	
	public VControl mMuteControl;

	/**
	 * Creates every control up front so later layout and reload calls only reconfigure them; the
	 * key map is refreshed before any control is built.
	 */
	public VirtualKeypad(Context c){
    	// For preferences
        sPref = c.getSharedPreferences(GameEngineConfig.PREFS_NAME, Context.MODE_PRIVATE);
        prefEdit = sPref.edit();
        
		VControlConfig.updateKeyMap();
		
    	mButtonAControl = new VControl(c);
    	mButtonBControl = new VControl(c);
    	mButtonPControl = new VControl(c);
    	mButtonXControl = new VControl(c);
    	mButtonYControl = new VControl(c);
    	mButtonLeftControl = new VControl(c);
    	mButtonRightControl = new VControl(c);
    	
    	mButtonSelectControl = new VControl(c);
    	mButtonStartControl = new VControl(c);

    	// The save, load, scale, keyboard and mute controls are set to trigger once per press,
    	// unlike the held game buttons.
    	mSaveControl = new VControl(c);
    	mSaveControl.setOnlyTriggerOnce(true);
    	mLoadControl = new VControl(c);
    	mLoadControl.setOnlyTriggerOnce(true);
    	mScaleControl = new VControl(c);
    	mScaleControl.setOnlyTriggerOnce(true);
    	mkeyboardControl = new VControl(c);
    	mkeyboardControl.setOnlyTriggerOnce(true);
    	
    	// The mute control is a VMuteControl subclass but is stored in the generic VControl field.
    	mMuteControl = new VMuteControl(c);
    	mMuteControl.setOnlyTriggerOnce(true);
    	
    	mStickControl = new VStickControl(c);
    	mDpadControl = new VDpadControl(c);
	}

	
    /**
     * Releases GL-side resources only for controls currently in mControls.
     */
    public void clear(GL10 gl) {
        for (int i = 0; i < mControls.size(); i++) {
            mControls.get(i).clear(gl);
        }
    }
    
    /**
     * Clears the active controls and then assigns each control its normal and pressed image names
     * and its virtual key; controls outside mControls are given data but not cleared first.
     */
    public void reload(GL10 gl) {
        for (int i = 0; i < mControls.size(); i++) {
            mControls.get(i).clear(gl);
        }
        
    	mButtonAControl.setData("btn_a", "btn_a_pressed", VControlConfig.VKEY_A);
    	mButtonBControl.setData("btn_b", "btn_b_pressed", VControlConfig.VKEY_B);
    	mButtonPControl.setData("btn_p", "btn_p_pressed", VControlConfig.VKEY_P);
    	mButtonXControl.setData("btn_x", "btn_x_pressed", VControlConfig.VKEY_X);
    	mButtonYControl.setData("btn_y", "btn_y_pressed", VControlConfig.VKEY_Y);
    	mButtonLeftControl.setData("btn_l", "btn_l_pressed", VControlConfig.VKEY_TL);
    	mButtonRightControl.setData("btn_r", "btn_r_pressed", VControlConfig.VKEY_TR);
    	
    	mButtonSelectControl.setData("select_normal", "select_pressed", VControlConfig.VKEY_SELECT);
    	mButtonStartControl.setData("start_normal", "start_pressed", VControlConfig.VKEY_START);
    	
    	mSaveControl.setData("btn_save", "btn_save_pressed", VControlConfig.VKEY_SAVE);
    	mLoadControl.setData("btn_load", "btn_load_pressed", VControlConfig.VKEY_LOAD);
    	mScaleControl.setData("btn_scale", "btn_scale_pressed", VControlConfig.VKEY_SCALE);
    	mkeyboardControl.setData("keyboard_normal", "keyboard_pressed", VControlConfig.VKEY_KEYBOARD);
    	
    	mMuteControl.setData("btn_speaker", "btn_silent", VControlConfig.VKEY_MUTE);
    	mStickControl.setStickData("circle_nav", "circle_btn");
		mDpadControl.setDpadData("toparrow", "leftarrow", "bottomarrow", "rightarrow", 
				"dpad_unselected", "dpad_selected");
    }
    
    /**
     * Frees every pointer claim and restores the default flags: all game buttons off, and the
     * select, start, save, load, keyboard and scale buttons on. parseConfig then switches on only
     * what a controller type needs.
     */
    public void reset() {
    	for (int i = 0; i < mControls.size(); i++) {
    		mControls.get(i).mPointerId = -1;
    	}
    	
    	VControlConfig.mUseBtnA = false;
    	VControlConfig.mUseBtnB = false;
    	VControlConfig.mUseBtnP = false;
    	VControlConfig.mUseBtnX = false;
    	VControlConfig.mUseBtnY = false;
    	VControlConfig.mUseBtnL = false;
    	VControlConfig.mUseBtnR = false;
    	
    	VControlConfig.mUseBtnSave = true;
    	VControlConfig.mUseBtnLoad = true;
    	VControlConfig.mUseSelect = true;
    	VControlConfig.mUseKeyboard = true;
    	VControlConfig.mUseScale = true;
    	VControlConfig.mUseStart = true;
    }
    
    /**
     * Maps GameEngineConfig.mControllerType to the set of game buttons to show. For example, type
     * 3 enables A, B, X and Y with normal touch bounds, while type 6 enables only B with expanded
     * bounds.
     */
    public void parseConfig() {
    	mExpandButtonTouchBound = false;
    	int romType = GameEngineConfig.mRomType;
    	
    	// Types 10 and 11 and the default case also enable L and R; types 3, 8, 13 and 14 keep the
    	// default touch bound.
    	switch (GameEngineConfig.mControllerType) {
    	case 0:
        case 1:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		mExpandButtonTouchBound = true;
    		break;
    	case 2:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnP = true;
    		mExpandButtonTouchBound = true;
    		break;
    	case 3:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnX = true;
    		VControlConfig.mUseBtnY = true;
    		break;
    	case 4:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		mExpandButtonTouchBound = true;
    		break;
    	case 5:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnP = true;
    		mExpandButtonTouchBound = true;
    		break;
    	case 6:
    		VControlConfig.mUseBtnB = true;
    		mExpandButtonTouchBound = true;
    		break;
    	case 7:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		mExpandButtonTouchBound = true;
    		break;
    	case 8:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnX = true;
    		VControlConfig.mUseBtnY = true;
    		break;
    	case 9:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnP = true;
    		mExpandButtonTouchBound = true;
    		break;
    	case 10:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnX = true;
    		VControlConfig.mUseBtnY = true;
    		VControlConfig.mUseBtnL = true;
    		VControlConfig.mUseBtnR = true;
    		break;
    	case 11:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnX = true;
    		VControlConfig.mUseBtnY = true;
    		VControlConfig.mUseBtnL = true;
    		VControlConfig.mUseBtnR = true;
    		break;
    	case 12:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnP = true;
    		mExpandButtonTouchBound = true;
    		break;
    	case 13:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnX = true;
    		VControlConfig.mUseBtnY = true;
    		break;
    	case 14:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnX = true;
    		VControlConfig.mUseBtnY = true;
    		break;
    	case 15:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnP = true;
    		mExpandButtonTouchBound = true;
    		break;
    	case 16:
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnP = true;
    		mExpandButtonTouchBound = true;
    		break;
    	// Any unlisted controller type gets the full layout, including save and load, with
    	// unexpanded bounds.
    	default: {
    		VControlConfig.mUseBtnA = true;
    		VControlConfig.mUseBtnB = true;
    		VControlConfig.mUseBtnX = true;
    		VControlConfig.mUseBtnY = true;
    		VControlConfig.mUseBtnL = true;
    		VControlConfig.mUseBtnR = true;
    		VControlConfig.mUseBtnSave = true;
    		VControlConfig.mUseBtnLoad = true;
    		mExpandButtonTouchBound = false;
    		break;
    	}
    	}
    	
    	// Applied after the switch, so MAME ROMs lose save and load even when the default case
    	// turned them on.
    	if (romType == GameEngineConfig.GAMETYPE_MAME) {
    		VControlConfig.mUseBtnSave = false;
    		VControlConfig.mUseBtnLoad = false;
    	}
    	
    }

	/**
	 * Lays out all controls for a w by h surface and rebuilds mControls. Must run after reload so
	 * the controls have their images, and again whenever the surface size or settings change.
	 */
	public void initControls(Context c, int w, int h) { 
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c); 
		
		int style = settings.getInt("vkey_size", 10);
		// Size preference in tenths; the default 10 gives 1.0. It scales only drawn radii, not
		// touch radii or rectangle sizes.
		float xscale = style / 10.0F;
		
		int alpha = settings.getInt("vkey_alpha", 10);
		mAlpha = alpha / 10.0F;
		
		String option = settings.getString("dpad_options", GameEngineConfig.DPAD_OPTION_JOYSTICK);
		GameEngineConfig.DPAD_OPTION = option;
		
		// reset must run before parseConfig, because parseConfig only sets flags and would
		// otherwise inherit buttons left over from a previous controller type.
		reset();
		parseConfig();
		
		// Density factor relative to 240 dpi; for example, 160 dpi gives about 0.667.
		float dpirate = GameEngineConfig.mDpi / 240f;
		
		// On surfaces wider than 960 px the factor is at least 1.2, so 160 dpi at 1280 px wide
		// uses 1.2 rather than 0.667.
		if (w > 960) {
			float highdpi = 1.2f;
			dpirate = highdpi > GameEngineConfig.mDpi / 240f ? highdpi : GameEngineConfig.mDpi / 240f;
		} 
		
		// Stick centre sits 120 px (scaled) from the left, and a little higher on screens shorter
		// than SCREEN_HEIGHT.
		int x = (int)(120 * dpirate);
		int y ;
		if (h < GameEngineConfig.SCREEN_HEIGHT) {
			y = (int)(140 * dpirate);
		} else {
			y = (int)(120 * dpirate);
		}
		VControlConfig.mWayControlPointer = new Point(x, h - y);
		VControlConfig.mWayControlDrawRadius = (int)(90 * dpirate * xscale);
		VControlConfig.mWayControlRudderRadius = (int)(50 * dpirate * xscale);
		VControlConfig.mWayControlTouchRadius = (int)(190 * dpirate);

		VControlConfig.mRoundButtonRadius = (int)(50 * dpirate * xscale);
		VControlConfig.mRectButtonWidth = (int)(102 * dpirate);
		VControlConfig.mRectButtonHeight = (int)(48 * dpirate);
		
		// Face buttons are placed as offsets from the bottom-right corner; at factor 1.0 on
		// 800x480, A lands at (740, 360) and B at (644, 420).
		x = (int)(60 * dpirate);
		y = (int)(120 * dpirate);
		VControlConfig.mBtnAPointer = new Point(w - x, h - y);
		x = (int)(156 * dpirate);
		y = (int)(60 * dpirate);
		VControlConfig.mBtnBPointer = new Point(w - x, h - y);
		x = (int)(156 * dpirate);
		y = (int)(180 * dpirate);
		VControlConfig.mBtnXPointer = new Point(w - x, h - y);
		x = (int)(252 * dpirate);
		y = (int)(120 * dpirate);
		VControlConfig.mBtnYPointer = new Point(w - x, h - y);
		x = (int)(252 * dpirate);
		y = (int)(220 * dpirate);
		VControlConfig.mBtnLeftPointer = new Point(w - x, h - y);
		x = (int)(60 * dpirate);
		y = (int)(220 * dpirate);
		VControlConfig.mBtnRightPointer = new Point(w - x, h - y);
		x = (int)(262 * dpirate);
		y = (int)(60 * dpirate);
		VControlConfig.mBtnCPointer = new Point(w - x, h - y);
		
		// Select and start are offset from the top-left corner; mute, keyboard, save, load and
		// scale are offset from the top-right.
		x = (int)(60 * dpirate);
		y = (int)(60 * dpirate);
		VControlConfig.mCoinPointer = new Point(x, y);
		
		x = (int)(60 * dpirate);
		y = (int)(120 * dpirate);
		VControlConfig.mStartPointer = new Point(x, y);
		
		x = (int)(130 * dpirate);
		y = (int)(50 * dpirate);
		int muteradius = (int)(20 * dpirate);
		
		VControlConfig.mMutePointer = new Point(w - x, y);
		VControlConfig.mMuteBtnRadius = muteradius;
		
		
		// Keyboard and save/load share y = 50 px scaled, so they form a row along the top edge;
		// scale reuses x = 60 below the keyboard button.
		x = (int)(60 * dpirate);
		y = (int)(50 * dpirate);
		int radius = (int)(30 * dpirate);
		VControlConfig.mKeyboardPointer = new Point(w - x, y);
		VControlConfig.mKeyboardRadius = radius;
		
		x = (int)(400 * dpirate);
		int radius2 = (int)(30 * dpirate);
		VControlConfig.mSavePointer = new Point(w - x, y);
		VControlConfig.mSaveBtnRadius = radius2;
		
		x = (int)(320 * dpirate);
		VControlConfig.mLoadPointer = new Point(w - x, y);
		VControlConfig.mLoadBtnRadius = radius2;
		
		x = (int)(60 * dpirate);
		y = (int)(120 * dpirate);
		radius = (int)(30 * dpirate);
		VControlConfig.mScalePointer = new Point(w - x, y);
		VControlConfig.mScaleBtnRadius = radius;
		
		// Both directional controls keep tracking their pointer after it leaves their circle,
		// through acceptTouchOutofBound in onTouchEvent.
		mStickControl.mTouchOutofBound = true;
		mStickControl.setPosition(VControlConfig.mWayControlPointer, VControlConfig.mWayControlDrawRadius, 
				VControlConfig.mWayControlRudderRadius, VControlConfig.mWayControlTouchRadius);
		
		mDpadControl.mTouchOutofBound = true;
		// The dpad centre is derived from the stick centre, for example (120, 360) becomes (144,
		// 324), and is drawn 1.5 times the stick's radius.
		Point p = new Point((int)(VControlConfig.mWayControlPointer.x * 1.2), 
				(int)(VControlConfig.mWayControlPointer.y * 0.9));
		mDpadControl.setPosition(p, (int)(VControlConfig.mWayControlDrawRadius * 1.5), 
				VControlConfig.mWayControlTouchRadius);
		
		mButtonAControl.setTouchCircle(VControlConfig.mBtnAPointer, VControlConfig.mRoundButtonRadius);
		mButtonAControl.mExpandBtnTouchBound = mExpandButtonTouchBound;
		mButtonBControl.setTouchCircle(VControlConfig.mBtnBPointer, VControlConfig.mRoundButtonRadius);
		mButtonBControl.mExpandBtnTouchBound = mExpandButtonTouchBound;
		mButtonXControl.setTouchCircle(VControlConfig.mBtnXPointer, VControlConfig.mRoundButtonRadius);
		mButtonXControl.mExpandBtnTouchBound = mExpandButtonTouchBound;
		mButtonYControl.setTouchCircle(VControlConfig.mBtnYPointer, VControlConfig.mRoundButtonRadius);
		mButtonYControl.mExpandBtnTouchBound = mExpandButtonTouchBound;
		mButtonPControl.setTouchCircle(VControlConfig.mBtnCPointer, VControlConfig.mRoundButtonRadius);
		mButtonPControl.mExpandBtnTouchBound = mExpandButtonTouchBound;
		// L and R use the round radius minus a fixed 10 px that is not density-scaled, so a small
		// round radius can make them tiny or negative.
		mButtonLeftControl.setTouchCircle(VControlConfig.mBtnLeftPointer, VControlConfig.mRoundButtonRadius - 10);
		mButtonLeftControl.setVisibility(true);
		mButtonRightControl.setTouchCircle(VControlConfig.mBtnRightPointer, VControlConfig.mRoundButtonRadius - 10);
		mButtonRightControl.setVisibility(true);
		
		mButtonSelectControl.setTouchCircle(VControlConfig.mCoinPointer, VControlConfig.mRoundButtonRadius);
		mButtonSelectControl.setDrawWidth(VControlConfig.mRectButtonWidth, VControlConfig.mRectButtonHeight);
		mButtonStartControl.setTouchCircle(VControlConfig.mStartPointer, VControlConfig.mRoundButtonRadius);
		mButtonStartControl.setDrawWidth(VControlConfig.mRectButtonWidth, VControlConfig.mRectButtonHeight);
		
		mMuteControl.setTouchCircle(VControlConfig.mMutePointer, VControlConfig.mMuteBtnRadius);
		mSaveControl.setTouchCircle(VControlConfig.mSavePointer, VControlConfig.mSaveBtnRadius);
		mLoadControl.setTouchCircle(VControlConfig.mLoadPointer, VControlConfig.mLoadBtnRadius);
		mScaleControl.setTouchCircle(VControlConfig.mScalePointer, VControlConfig.mScaleBtnRadius);
		mkeyboardControl.setTouchCircle(VControlConfig.mKeyboardPointer, VControlConfig.mKeyboardRadius);
		
		// Insertion order below sets touch priority: game buttons first, then the top-row buttons,
		// then mute, which is always added, then either the stick or the dpad.
		mControls.clear();
		
		if (VControlConfig.mUseBtnA) {
			mControls.add(mButtonAControl);
		}
		if (VControlConfig.mUseBtnB) {
			mControls.add(mButtonBControl);
		}
		if (VControlConfig.mUseBtnP) {
			mControls.add(mButtonPControl);
		}
		if (VControlConfig.mUseBtnX) {
			mControls.add(mButtonXControl);
		}
		if (VControlConfig.mUseBtnY) {
			mControls.add(mButtonYControl);
		}
		if (VControlConfig.mUseBtnL) {
			mControls.add(mButtonLeftControl);
		}
		if (VControlConfig.mUseBtnR) {
			mControls.add(mButtonRightControl);
		}
    	if (VControlConfig.mUseSelect) {
    		mControls.add(mButtonSelectControl);
    	}
    	
    	if (VControlConfig.mUseStart) {
    		mControls.add(mButtonStartControl);
    	}
    	
    	if (VControlConfig.mUseBtnSave) {
        	mControls.add(mSaveControl);
    	}
    	if (VControlConfig.mUseBtnLoad) {
        	mControls.add(mLoadControl);
    	}
    	if (VControlConfig.mUseScale) {
    		mControls.add(mScaleControl);
    	}
    	if (VControlConfig.mUseKeyboard) {
    		mControls.add(mkeyboardControl);
    	}

		mControls.add(mMuteControl);

    	// Any dpad option other than the joystick string selects the dpad.
    	if (option.equals(GameEngineConfig.DPAD_OPTION_JOYSTICK)) {
    		mControls.add(mStickControl);
    	} else {
    		mControls.add(mDpadControl);
    	}
    	
    	// Launched from the game entry, non-MAME ROMs lose the keyboard and select buttons; they
    	// stay in mControls and are disabled, which hides them because drawGL skips disabled
    	// controls.
    	if (sPref.getBoolean("runFromGameEntry", false)) {
    		int romType = GameEngineConfig.mRomType;
    		
    		if (romType != GameEngineConfig.GAMETYPE_MAME) {
    			mkeyboardControl.setEnable(false);
    			
    	    	mButtonSelectControl.setEnable(false);
    		}
    	}
		
		mInited = true;
	}

    public void stopDraw() {
        mDrawThreadEnable = false;
    }

    public void startDraw() {
        mDrawThreadEnable = true;
    }

	/**
	 * The global GL colour is changed only when alpha differs from 1 and is restored afterwards,
	 * so later drawing is not left translucent.
	 */
	public void drawGL(GL10 gl) {
		if (!mInited || !mDrawThreadEnable) {
			return;
		}
		
		if (mAlpha != 1) {
			gl.glColor4f(1.0f, 1.0f, 1.0f, mAlpha);
		}
		
		for (int i = 0; i < mControls.size(); i++) {
			if (mControls.get(i).isVisible() && mControls.get(i).isEnable()) {
				mControls.get(i).drawGL(gl);
			}
		}
		
		if (mAlpha != 1) {
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	/**
	 * Handles every pointer in the event, not just the one that changed. Pass one looks for the
	 * control already owning this pointer id: it forwards the event if the touch still hits the
	 * control or the control accepts out-of-bound touches, and otherwise releases the control.
	 * Pass two runs whenever nothing was forwarded, so a finger sliding off one button onto
	 * another is handed to the new one.
	 */
	public boolean onTouchEvent(MotionEvent e) {
        for (int j = 0; j < e.getPointerCount(); j++) {
			int pointerId = e.getPointerId(j);
			// getAction is read unmasked for every pointer, so each control receives the same
			// action value.
			int action = e.getAction();
			int x = (int)e.getX(j);
			int y = (int)e.getY(j);
			
			// Touches at x of 0 or less are ignored entirely.
			if (x > 0) {
				boolean find = false;
				for (int i = 0; i < mControls.size(); i++) {
    				VControl c = mControls.get(i);
    				boolean hit = c.hit(x, y);
					if (c.mPointerId == pointerId) {
						if (hit || c.acceptTouchOutofBound()) {
							find = true;
							c.onTouchEvent(action, x, y, pointerId, e);
							break;
						} else if (!hit && !c.acceptTouchOutofBound()) {
							c.release();
							break;
						}
					}
				}
				
				if (!find) {
					// The first enabled control containing the point claims the pointer; disabled
					// controls can still keep a pointer claimed earlier in pass one.
					for (int i = 0; i < mControls.size(); i++) {
	    				VControl c = mControls.get(i);
	    				boolean hit = c.hit(x, y);
						if (hit && c.isEnable()) {
							c.mPointerId = pointerId;
							c.onTouchEvent(action, x, y, pointerId, e);
							break;
						}
					}
				}
			}
		}
		
		// Always reports the event as consumed.
		return true;
	}

	/**
	 * Callbacks fired from handleKeyStates; onKeyTriggered receives the OR of all held game keys.
	 */
	public interface KeyListener {
		public void onScaleTriggered();
		public void onMuteTriggered();
		public void onKeyTriggered(int key);
		public void onSaveTriggered();
		public void onLoadTriggered();
	}

	public void setKeyListener(KeyListener l) {
		listener = l;
	}

	/**
	 * Polls every active control. Touched controls whose engine key is scale, mute, save, load or
	 * keyboard trigger their action immediately on each poll that sees them touched. All other
	 * engine keys are ORed into one mask, so two held buttons yield the union of their bits. The
	 * mask goes to the listener only when it differs from the last one sent, so releasing
	 * everything sends 0 once.
	 */
	public void handleKeyStates() {
		int mask = 0;
		for(int i = 0; i < mControls.size(); i++ ){
		    	VControl control = mControls.get(i);
		    	if(control.isTouched()){
				int key = control.getKeyState();
				key = VControlConfig.getEngineKey(key);
		    		switch (key) {
		    		case VControlConfig.ENGINEKEY_SCALE:
					if (listener != null) {
			    			listener.onScaleTriggered();
			    		}
		    			break;
		    		case VControlConfig.ENGINEKEY_MUTE:
					if (listener != null) {
			    			listener.onMuteTriggered();
			    		}
		    			break;
		    		case VControlConfig.ENGINEKEY_SAVE:
					if (listener != null) {
			    			listener.onSaveTriggered();
			    		}
		    			break;
		    		case VControlConfig.ENGINEKEY_LOAD:
					if (listener != null) {
			    			listener.onLoadTriggered();
			    		}
		    			break;
		    		case VControlConfig.ENGINEKEY_KEYBOARD:
		    			// The keyboard key changes the visibility mode instead of reaching the
		    			// listener.
		    			changeKeyDisplay();
		    			break;
		    		default:
		    			mask |= key;
		    		}
		    	}
		}
		// mLastKey is updated only when a listener is set, so a listener attached later still
		// receives the current mask on its next poll.
		if (listener != null && mLastKey != mask) {
			mLastKey = mask;
			listener.onKeyTriggered(mask);
		}
	}
	
	/**
	 * Cycles the display mode 0 → 1 → 2 → 0 on each call, starting from 1 on the first call, by
	 * enabling or disabling controls.
	 */
	public void changeKeyDisplay() {
        //00:没有事件 , 0x00000001 - 隐藏顶部, 0x00000002 - 隐藏全部
        mkeyType = ++mkeyType % 3;
        
        // Re-enables every active control except the keyboard toggle, including select and
        // keyboard buttons that initControls disabled.
        if (mkeyType == KEYTYPE_DISPLAYALL) {
        	for (int i = 0; i < mControls.size(); i++) {
        		VControl c = mControls.get(i);
        		if (c != mkeyboardControl) {
        			c.setEnable(true);
        		}
        	}
        } else if (mkeyType == KEYTYPE_HIDE_TOP) {
        	// Disables these controls whether or not they are in mControls; face buttons and the
        	// stick or dpad stay usable.
        	mButtonSelectControl.setEnable(false);
        	mButtonStartControl.setEnable(false);
        	mSaveControl.setEnable(false);
        	mLoadControl.setEnable(false);
        	mScaleControl.setEnable(false);
        	mMuteControl.setEnable(false);
    		mButtonLeftControl.setEnable(false);
    		mButtonRightControl.setEnable(false);
        } else if (mkeyType == KEYTYPE_HIDE_ALL) {
        	// The keyboard toggle is never disabled here, so the user can always cycle back to
        	// showing all controls.
        	for (int i = 0; i < mControls.size(); i++) {
        		VControl c = mControls.get(i);
        		if (c != mkeyboardControl) {
        			c.setEnable(false);
        		}
        	}
        }
    }
	
    /**
     * Only one of the two is active, chosen by the dpad option in initControls; both are laid out
     * every time.
     */
    public VStickControl mStickControl;
    public VDpadControl mDpadControl;



}
