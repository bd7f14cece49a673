/*
 * Holds process-wide emulator settings as mutable statics, plus fixed names, sizes and locations
 * for downloadable core archives, all placed under a hidden folder on external storage. Path
 * helpers resolve the external storage root each time they are called and fall back to "/sdcard"
 * when that lookup throws. Icon images under that folder's inputs subdirectory are decoded on
 * demand and cached by name through reference-based maps, so repeat lookups skip decoding until
 * the collector clears them. updateThreadPriority reads the shared PERFORMANCE_OPTION, so that
 * option must be set before it is called.
 */
package info.selnorex.happybay.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GameEngineConfig {
	
	/**
	 * Game type codes; updateThreadPriority gives MAME, SNES and MD a higher priority than the
	 * other types.
	 */
	public final static int GAMETYPE_APK = 0;
	
	public final static int GAMETYPE_MAME = 1;
	
	public final static int GAMETYPE_NES = 2;
	
	public final static int GAMETYPE_SNES = 3;
	
	public final static int GAMETYPE_FLASH = 4;

	public final static int GAMETYPE_MD = 5;
	
	
	public static int CPU_FREQ = 0;
	
	public static String PERFORMANCE_OPTION_DEFAULT = "performance1";
	public static String PERFORMANCE_OPTION_HIGHTHREADPRIORITY = "performance2";
	public static String PERFORMANCE_OPTION_USEOLDCORE = "performance3";
	
	/**
	 * Compared with equals in updateThreadPriority, where only the high-thread-priority value
	 * changes behaviour; any other string acts like the default.
	 */
	public static String PERFORMANCE_OPTION = PERFORMANCE_OPTION_DEFAULT;
	
	public static String DPAD_OPTION_JOYSTICK = "dpad1";
	public static String DPAD_OPTION_DPAD_EIGHTWAYS = "dpad2";
	public static String DPAD_OPTION_DPAD_FOURWAYS = "dpad3";
	
	public static String DPAD_OPTION = DPAD_OPTION_JOYSTICK;

	/**
	 * 
	 * Screen information
	 * 
	 */
	public static int SCREEN_WIDTH = 0;
	
	public static int SCREEN_HEIGHT = 0;
	
	public static int mSurfaceWidth = 0;
	
	public static int mSurfaceHeight = 0;
	
	public static int mSurfaceLeft = 0;
	
	public static int mSurfaceTop = 0;

	public static Matrix mMatrix = new Matrix();
	
	public static String mRomName = null;
	
	public static int mRomType;
	
	public static String mApkId = null;
	
	public static final String ENGINELIBMD5_MAME = "4e6b1c18021c7ce53e1e846c17c7440e";
	
	public static final String ENGINELIBMD5_NES = "91fba062b25c62735155e4e02c51c7ba";
	
	public static final String ENGINELIBMD5_SNES = "c0df089fa80bf1a456f6fed38b8a1243";
	
	public static final String ENGINELIBMD5_MD = "e4b5f832c7b058bfb54ea58eac5ef4eb";
	
	public static final String ENGINELIBREMOTEPATH_MAME = "core1.zip";
	
	public static final String ENGINELIBREMOTEPATH_NES = "core2.zip";
	
	public static final String ENGINELIBREMOTEPATH_SNES = "core3.zip";
	
	public static final String ENGINELIBREMOTEPATH_MD = "core5.zip";
	
	public static final int ENGINELIBSIZE_MAME = 3627822;
	
	public static final int ENGINELIBSIZE_NES = 254077;
	
	public static final int ENGINELIBSIZE_SNES = 999249;
	
	public static final int ENGINELIBSIZE_MD = 117914;
	
	public static final int ENGINELIBVER_NES = 1;

	public static final int ENGINELIBVER_MAME = 1;
	
	public static final int ENGINELIBVER_SNES = 1;
	
	public static final int ENGINELIBVER_MD = 1;
	
	/**
	 * Evaluated once when the class is initialized, so a storage root that changes later is not
	 * picked up here, unlike the getter methods below.
	 */
	public static final String ENGINELIBLOCALPATH = getStoragePath() + "/.zzcs";

	/**
	 * Local archive file names match the remote path constants above, one per core type.
	 */
	public static final String ENGINELIBLOCALPATH_MAME = ENGINELIBLOCALPATH + "/core1.zip";
	
	public static final String ENGINELIBLOCALPATH_NES = ENGINELIBLOCALPATH + "/core2.zip";
	
	public static final String ENGINELIBLOCALPATH_SNES = ENGINELIBLOCALPATH + "/core3.zip";
	
	public static final String ENGINELIBLOCALPATH_MD = ENGINELIBLOCALPATH + "/core5.zip";
	
	public static final String PREFS_NAME = "appcenter_prefs";
	
	public static boolean mEraseFrame = true;
	
	public static float mDpi = 240;
	
	public static boolean mHasSound = true;
	
	public static int mControllerType = 0;
	
	public static String PKGNAME_INCENTER = "romdynamictest";
	
    /*
     * stores bitmap cache
     */
    private static HashMap<String, SoftReference<Drawable>> engineImageCache = new HashMap<String, SoftReference<Drawable>>();

    /**
     * Bitmaps are held weakly and drawables softly, so cached bitmaps are dropped as soon as
     * nothing else holds them, while drawables usually survive until memory runs low.
     */
    private static HashMap<String, WeakReference<Bitmap>> engineBitmapCache = new HashMap<String, WeakReference<Bitmap>>();
	
    /*
     * utilities for cache bmp and drawable of icons resources
     */
    public static Drawable loadDrawable(Context context, String filename) {
        String FILE_SEPARATOR = "/";
        String icon_file_extin = ".png";
        Drawable drawable = null;

        // An entry whose referent has been collected falls through to a fresh decode, and the put
        // below replaces the stale entry.
        if (engineImageCache.containsKey(filename)) {
            SoftReference<Drawable> drawable_soft = engineImageCache
                    .get(filename);
            drawable = drawable_soft.get();
            if (drawable != null) {
                return drawable;
            }
        }

        // For filename "a" this yields <storage root>/.zzcs/inputs/a.png; the extension is always
        // appended, so callers pass bare names.
        String icon_file_path = getInputResDir(context) + FILE_SEPARATOR
                + filename + icon_file_extin;
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // the drawable is built and cached regardless.
        Bitmap bmp = BitmapFactory.decodeFile(icon_file_path);
        drawable = new BitmapDrawable(bmp);
        engineImageCache.put(filename, new SoftReference<Drawable>(drawable));
        return drawable;
    }
    
    public static Bitmap loadBitmap(Context context, String filename) {
        String FILE_SEPARATOR = "/";
        String icon_file_extin = ".png";
        Bitmap bitmap = null;

        if (engineBitmapCache.containsKey(filename)) {
            WeakReference<Bitmap> map = engineBitmapCache
                    .get(filename);
            bitmap = map.get();
            if (bitmap != null) {
                return bitmap;
            }
        }

        String icon_file_path = getInputResDir(context) + FILE_SEPARATOR + filename
                + icon_file_extin;
        // A null result is wrapped in a WeakReference whose get() returns null, so the next call
        // for the same name attempts the decode again.
        bitmap = BitmapFactory.decodeFile(icon_file_path);
        engineBitmapCache.put(filename, new WeakReference<Bitmap>(bitmap));
        return bitmap;
    }
    
    /**
     * Builds the same base folder as ENGINELIBLOCALPATH, but resolves the storage root at call
     * time.
     */
    public static String getInputResDir(Context context){
    	return getStoragePath() + "/.zzcs/inputs";
    }
    
    public static String getStoragePath() {
        String res_dir="";
        try {
            // getCanonicalPath resolves symbolic links, so callers get the real mount path; it can
            // throw IOException, which selects the fixed fallback.
            res_dir = Environment.getExternalStorageDirectory().getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
            res_dir = "/sdcard";
        }

        return res_dir;
    }
    
    public static String getRootPath() {
        String res_dir="";
        try {
            res_dir = Environment.getExternalStorageDirectory().getCanonicalPath()+"/.zzcs/";
        } catch (IOException e) {
            e.printStackTrace();
            res_dir = "/sdcard/.zzcs/";
        }

        return res_dir;
    }
    
    public static String getMameRomDir() {
        String res_dir="";
        try {
            res_dir = Environment.getExternalStorageDirectory().getCanonicalPath()+"/.zzcs/roms/mame/";
        } catch (IOException e) {
            e.printStackTrace();
            res_dir = "/sdcard/.zzcs/roms/mame/";
        }

        return res_dir;
    }
    
    public static String getDefaultZZCSDir() {
        String res_dir="";
        try {
            // PKGNAME_INCENTER is read on every call, so reassigning that static changes where
            // later calls point; the apkid overload below gives <storage
            // root>/.zzcs/roms/<apkid>/.
            res_dir = Environment.getExternalStorageDirectory().getCanonicalPath()+"/.zzcs/roms/" + PKGNAME_INCENTER + "/";
        } catch (IOException e) {
            e.printStackTrace();
            res_dir = "/sdcard/.zzcs/roms/" + PKGNAME_INCENTER + "/";
        }

        return res_dir;
    }
    
    public static String getDefaultZZCSDir(String apkid) {
        String res_dir="";
        try {
            res_dir = Environment.getExternalStorageDirectory().getCanonicalPath()+"/.zzcs/roms/" + apkid + "/";
        } catch (IOException e) {
            e.printStackTrace();
            res_dir = "/sdcard/.zzcs/roms/" + apkid + "/";
        }

        return res_dir;
    }
    
    // Returns true only if the directory was newly created here
    public static boolean ensureROMsDir(String roms_dir) {
        // False is also returned when the path already exists, as a directory or as a file, so
        // false alone does not mean the directory is unusable.
        File res_dir = new File(roms_dir);
        boolean bAvailable = false;
        if (!res_dir.exists()) {
            if (res_dir.mkdirs()) {
                bAvailable = true;
            } else {
                bAvailable = false;
            }
        }

        return bAvailable;
    }
    
    /**
     * Process.setThreadPriority(int) changes the calling thread, so this has to run on the thread
     * whose priority should change; for example with performance2 and GAMETYPE_NES it still uses
     * the display priority.
     */
    public static void updateThreadPriority(int gametype) {
    	if (GameEngineConfig.PERFORMANCE_OPTION.equals(GameEngineConfig.PERFORMANCE_OPTION_HIGHTHREADPRIORITY)) {
    		if (gametype == GameEngineConfig.GAMETYPE_MAME || gametype == GameEngineConfig.GAMETYPE_SNES || gametype == GameEngineConfig.GAMETYPE_MD)
    			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
    		else
    			Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
		} else {
			Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
		}
    }
    
}
