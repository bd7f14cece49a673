/*
 * Translates on-screen virtual button indices (VKEY_*) into the button bit masks of the emulated
 * system chosen in GameEngineConfig. There is one static table for each system, and each is filled
 * once in its static initializer. updateKeyMap picks a table by GameEngineConfig.mRomType and
 * copies it into the shared ENGINE_KEYMAP, and the matching setter then rewrites some slots
 * according to GameEngineConfig.mControllerType. getEngineKey reads ENGINE_KEYMAP by virtual key
 * index, so updateKeyMap must run after the ROM and controller types are set, and again whenever
 * they change.
 */
package info.selnorex.input;

import android.graphics.Point;

import info.selnorex.happybay.engine.GameEngineConfig;

public class VControlConfig {
    /**
     * These non-pad action codes fill the same slots (VKEY_SCALE to VKEY_KEYBOARD) in every system
     * table, so they come out the same whichever system is active.
     */
    public static final int ENGINEKEY_EMPTY = 0x00;
    public static final int ENGINEKEY_LOAD = 0x3fd;
    public static final int ENGINEKEY_SAVE = 0x3fc;
    public static final int ENGINEKEY_MUTE = 0x3fb;
    public static final int ENGINEKEY_SCALE = 0x3fa;
    public static final int ENGINEKEY_KEYBOARD = 0x3fe;

    public static final int OPTIONKEY_BASE = 1000;

	/**
	 * Active mapping read by getEngineKey. Its 23 slots equal VKEY_NUM, so each copy loop below
	 * overwrites it completely. Until updateKeyMap meets a known ROM type, every slot stays 0.
	 */
	public static final int[] ENGINE_KEYMAP = new int[23];
	
	/**
	 * Indices 0 to 22 are positions in every keymap array; VKEY_P takes index 15, declared further
	 * down, so the run has no gaps.
	 */
	public static final int VKEY_EMPTY = 0;
	public static final int VKEY_LEFT = 1;
	public static final int VKEY_RIGHT = 2;
	public static final int VKEY_UP = 3;
	public static final int VKEY_DOWN = 4;
	/**
	 * Diagonals are their own virtual keys; each system table maps them to a mask that combines
	 * the two matching directions.
	 */
	public static final int VKEY_UP_LEFT = 5;
	public static final int VKEY_UP_RIGHT = 6;
	public static final int VKEY_DOWN_LEFT = 7;
	public static final int VKEY_DOWN_RIGHT = 8;
	public static final int VKEY_TL = 9;
	public static final int VKEY_TR = 10;
	public static final int VKEY_A = 11;
	public static final int VKEY_B = 12;
	public static final int VKEY_X = 13;
	public static final int VKEY_Y = 14;
	public static final int VKEY_SELECT = 16;
	public static final int VKEY_START = 17;
	public static final int VKEY_SCALE = 18;
	public static final int VKEY_MUTE = 19;
	public static final int VKEY_SAVE = 20;
	public static final int VKEY_LOAD = 21;

    public static final int VKEY_KEYBOARD = 22;
    /**
     * Length of every keymap table; a new virtual key needs an index below this count, or this
     * count and ENGINE_KEYMAP's size must be raised together.
     */
    public static final int VKEY_NUM = 23;
    public static final int VKEY_P = 15;

