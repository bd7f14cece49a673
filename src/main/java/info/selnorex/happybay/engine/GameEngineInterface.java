/*
 * Acts as the app-wide front end to several native emulator engines, selected by an integer game
 * type. It loads a native library when constructed, then installs engine libraries and game
 * packages by unpacking downloaded zip files into the app's own directories. It keeps installed
 * engine versions in private preferences and reports when an engine needs updating. `loadRom`
 * chooses and starts the matching engine and keeps it as the current engine. The lifecycle, state
 * and screenshot calls are passed to that engine, and do nothing until `loadRom` has set one.
 */
package info.selnorex.happybay.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;

import info.selnorex.appcenter.Md5Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GameEngineInterface {
	
	/**
	 * Lazily created shared instance, returned by `getInstance`.
	 */
	private static GameEngineInterface mInterface = null;
	
	/**
	 * Only the first call's context is kept. Later calls return the same instance and ignore
	 * `ctx`, so `readMetric` and `loadRom` keep using that first context.
	 */
	public static GameEngineInterface getInstance(Context ctx) 
	{
		if(mInterface == null) {
			mInterface = new GameEngineInterface(ctx);
		}
		return mInterface;
	}
		
	private SharedPreferences sPref;
	private SharedPreferences.Editor prefEdit;
	
	/**
	 * 48 × 1024 = 49152 bytes. `realInstallEngine` uses it for its read chunks and for its output
	 * buffers.
	 */
	public static final int BUFFER_SIZE = 48 * 1024;
	/**
	 * The constructor is public, so callers can also build instances apart from the shared one.
	 * Each instance loads the native library and opens the preferences again.
	 */
	public GameEngineInterface(Context ctx) {
		mCtx = ctx;	
		// `System.load` needs an absolute path. The library must already be in the app files
		// directory, or construction throws `UnsatisfiedLinkError`.
		System.load(ctx.getFilesDir().getAbsolutePath() + "/" + "libzzcsengine.so");
		sPref = mCtx.getSharedPreferences(GameEngineConfig.PREFS_NAME, Activity.MODE_PRIVATE);
		// `prefEdit` is one editor kept for the whole instance, and `updateEngineVer` commits
		// through it. The stored CPU frequency goes into a global config field and falls back to 0
		// when it has never been saved.
		prefEdit = sPref.edit();
		//read cpu freq pref
		GameEngineConfig.CPU_FREQ = sPref.getInt("cpufreq", 0);
			
	}
	
	/**
	 * These fields are static, so engines built once are reused by every later `loadRom`. This
	 * holds across all instances, not only the singleton.
	 */
	private static GameEngine mCurrentEngine;
	private static NesEngine mNesEngine;
	private static MameEngine mMameEngine;
	private static SNesEngine mSNesEngine;
	private static MdEngine mMdEngine;
	/**
	 * Set by `setSaveLoadListener` and handed to the engine in `loadRom`. It must be set before
	 * `loadRom` to take effect on that engine.
	 */
	private SaveLoadListener mSaveLoadListener;
	private Context mCtx;
	
	/**
	 * Returns the expected checksum of the engine zip, or an empty string for an unknown type.
	 * `installEngine` skips verification when the string is empty.
	 */
	public String getEngineMd5(int engineType) {
		if(engineType == GameEngineConfig.GAMETYPE_NES) {
			return GameEngineConfig.ENGINELIBMD5_NES;
		} else if(engineType == GameEngineConfig.GAMETYPE_MAME) {
			return GameEngineConfig.ENGINELIBMD5_MAME;
		} else if(engineType == GameEngineConfig.GAMETYPE_SNES) {
			return GameEngineConfig.ENGINELIBMD5_SNES;
		} else if(engineType == GameEngineConfig.GAMETYPE_MD) {
			return GameEngineConfig.ENGINELIBMD5_MD;
		}
		return "";
	}
	
	/**
	 * Same mapping as `getEngineZipFilePath`, except that an unknown type gives an empty string
	 * instead of null.
	 */
	public String getEngineLocalpath(int engineType) {
		if(engineType == GameEngineConfig.GAMETYPE_NES) {
			return GameEngineConfig.ENGINELIBLOCALPATH_NES;
		} else if(engineType == GameEngineConfig.GAMETYPE_MAME) {
			return GameEngineConfig.ENGINELIBLOCALPATH_MAME;
		} else if(engineType == GameEngineConfig.GAMETYPE_SNES) {
			return GameEngineConfig.ENGINELIBLOCALPATH_SNES;
		} else if(engineType == GameEngineConfig.GAMETYPE_MD) {
			return GameEngineConfig.ENGINELIBLOCALPATH_MD;
		}
		return "";
	}
	
	/**
	 * Returns the per-type download location from config, or an empty string for an unknown type.
	 */
	public String getEngineRemotePath(int engineType) {
		if(engineType == GameEngineConfig.GAMETYPE_NES) {
			return GameEngineConfig.ENGINELIBREMOTEPATH_NES;
		} else if(engineType == GameEngineConfig.GAMETYPE_MAME) {
			return GameEngineConfig.ENGINELIBREMOTEPATH_MAME;
		} else if(engineType == GameEngineConfig.GAMETYPE_SNES) {
			return GameEngineConfig.ENGINELIBREMOTEPATH_SNES;
		} else if(engineType == GameEngineConfig.GAMETYPE_MD) {
			return GameEngineConfig.ENGINELIBREMOTEPATH_MD;
		}
		return "";
	}
	
	/*
	 * Install Game Package
	 */
	public boolean installGame(String apkid, int pkgtype, String localPath) {
		// Stays false unless a branch for a known `pkgtype` finishes without throwing. Any
		// exception, such as a missing `localPath`, leaves the result false, and the package file
		// is then not deleted.
		boolean isOK = false;
		// MAME packages put `config.xml` in the per-apkid directory but their `.zip` ROMs in the
		// shared MAME ROM directory.
		if(pkgtype == GameEngineConfig.GAMETYPE_MAME) {
			try {
				File localfile = new File(localPath);
				FileInputStream fis = new FileInputStream(localfile);
				ZipInputStream inZip = new ZipInputStream(fis);
				if(inZip != null) {
					ZipEntry zipEntry = null;
					int count;
					byte[] buffer = new byte[4096];
					String szName = "";
					FileOutputStream out = null;					
					try {
						// Only `config.xml` and names ending in this type's ROM extension get a
						// target path. For any other entry the path stays empty, and
						// `getNextEntry` skips the rest of its data.
						while ((zipEntry = inZip.getNextEntry()) != null) {
							szName = zipEntry.getName();
							String extractFilePath = "";
							if (szName.equals("config.xml")) {
								// create related dir
								GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
								extractFilePath = GameEngineConfig.getDefaultZZCSDir(apkid) +"config.xml";
							} else if (szName.endsWith(".zip")) {
								GameEngineConfig.ensureROMsDir(GameEngineConfig.getMameRomDir());
								extractFilePath = GameEngineConfig.getMameRomDir() + szName;
								// Rejects entry names that resolve outside the ROM directory. For
								// example, "../x.zip" canonicalises to the parent directory, so
								// its path is cleared and the entry is skipped.
								if (!isInsideDir(GameEngineConfig.getMameRomDir(), new File(extractFilePath))) {
									extractFilePath = "";
								}
							}

							if (extractFilePath.length() > 0) {
								File save = new File(extractFilePath);
								// `createNewFile` returns false for an existing file, and the
								// `FileOutputStream` then truncates it. A repeated install
								// therefore overwrites earlier extracted files.
								save.createNewFile();
								out = new FileOutputStream(save);
								try {
									// On a `ZipInputStream`, `read` returns -1 at the end of the
									// current entry, not the whole archive. Each file gets only
									// its own bytes.
									while ((count = inZip.read(buffer)) != -1) {
										out.write(buffer, 0, count);
										out.flush();
									}
								} finally {
									out.close();
								}
							}
						}
					} finally {
						inZip.close();
					}
					
					// Creates empty files named after the apkid with four extensions.
					// `createNewFile` leaves any file that already has that name untouched.
					new File(GameEngineConfig.getMameRomDir()+apkid+".zip").createNewFile();
					new File(GameEngineConfig.getMameRomDir()+apkid+".nes").createNewFile();
					new File(GameEngineConfig.getMameRomDir()+apkid+".rom").createNewFile();
					new File(GameEngineConfig.getMameRomDir()+apkid+".exe").createNewFile();
					
					// The downloaded package is removed only after extraction and the marker files
					// have succeeded.
					if(localfile.exists()) {
						localfile.delete();
					}
					isOK = true;
				}
			} catch (Exception e) {
			}
		} else if(pkgtype == GameEngineConfig.GAMETYPE_NES) {
			// NES packages extract both `config.xml` and `.nes` ROMs into the per-apkid directory.
			try {
				File localfile = new File(localPath);
				FileInputStream fis = new FileInputStream(localfile);
				ZipInputStream inZip = new ZipInputStream(fis);
				if(inZip != null) {
					ZipEntry zipEntry = null;
					int count;
					byte[] buffer = new byte[4096];
					String szName = "";
					FileOutputStream out = null;					
					try {
						while ((zipEntry = inZip.getNextEntry()) != null) {
							szName = zipEntry.getName();
							String extractFilePath = "";
							if (szName.equals("config.xml")) {
								// create related dir
								GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
								extractFilePath = GameEngineConfig.getDefaultZZCSDir(apkid) +"config.xml";
							} else if (szName.endsWith(".nes")) {
								GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
								extractFilePath = GameEngineConfig.getDefaultZZCSDir(apkid) + szName;
								// Same containment check as the MAME branch, but against the
								// per-apkid directory.
								if (!isInsideDir(GameEngineConfig.getDefaultZZCSDir(apkid), new File(extractFilePath))) {
									extractFilePath = "";
								}
							}

							if (extractFilePath.length() > 0) {
								File save = new File(extractFilePath);
								save.createNewFile();
								out = new FileOutputStream(save);
								try {
									while ((count = inZip.read(buffer)) != -1) {
										out.write(buffer, 0, count);
										out.flush();
									}
								} finally {
									out.close();
								}
							}
						}
					} finally {
						inZip.close();
					}
					
					// The markers go in the per-apkid directory here, not in the MAME ROM
					// directory.
					new File(GameEngineConfig.getDefaultZZCSDir(apkid)+apkid+".zip").createNewFile();
					new File(GameEngineConfig.getDefaultZZCSDir(apkid)+apkid+".nes").createNewFile();
					new File(GameEngineConfig.getDefaultZZCSDir(apkid)+apkid+".rom").createNewFile();
					new File(GameEngineConfig.getDefaultZZCSDir(apkid)+apkid+".exe").createNewFile();
					
					if(localfile.exists()) {
						localfile.delete();
					}
					isOK = true;
				}
			} catch (Exception e) {
			}
		} else if(pkgtype == GameEngineConfig.GAMETYPE_SNES) {
			// SNES packages use `.zip` ROMs, extracted next to `config.xml` in the per-apkid
			// directory.
			try {
				File localfile = new File(localPath);
				FileInputStream fis = new FileInputStream(localfile);
				ZipInputStream inZip = new ZipInputStream(fis);
				if(inZip != null) {
					ZipEntry zipEntry = null;
					int count;
					byte[] buffer = new byte[4096];
					String szName = "";
					FileOutputStream out = null;					
					try {
						while ((zipEntry = inZip.getNextEntry()) != null) {
							szName = zipEntry.getName();
							String extractFilePath = "";
							if (szName.equals("config.xml")) {
								// create related dir
								GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
								extractFilePath = GameEngineConfig.getDefaultZZCSDir(apkid) +"config.xml";
							} else if (szName.endsWith(".zip")) {
								GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
								extractFilePath = GameEngineConfig.getDefaultZZCSDir(apkid) + szName;
								if (!isInsideDir(GameEngineConfig.getDefaultZZCSDir(apkid), new File(extractFilePath))) {
									extractFilePath = "";
								}
							}

							if (extractFilePath.length() > 0) {
								File save = new File(extractFilePath);
								save.createNewFile();
								out = new FileOutputStream(save);
								try {
									while ((count = inZip.read(buffer)) != -1) {
										out.write(buffer, 0, count);
										out.flush();
									}
								} finally {
									out.close();
								}
							}
						}
					} finally {
						inZip.close();
					}
					
					new File(GameEngineConfig.getDefaultZZCSDir(apkid)+apkid+".zip").createNewFile();
					new File(GameEngineConfig.getDefaultZZCSDir(apkid)+apkid+".nes").createNewFile();
					new File(GameEngineConfig.getDefaultZZCSDir(apkid)+apkid+".rom").createNewFile();
					new File(GameEngineConfig.getDefaultZZCSDir(apkid)+apkid+".exe").createNewFile();
					
					if(localfile.exists()) {
						localfile.delete();
					}
					isOK = true;
				}
			} catch (Exception e) {
			}
		} else if(pkgtype == GameEngineConfig.GAMETYPE_MD) {
			// MD packages follow the SNES layout, with `.zip` ROMs in the per-apkid directory.
			try {
				File localfile = new File(localPath);
				FileInputStream fis = new FileInputStream(localfile);
				ZipInputStream inZip = new ZipInputStream(fis);
				if(inZip != null) {
					ZipEntry zipEntry = null;
					int count;
					byte[] buffer = new byte[4096];
					String szName = "";
					FileOutputStream out = null;					
					try {
						while ((zipEntry = inZip.getNextEntry()) != null) {
							szName = zipEntry.getName();
							String extractFilePath = "";
							if (szName.equals("config.xml")) {
								// create related dir
								GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
								extractFilePath = GameEngineConfig.getDefaultZZCSDir(apkid) +"config.xml";
							} else if (szName.endsWith(".zip")) {
								GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
								extractFilePath = GameEngineConfig.getDefaultZZCSDir(apkid) + szName;
								if (!isInsideDir(GameEngineConfig.getDefaultZZCSDir(apkid), new File(extractFilePath))) {
									extractFilePath = "";
								}
							}

							if (extractFilePath.length() > 0) {
								File save = new File(extractFilePath);
								save.createNewFile();
								out = new FileOutputStream(save);
								try {
									while ((count = inZip.read(buffer)) != -1) {
										out.write(buffer, 0, count);
										out.flush();
									}
								} finally {
									out.close();
								}
							}
						}
					} finally {
						inZip.close();
					}
					
					new File(GameEngineConfig.getDefaultZZCSDir(apkid)+apkid+".zip").createNewFile();
					// For MD the second marker uses `.smc` where the other branches use `.nes`.
					new File(GameEngineConfig.getDefaultZZCSDir(apkid)+apkid+".smc").createNewFile();
					new File(GameEngineConfig.getDefaultZZCSDir(apkid)+apkid+".rom").createNewFile();
					new File(GameEngineConfig.getDefaultZZCSDir(apkid)+apkid+".exe").createNewFile();
					
					if(localfile.exists()) {
						localfile.delete();
					}
					isOK = true;
				}
			} catch (Exception e) {
			}
		} 
		return isOK;
	}
	
	/*
	 * Remove game resource
	 */
	public void removeGame(int romType, String apkId, String romName) {
		// The config path is built from `apkId`, but the ROM path from `romName`. Each file is
		// deleted only if present, and unknown types do nothing.
		if(romType == GameEngineConfig.GAMETYPE_MAME) {
			String configpath = GameEngineConfig.getDefaultZZCSDir(apkId) +"config.xml";
			File configfile = new File(configpath);
			if(configfile.exists()) {
				configfile.delete();
			}
			
			String romfilepath = GameEngineConfig.getMameRomDir()+romName+".zip";
			File romfile = new File(romfilepath);
			if(romfile.exists()) {
				romfile.delete();
			}
		} else if(romType == GameEngineConfig.GAMETYPE_NES) {
			String configpath = GameEngineConfig.getDefaultZZCSDir(apkId) + "config.xml";
			File configfile = new File(configpath);
			if(configfile.exists()) {
				configfile.delete();
			}
			
			String romfilepath = GameEngineConfig.getDefaultZZCSDir(apkId)+romName+".nes";
			File romfile = new File(romfilepath);
			if(romfile.exists()) {
				romfile.delete();
			}
		} else if(romType == GameEngineConfig.GAMETYPE_SNES) {
			String configpath = GameEngineConfig.getDefaultZZCSDir(apkId) +"config.xml";
			File configfile = new File(configpath);
			if(configfile.exists()) {
				configfile.delete();
			}
			
			String romfilepath = GameEngineConfig.getDefaultZZCSDir(apkId)+romName+".zip";
			File romfile = new File(romfilepath);
			if(romfile.exists()) {
				romfile.delete();
			}
		} else if(romType == GameEngineConfig.GAMETYPE_MD) {
			String configpath = GameEngineConfig.getDefaultZZCSDir(apkId) +"config.xml";
			File configfile = new File(configpath);
			if(configfile.exists()) {
				configfile.delete();
			}
			
			String romfilepath = GameEngineConfig.getDefaultZZCSDir(apkId)+romName+".zip";
			File romfile = new File(romfilepath);
			if(romfile.exists()) {
				romfile.delete();
			}
		}		
	}
	
	/**
	 * Returns the expected engine library size from config, or 0 for an unknown type.
	 */
	public int getEngineSize(int engineType) {
		if(engineType == GameEngineConfig.GAMETYPE_NES) {
			return GameEngineConfig.ENGINELIBSIZE_NES;
		} else if(engineType == GameEngineConfig.GAMETYPE_MAME) {
			return GameEngineConfig.ENGINELIBSIZE_MAME;
		} else if(engineType == GameEngineConfig.GAMETYPE_SNES) {
			return GameEngineConfig.ENGINELIBSIZE_SNES;
		} else if(engineType == GameEngineConfig.GAMETYPE_MD) {
			return GameEngineConfig.ENGINELIBSIZE_MD;
		}
		return 0;
	}
	
	/*
	 * Install engine library file
	 */
	public boolean installEngine(int engineType) {
		// The steps run in order: find the downloaded zip, check its MD5 when one is configured,
		// extract it, record the version on success, then delete the zip.
		Md5Handler md5Handler = new Md5Handler();
		String localPath = getEngineZipFilePath(engineType);
		// Unknown types have no zip path, so they fail before any file access.
		if(localPath == null) {
			return false;
		}
		
		File localFile = new File(localPath);

		if(localFile.exists() == false) {
			return false;
		} else {
			// A case-insensitive comparison accepts upper- or lower-case hex. An empty expected
			// checksum skips the check entirely.
			if (getEngineMd5(engineType).length() > 0) {
				if (md5Handler.md5Calc(localFile).equalsIgnoreCase(
						getEngineMd5(engineType)) == false) {
					return false;
				}
			}
		}

		// The version is stored only after a successful extraction, so `needUpdateEngineLib` keeps
		// returning true after a failed install.
		boolean isOK = realInstallEngine(localPath);

		if(isOK) {
			updateEngineVer(engineType);
		}
		
		// remove downloaded zip file.
		File tmpFile = new File(localPath);
		// The zip is deleted after an extraction attempt, whether it succeeded or not. A failed
		// extraction means downloading it again. Zips that fail the checksum returned earlier and
		// are kept.
		if(tmpFile.exists()) {
			tmpFile.delete();
		}
		
		return isOK;
	}
	
	private boolean realInstallEngine(String zipFileName) {
		// Returns true only when every entry has been read without an exception. Entries rejected
		// by the containment check are skipped silently and do not make it fail.
		boolean finished = false;
		File localEngineFile = new File(zipFileName);
		try {
			InputStream engineStream = new FileInputStream(localEngineFile);
	        ZipInputStream engineZipStream =
	                new ZipInputStream(new BufferedInputStream(engineStream));
	        ZipEntry engineEntry;
	        byte data[] = new byte[BUFFER_SIZE];
	        
	        // The constructor loads its native library from this same files directory.
	        String LibraryPath = mCtx.getFilesDir().getAbsolutePath();
	        try {
	            while ((engineEntry = engineZipStream.getNextEntry()) != null) {
	                // Directory entries are created only when they resolve inside the files
	                // directory. They are never written as files.
	                if (engineEntry.isDirectory()) {
	                    File tmp = new File(LibraryPath + File.separator + engineEntry.getName());
	                    if (isInsideDir(LibraryPath, tmp)) {
	                        tmp.mkdirs();
	                    }
	                    continue;
	                }
	                String destinationFilename = LibraryPath + File.separator + engineEntry.getName();
	            
	                File engineFile = new File(destinationFilename);
	                // Names such as "../x.so" resolve outside `LibraryPath` and are skipped.
	                // Reading continues with the next entry.
	                if (!isInsideDir(LibraryPath, engineFile)) {
	                    continue;
	                }
	                // An existing file is deleted first, so the new file is written fresh rather
	                // than overwriting the old one in place.
	                if (engineFile.exists()) {
	                	engineFile.delete();
	                }
	            
	                FileOutputStream fos = new FileOutputStream(destinationFilename);
	                BufferedOutputStream dest =
	                    new BufferedOutputStream(fos, BUFFER_SIZE);
	                try {
	                    int count;
	                    // Reads at most `BUFFER_SIZE` bytes at a time and stops at -1, the end of
	                    // the current entry.
	                    while ((count = engineZipStream.read(data, 0, BUFFER_SIZE)) != -1) {
	                    	dest.write(data, 0, count);
	                    }
	                    dest.flush();
	                } finally {
	                    dest.close();
	                }
	            }
	        } finally {
	            engineZipStream.close();
	        }
	        finished = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finished;
	}
	
	/**
	 * Both paths are made canonical, so ".." parts and symlinks are resolved first. Appending the
	 * separator stops a sibling from passing as inside: with base "/a/files", "/a/files2/x" fails
	 * and "/a/files/x" passes. The base directory itself also counts as inside. Errors in
	 * resolving a path surface as `IOException`.
	 */
	private static boolean isInsideDir(String baseDir, File file) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}
	
	/**
	 * Returns null for unknown types, which `installEngine` treats as failure.
	 */
	private String getEngineZipFilePath(int gameType)
	{
		if(gameType == GameEngineConfig.GAMETYPE_NES)
		{
			return GameEngineConfig.ENGINELIBLOCALPATH_NES;
		} else if(gameType == GameEngineConfig.GAMETYPE_MAME) {
			return GameEngineConfig.ENGINELIBLOCALPATH_MAME;
		} else if(gameType == GameEngineConfig.GAMETYPE_SNES) {
			return GameEngineConfig.ENGINELIBLOCALPATH_SNES;
		} else if(gameType == GameEngineConfig.GAMETYPE_MD) {
			return GameEngineConfig.ENGINELIBLOCALPATH_MD;
		}
		return null;		
	}
	
	/**
	 * APK and FLASH count as supported even though the install, remove and load methods here have
	 * no branch for them.
	 */
	public boolean isGameSupported(int gameType) {
		return (gameType == GameEngineConfig.GAMETYPE_APK ||
				gameType == GameEngineConfig.GAMETYPE_NES ||
				gameType == GameEngineConfig.GAMETYPE_MAME ||
				gameType == GameEngineConfig.GAMETYPE_SNES ||
				gameType == GameEngineConfig.GAMETYPE_FLASH ||
				gameType == GameEngineConfig.GAMETYPE_MD);
	}
	
	/**
	 * This always returns true, so the existence test in `needUpdateEngineLib` never triggers an
	 * update.
	 */
	public boolean isLibExist(int gameType) {
		return true;
	}
	
	/**
	 * Records the engine version from config under a per-type key. `commit` writes synchronously
	 * and runs even for an unknown type, when nothing was put.
	 */
	private void updateEngineVer(int engineType) {
		if(engineType == GameEngineConfig.GAMETYPE_NES) {
			prefEdit.putInt("enginever_nes", GameEngineConfig.ENGINELIBVER_NES);
		} else if(engineType == GameEngineConfig.GAMETYPE_MAME) {
			prefEdit.putInt("enginever_mame", GameEngineConfig.ENGINELIBVER_MAME);
		} else if(engineType == GameEngineConfig.GAMETYPE_SNES) {
			prefEdit.putInt("enginever_snes", GameEngineConfig.ENGINELIBVER_SNES);
		} else if(engineType == GameEngineConfig.GAMETYPE_MD) {
			prefEdit.putInt("enginever_md", GameEngineConfig.ENGINELIBVER_MD);
		}
		prefEdit.commit();
	}
	
	/**
	 * True only for a known engine type whose stored version is below the config version. A
	 * missing preference reads as 0, so every known engine needs an update until it is installed.
	 * APK and unknown types return false.
	 */
	public boolean needUpdateEngineLib(int engineType) {
		if(engineType == GameEngineConfig.GAMETYPE_APK) {
			return false;
		} else {
			if(engineType == GameEngineConfig.GAMETYPE_NES) {
				int ver = sPref.getInt("enginever_nes", 0);
				if(ver < GameEngineConfig.ENGINELIBVER_NES ||
						isLibExist(GameEngineConfig.GAMETYPE_NES)==false) {
					return true;
				}
			} else if(engineType == GameEngineConfig.GAMETYPE_MAME) {
				int ver = sPref.getInt("enginever_mame", 0);
				if(ver < GameEngineConfig.ENGINELIBVER_MAME ||
						isLibExist(GameEngineConfig.GAMETYPE_MAME)==false) {
					return true;
				}
			} else if(engineType == GameEngineConfig.GAMETYPE_SNES) {
				int ver = sPref.getInt("enginever_snes", 0);
				if(ver < GameEngineConfig.ENGINELIBVER_SNES ||
						isLibExist(GameEngineConfig.GAMETYPE_SNES)==false) {
					return true;
				}
			} else if(engineType == GameEngineConfig.GAMETYPE_MD) {
				int ver = sPref.getInt("enginever_md", 0);
				if(ver < GameEngineConfig.ENGINELIBVER_MD ||
						isLibExist(GameEngineConfig.GAMETYPE_MD)==false) {
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * Read display metrics
	 */
	public void readMetric() {
		// `mCtx` must be an `Activity`, or the cast throws. The density and pixel sizes go into
		// global config fields that engines read.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mCtx).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		GameEngineConfig.mDpi = dm.densityDpi;
		GameEngineConfig.SCREEN_WIDTH = dm.widthPixels;
		GameEngineConfig.SCREEN_HEIGHT = dm.heightPixels;
	}
	
	/**
	 * Returns null when no engine has been loaded.
	 */
	public Bitmap getScreenShot() {
		if(mCurrentEngine != null) {
			return mCurrentEngine.getScreenShot();
		}
		return null;
	}
	
	/**
	 * Does nothing until `loadRom` has set a current engine.
	 */
	public void loadState(String statepath) {
		if(mCurrentEngine != null) {
			mCurrentEngine.loadState(statepath);
		}
	}
	
	/**
	 * Passes the path to the current engine's `saveState`.
	 */
	public void setState(String statepath) {
		if(mCurrentEngine != null) {
			mCurrentEngine.saveState(statepath);
		}
	}
	
	public void setSaveLoadListener(SaveLoadListener listener) {
		mSaveLoadListener = listener;
	}
	
	/**
	 * Writes the ROM details into global config before the engine is created or its game is
	 * loaded. Returns null for a type without an engine branch.
	 */
	public View loadRom(String apkId, String romDir, int romType, int controllerType) {
		readMetric();
		GameEngineConfig.mControllerType = controllerType;
		GameEngineConfig.mRomName = romDir;
		GameEngineConfig.mRomType = romType;
		GameEngineConfig.mApkId = apkId;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mCtx);
        // Reads the performance option from the default shared preferences, not from the private
        // preferences used for engine versions.
        GameEngineConfig.PERFORMANCE_OPTION = settings.getString("performance_options",
        		GameEngineConfig.PERFORMANCE_OPTION_DEFAULT);
				
		// The previous engine is destroyed even when the same cached engine is about to be reused
		// for the new ROM.
		if(mCurrentEngine != null) {
			mCurrentEngine.destroy();
		}
		View engineView = null;
		if(romType == GameEngineConfig.GAMETYPE_NES) {
			if(mNesEngine == null) {
				mNesEngine = new NesEngine(mCtx);
			}			
			mCurrentEngine = mNesEngine;
			mCurrentEngine.setSaveLoadListener(mSaveLoadListener);
			engineView = mCurrentEngine.loadGame();
		} else if(romType == GameEngineConfig.GAMETYPE_MAME) {
			// Unlike the other branches, the MAME branch does not pass the save/load listener to
			// its engine.
			if(mMameEngine == null) {
				mMameEngine = new MameEngine(mCtx);
			}			
			mCurrentEngine = mMameEngine;
			engineView = mCurrentEngine.loadGame();
		} else if(romType == GameEngineConfig.GAMETYPE_SNES) {
			if(mSNesEngine == null) {
				mSNesEngine = new SNesEngine(mCtx);
			}			
			mCurrentEngine = mSNesEngine;
			mCurrentEngine.setSaveLoadListener(mSaveLoadListener);
			engineView = mCurrentEngine.loadGame();
		} else if(romType == GameEngineConfig.GAMETYPE_MD) {
			if(mMdEngine == null) {
				mMdEngine = new MdEngine(mCtx);
			}			
			mCurrentEngine = mMdEngine;
			mCurrentEngine.setSaveLoadListener(mSaveLoadListener);
			engineView = mCurrentEngine.loadGame();
		}
		return engineView;
	}	
	
	public void onPause() {
		if(mCurrentEngine != null) {
			mCurrentEngine.pause();
		}
	}
	public void onResume() {
		// The flag is set before resuming so that the engine sees it on its first frame after the
		// pause.
		GameEngineConfig.mEraseFrame = true;
		if(mCurrentEngine != null) {
			mCurrentEngine.resume();
		}
	}
	public void onDestroy() {
		if(mCurrentEngine != null) {
			mCurrentEngine.destroy();
		}
	}
	
	public void loadKeyboardSettings() {
		// There is no null check here, so this must be called after `loadRom` has set a current
		// engine.
		mCurrentEngine.loadKeyboardSettings(mCtx);
	}
}