    public static Point mBtnAPointer;
    public static Point mBtnBPointer;
    public static Point mBtnCPointer;
    public static Point mBtnLeftPointer;
    public static Point mBtnRightPointer;
    public static Point mBtnXPointer;
    public static Point mBtnYPointer;
    public static Point mCoinPointer;
    public static final int mInputType = 0;
    public static Point mKeyboardPointer;
    public static int mKeyboardRadius;
    public static int mLoadBtnRadius;
    public static Point mLoadPointer;
    public static int mMuteBtnRadius;
    public static Point mMutePointer;
    public static int mRectButtonHeight;
    public static int mRectButtonWidth;
    public static int mRoundButtonRadius;
    public static int mSaveBtnRadius;
    public static Point mSavePointer;
    public static int mScaleBtnRadius;
    public static Point mScalePointer;
    public static Point mStartPointer;
    public static boolean mUseBtnA;
    public static boolean mUseBtnB;
    public static boolean mUseBtnL;
    public static boolean mUseBtnLoad;
    public static boolean mUseBtnP;
    public static boolean mUseBtnR;
    public static boolean mUseBtnSave;
    public static boolean mUseBtnX;
    public static boolean mUseBtnY;
    public static boolean mUseKeyboard;
    public static boolean mUseScale;
    public static boolean mUseSelect;
    public static boolean mUseStart;
    public static int mWayControlDrawRadius;
    public static Point mWayControlPointer;
    public static int mWayControlRudderRadius;
    public static int mWayControlTouchRadius;

    // snes
    public static final int SNES_LEFT = 0x0200;
	/**
	 * Diagonals are bitwise ORs of two directions, e.g. SNES_UP_LEFT 0x0A00 = SNES_UP 0x0800 |
	 * SNES_LEFT 0x0200.
	 */
	public static final int SNES_RIGHT = 0x0100;
	public static final int SNES_UP = 0x0800;
	public static final int SNES_DOWN = 0x0400;	
	public static final int SNES_DOWN_LEFT = 0x0600;
	public static final int SNES_DOWN_RIGHT = 0x0500;
	public static final int SNES_UP_LEFT = 0x0A00;
	public static final int SNES_UP_RIGHT = 0x0900;
	public static final int SNES_TL = 0x0020;
	public static final int SNES_TR = 0x0010;
	public static final int SNES_B = 0x8000;
	public static final int SNES_A = 0x0080;
	public static final int SNES_Y = 0x4000;
	public static final int SNES_X = 0x0040;
	public static final int SNES_START = 0x1000;
	public static final int SNES_SELECT = 0x2000;

    // MAME
    public static final int MAME_UP = 0x0001;
    /**
     * MAME_C 0x6000 is MAME_A 0x4000 | MAME_B 0x2000, so one press sends both buttons; diagonals
     * combine the same way, e.g. MAME_DOWN_RIGHT 0x0050 = 0x0010 | 0x0040.
     */
    public static final int MAME_DOWN = 0x0010;
    public static final int MAME_LEFT = 0x0004;
    public static final int MAME_RIGHT = 0x0040;
    public static final int MAME_UP_LEFT = 0x0005;
    public static final int MAME_UP_RIGHT = 0x0041;
    public static final int MAME_DOWN_LEFT = 0x0014;
    public static final int MAME_DOWN_RIGHT = 0x0050;
    public static final int MAME_A = 0x4000;
    public static final int MAME_B = 0x2000;
    public static final int MAME_C = 0x6000;
    public static final int MAME_X = 0x0800;
    public static final int MAME_Y = 0x1000;
    public static final int MAME_EXTRA_A = 0x8000;
    public static final int MAME_START = 0x0100;
    public static final int MAME_SELECT = 0x0200;

    //MD
    public static final int MD_UP = 0x01;
    /**
     * Diagonals are ORs of the direction bits, e.g. MD_DOWN_RIGHT 0x0A = MD_DOWN 0x02 | MD_RIGHT
     * 0x08.
     */
    public static final int MD_DOWN = 0x02;
    public static final int MD_LEFT = 0x04;
    public static final int MD_RIGHT = 0x08;
    public static final int MD_UP_LEFT = 0x05;
    public static final int MD_UP_RIGHT = 0x09;
    public static final int MD_DOWN_LEFT = 0x06;
    public static final int MD_DOWN_RIGHT = 0x0A;
    public static final int MD_A = 0x40;
    public static final int MD_B = 0x10;
    public static final int MD_C = 0x20;
    public static final int MD_X = 0x400;
    public static final int MD_Y = 0x200;
    public static final int MD_Z = 0x100;
    public static final int MD_START = 0x80;
    public static final int MD_MODE = 0x800;

    //NES
    public static final int NES_A = 0x01;
    /**
     * NES_C 0x03 is NES_A | NES_B. The two turbo masks lie above the eight pad bits, and only
     * setNesKeymap's controller overrides use them.
     */
    public static final int NES_B = 0x02;
    public static final int NES_C = 0x03;
    public static final int NES_A_TURBO = 0x100;
    public static final int NES_B_TURBO = 0x200;
    public static final int NES_START = 0x08;
    public static final int NES_SELECT = 0x04;

    public static final int NES_UP = 0x10;
    public static final int NES_DOWN = 0x20;
    public static final int NES_LEFT = 0x40;
    public static final int NES_RIGHT = 0x80;
    public static final int NES_UP_LEFT = 0x50;
    public static final int NES_UP_RIGHT = 0x90;
    public static final int NES_DOWN_LEFT = 0x60;
    public static final int NES_DOWN_RIGHT = 0xa0;

	/**
	 * Base SNES layout; VKEY_P shares SNES_Y with VKEY_Y unless setSNesKeymap overrides it for the
	 * current controller type.
	 */
	public static final int[] SNES_KEYMAP = new int[VKEY_NUM];static {
		 SNES_KEYMAP[VKEY_EMPTY] = 0;
		
		 SNES_KEYMAP[VKEY_LEFT ] = SNES_LEFT ;
		 SNES_KEYMAP[VKEY_RIGHT] = SNES_RIGHT;
		 SNES_KEYMAP[VKEY_UP] = SNES_UP;
		 SNES_KEYMAP[VKEY_DOWN] = SNES_DOWN;

		 SNES_KEYMAP[VKEY_UP_LEFT] = SNES_UP_LEFT;
		 SNES_KEYMAP[VKEY_UP_RIGHT] = SNES_UP_RIGHT;
		 SNES_KEYMAP[VKEY_DOWN_LEFT] = SNES_DOWN_LEFT;
		 SNES_KEYMAP[VKEY_DOWN_RIGHT] = SNES_DOWN_RIGHT;

		 SNES_KEYMAP[VKEY_TL] = SNES_TL;
		 SNES_KEYMAP[VKEY_TR] = SNES_TR;
		 SNES_KEYMAP[VKEY_A] = SNES_A;
		 SNES_KEYMAP[VKEY_B] = SNES_B;
		 SNES_KEYMAP[VKEY_X] = SNES_X;
		 SNES_KEYMAP[VKEY_Y] = SNES_Y;
		 SNES_KEYMAP[VKEY_P] = SNES_Y;
		 SNES_KEYMAP[VKEY_START] = SNES_START;
		 SNES_KEYMAP[VKEY_SELECT] = SNES_SELECT;
		
		 SNES_KEYMAP[VKEY_SCALE] = ENGINEKEY_SCALE;
		 SNES_KEYMAP[VKEY_MUTE] = ENGINEKEY_MUTE;
		 SNES_KEYMAP[VKEY_SAVE] = ENGINEKEY_SAVE;
		 SNES_KEYMAP[VKEY_LOAD] = ENGINEKEY_LOAD;
		 SNES_KEYMAP[VKEY_KEYBOARD] = ENGINEKEY_KEYBOARD;
	}

    /**
     * The NES table never sets VKEY_TL, VKEY_TR, VKEY_X or VKEY_Y, so they stay 0 and send
     * nothing, just like VKEY_EMPTY. VKEY_P sends A and B together through NES_C.
     */
    public static final int[] NES_KEYMAP = new int[VKEY_NUM];static {
        NES_KEYMAP[VKEY_EMPTY] = 0;

        NES_KEYMAP[VKEY_LEFT ] = NES_LEFT ;
        NES_KEYMAP[VKEY_RIGHT] = NES_RIGHT;
        NES_KEYMAP[VKEY_UP] = NES_UP;
        NES_KEYMAP[VKEY_DOWN] = NES_DOWN;

        NES_KEYMAP[VKEY_UP_LEFT] = NES_UP_LEFT;
        NES_KEYMAP[VKEY_UP_RIGHT] = NES_UP_RIGHT;
        NES_KEYMAP[VKEY_DOWN_LEFT] = NES_DOWN_LEFT;
        NES_KEYMAP[VKEY_DOWN_RIGHT] = NES_DOWN_RIGHT;

        NES_KEYMAP[VKEY_A] = NES_A;
        NES_KEYMAP[VKEY_B] = NES_B;
        NES_KEYMAP[VKEY_P] = NES_C;
        NES_KEYMAP[VKEY_START] = NES_START;
        NES_KEYMAP[VKEY_SELECT] = NES_SELECT;

        NES_KEYMAP[VKEY_SCALE] = ENGINEKEY_SCALE;
        NES_KEYMAP[VKEY_MUTE] = ENGINEKEY_MUTE;
        NES_KEYMAP[VKEY_SAVE] = ENGINEKEY_SAVE;
        NES_KEYMAP[VKEY_LOAD] = ENGINEKEY_LOAD;
        NES_KEYMAP[VKEY_KEYBOARD] = ENGINEKEY_KEYBOARD;
    }

    /**
     * VKEY_TL and VKEY_TR stay 0 here, so they send nothing; VKEY_P gives MAME_C, which is MAME_A
     * and MAME_B at once.
     */
    public static final int[] MAME_KEYMAP = new int[VKEY_NUM];static {
        MAME_KEYMAP[VKEY_EMPTY] = 0;

        MAME_KEYMAP[VKEY_LEFT ] = MAME_LEFT ;
        MAME_KEYMAP[VKEY_RIGHT] = MAME_RIGHT;
        MAME_KEYMAP[VKEY_UP] = MAME_UP;
        MAME_KEYMAP[VKEY_DOWN] = MAME_DOWN;

        MAME_KEYMAP[VKEY_UP_LEFT] = MAME_UP_LEFT;
        MAME_KEYMAP[VKEY_UP_RIGHT] = MAME_UP_RIGHT;
        MAME_KEYMAP[VKEY_DOWN_LEFT] = MAME_DOWN_LEFT;
        MAME_KEYMAP[VKEY_DOWN_RIGHT] = MAME_DOWN_RIGHT;

        MAME_KEYMAP[VKEY_A] = MAME_A;
        MAME_KEYMAP[VKEY_B] = MAME_B;
        MAME_KEYMAP[VKEY_X] = MAME_X;
        MAME_KEYMAP[VKEY_Y] = MAME_Y;
        MAME_KEYMAP[VKEY_P] = MAME_C;
        MAME_KEYMAP[VKEY_START] = MAME_START;
        MAME_KEYMAP[VKEY_SELECT] = MAME_SELECT;

        MAME_KEYMAP[VKEY_SCALE] = ENGINEKEY_SCALE;
        MAME_KEYMAP[VKEY_MUTE] = ENGINEKEY_MUTE;
        MAME_KEYMAP[VKEY_SAVE] = ENGINEKEY_SAVE;
        MAME_KEYMAP[VKEY_LOAD] = ENGINEKEY_LOAD;
        MAME_KEYMAP[VKEY_KEYBOARD] = ENGINEKEY_KEYBOARD;
    }

    /**
     * The face buttons are rotated: virtual A gives MD_C, X gives MD_A, Y gives MD_X, and the
     * shoulders give MD_Y and MD_Z. VKEY_P repeats MD_A, so it acts like virtual X, and Select
     * sends MD_MODE.
     */
    public static final int[] MD_KEYMAP = new int[VKEY_NUM];static {
        MD_KEYMAP[VKEY_EMPTY] = 0;

        MD_KEYMAP[VKEY_LEFT ] = MD_LEFT ;
        MD_KEYMAP[VKEY_RIGHT] = MD_RIGHT;
        MD_KEYMAP[VKEY_UP] = MD_UP;
        MD_KEYMAP[VKEY_DOWN] = MD_DOWN;

        MD_KEYMAP[VKEY_UP_LEFT] = MD_UP_LEFT;
        MD_KEYMAP[VKEY_UP_RIGHT] = MD_UP_RIGHT;
        MD_KEYMAP[VKEY_DOWN_LEFT] = MD_DOWN_LEFT;
        MD_KEYMAP[VKEY_DOWN_RIGHT] = MD_DOWN_RIGHT;

        MD_KEYMAP[VKEY_TL] = MD_Y;
        MD_KEYMAP[VKEY_TR] = MD_Z;
        MD_KEYMAP[VKEY_A] = MD_C;
        MD_KEYMAP[VKEY_B] = MD_B;
        MD_KEYMAP[VKEY_X] = MD_A;
        MD_KEYMAP[VKEY_Y] = MD_X;
        MD_KEYMAP[VKEY_P] = MD_A;
        MD_KEYMAP[VKEY_START] = MD_START;
        MD_KEYMAP[VKEY_SELECT] = MD_MODE;

        MD_KEYMAP[VKEY_SCALE] = ENGINEKEY_SCALE;
        MD_KEYMAP[VKEY_MUTE] = ENGINEKEY_MUTE;
        MD_KEYMAP[VKEY_SAVE] = ENGINEKEY_SAVE;
        MD_KEYMAP[VKEY_LOAD] = ENGINEKEY_LOAD;
        MD_KEYMAP[VKEY_KEYBOARD] = ENGINEKEY_KEYBOARD;
    }

    /**
     * Rebuilds ENGINE_KEYMAP from the current GameEngineConfig. For a ROM type not listed, the
     * default branch leaves the previous mapping untouched, or all zeros if none was ever set.
     */
    public static void updateKeyMap() {
        int romType = GameEngineConfig.mRomType;
        switch (romType) {
            case GameEngineConfig.GAMETYPE_MAME:
                setMameKeymap();
                break;

            case GameEngineConfig.GAMETYPE_NES:
                setNesKeymap();
                break;

            case GameEngineConfig.GAMETYPE_SNES:
                setSNesKeymap();
                break;

            case GameEngineConfig.GAMETYPE_MD:
                setMdKeymap();
                break;

            default:
                break;
        }
    }

    /**
     * key must be a VKEY index from 0 to VKEY_NUM - 1, and other values throw
     * ArrayIndexOutOfBoundsException. The result is a pad mask for the active system, an ENGINEKEY
     * code, or 0 for an unmapped key.
     */
    public static int getEngineKey(int key) {
        return ENGINE_KEYMAP[key];
    }

    /**
     * The base table is copied first so that overrides from an earlier controller type are cleared
     * before new ones apply. Type 1 makes virtual B turbo, types 3 and 4 make both A and B turbo,
     * and any other type keeps the plain masks.
     */
    public static void setNesKeymap() {
        for (int i = 0; i < VKEY_NUM; i++) {
            ENGINE_KEYMAP[i] = NES_KEYMAP[i];
        }

        int controller_type = GameEngineConfig.mControllerType;
        if (controller_type == 1) {
            ENGINE_KEYMAP[VKEY_B] = NES_B_TURBO;

        } else if (controller_type == 4 || controller_type == 3) {
            ENGINE_KEYMAP[VKEY_A] = NES_A_TURBO;
            ENGINE_KEYMAP[VKEY_B] = NES_B_TURBO;
        }

    }

    /**
     * Copies the SNES base table and then applies the override for controller types 6, 7 and 12 to
     * 16; any other type keeps the base table. Several types move virtual A and B onto SNES_B and
     * SNES_Y.
     */
    public static void setSNesKeymap() {
        for (int i = 0; i < VKEY_NUM; i++) {
            ENGINE_KEYMAP[i] = SNES_KEYMAP[i];
        }

        int controller_type = GameEngineConfig.mControllerType;
        if (controller_type == 6) {
            ENGINE_KEYMAP[VKEY_B] = SNES_A;

        } else if (controller_type == 7) {
            ENGINE_KEYMAP[VKEY_A] = SNES_B;
            ENGINE_KEYMAP[VKEY_B] = SNES_Y;

        } else if (controller_type == 12) {
            ENGINE_KEYMAP[VKEY_A] = SNES_B;
            ENGINE_KEYMAP[VKEY_B] = SNES_Y;
            // The combined mask is 0x8000 | 0x4000 = 0xC000, so one press of virtual P holds SNES
            // B and Y together.
            ENGINE_KEYMAP[VKEY_P] = SNES_B | SNES_Y;

        } else if (controller_type == 13) {
            ENGINE_KEYMAP[VKEY_A] = SNES_TL;

        } else if (controller_type == 14) {
            // Type 14 moves the left shoulder onto virtual X and leaves virtual A unchanged, while
            // types 13 and 16 put it on virtual A.
            ENGINE_KEYMAP[VKEY_X] = SNES_TL;

        } else if (controller_type == 15) {
            ENGINE_KEYMAP[VKEY_A] = SNES_B;
            ENGINE_KEYMAP[VKEY_B] = SNES_Y;
            ENGINE_KEYMAP[VKEY_P] = SNES_X;

        } else if (controller_type == 16) {
            ENGINE_KEYMAP[VKEY_A] = SNES_TL;
            ENGINE_KEYMAP[VKEY_P] = SNES_Y;
        }

    }

    /**
     * MD has no controller-type overrides, so the copy alone decides the mapping.
     */
    public static void setMdKeymap() {
        for (int i = 0; i < VKEY_NUM; i++) {
            ENGINE_KEYMAP[i] = MD_KEYMAP[i];
        }
    }

    /**
     * Types 3 and 8 swap the face buttons, so virtual X gives MAME_A, Y gives MAME_B and B gives
     * MAME_Y. Type 5 only moves VKEY_P from MAME_C to MAME_Y.
     */
    public static void setMameKeymap() {
        for (int i = 0; i < VKEY_NUM; i++) {
            ENGINE_KEYMAP[i] = MAME_KEYMAP[i];
        }

        int controller_type = GameEngineConfig.mControllerType;
        if (controller_type == 3) {
            // For type 3, virtual A sends MAME_EXTRA_A when the package id exactly equals one of
            // these eight strings, and MAME_X for any other id. Type 8 sends MAME_EXTRA_A without
            // checking the id.
            if (GameEngineConfig.mApkId.equals("info.selnorex.game.mame_kof95")
                    || GameEngineConfig.mApkId.equals("info.selnorex.game.mame_kof96")
                    || GameEngineConfig.mApkId.equals("info.selnorex.game.mame_kof97")
                    || GameEngineConfig.mApkId.equals("info.selnorex.game.mame_kof98")
                    || GameEngineConfig.mApkId.equals("info.selnorex.game.mame_samsho")
                    || GameEngineConfig.mApkId.equals("info.selnorex.game.mame_samsho2")
                    || GameEngineConfig.mApkId.equals("info.selnorex.game.mame_samsho3")
                    || GameEngineConfig.mApkId.equals("info.selnorex.game.mame_samsho4")
                    ) {
                ENGINE_KEYMAP[VKEY_A] = MAME_EXTRA_A;
            } else {
                ENGINE_KEYMAP[VKEY_A] = MAME_X;
            }

            ENGINE_KEYMAP[VKEY_X] = MAME_A;
            ENGINE_KEYMAP[VKEY_Y] = MAME_B;
            ENGINE_KEYMAP[VKEY_B] = MAME_Y;

        } else if (controller_type == 5) {
            ENGINE_KEYMAP[VKEY_P] = MAME_Y;

        } else if (controller_type == 8) {
            ENGINE_KEYMAP[VKEY_A] = MAME_EXTRA_A;
            ENGINE_KEYMAP[VKEY_X] = MAME_A;
            ENGINE_KEYMAP[VKEY_Y] = MAME_B;
            ENGINE_KEYMAP[VKEY_B] = MAME_Y;
        }

    }
}
