package info.selnorex.happybay.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import info.selnorex.appcenter.Md5Handler;
import info.selnorex.happybay.GameTestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class GameEngineInterfaceTest extends GameTestCase {

	private static File zip(File file, String... names) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes());
			}
		}
		return file;
	}

	@Test
	public void installGamePutsConfigAndRomWhereEngineLooks() throws Exception {
		GameEngineInterface engineInterface = GameEngineInterface.getInstance(mContext);
		for (int pkgType : new int[] { 1, 2, 3, 5 }) {
			String apkId = "info.selnorex.game.pkg" + pkgType;
			String configDir = GameEngineConfig.getDefaultZZCSDir(apkId);
			String romDir = pkgType == 1 ? GameEngineConfig.getMameRomDir() : configDir;
			String romExt = pkgType == 2 ? ".nes" : ".zip";
			File download = zip(new File(mContext.getCacheDir(), "game" + pkgType + ".zip"), "config.xml",
					"rom" + romExt, "../escape" + pkgType + romExt);

			assertTrue(engineInterface.installGame(apkId, pkgType, download.getPath()));
			assertEquals("config.xml", new String(Files.readAllBytes(new File(configDir, "config.xml").toPath())));
			assertEquals("rom" + romExt, new String(Files.readAllBytes(new File(romDir, "rom" + romExt).toPath())));
			assertFalse(new File(new File(romDir).getParentFile(), "escape" + pkgType + romExt).exists());
			for (String marker : new String[] { ".zip", pkgType == 5 ? ".smc" : ".nes", ".rom", ".exe" }) {
				assertTrue(new File(romDir, apkId + marker).exists());
			}
			assertFalse(download.exists());

			engineInterface.removeGame(pkgType, apkId, "rom");
			assertFalse(new File(configDir, "config.xml").exists());
			assertFalse(new File(romDir, "rom" + romExt).exists());
		}
	}

	@Test
	public void installEngineRefusesMissingOrAlteredCoreAndUnpacksWhereLoaded() throws Exception {
		GameEngineInterface engineInterface = GameEngineInterface.getInstance(mContext);
		File core = new File(GameEngineConfig.ENGINELIBLOCALPATH_NES);
		core.delete();
		assertFalse(engineInterface.installEngine(GameEngineConfig.GAMETYPE_NES));
		core.getParentFile().mkdirs();
		Files.write(core.toPath(), "abc".getBytes());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", new Md5Handler().md5Calc(core));
		assertFalse(engineInterface.installEngine(GameEngineConfig.GAMETYPE_NES));
		// a core that passes the check unpacks into the files directory, which the constructor loads from
		Method unpack = GameEngineInterface.class.getDeclaredMethod("realInstallEngine", String.class);
		unpack.setAccessible(true);
		File zip = zip(new File(mContext.getCacheDir(), "core.zip"), "libzzcsengine.so");
		assertTrue((Boolean) unpack.invoke(engineInterface, zip.getPath()));
		assertEquals("libzzcsengine.so",
				new String(Files.readAllBytes(new File(mContext.getFilesDir(), "libzzcsengine.so").toPath())));
	}

	@Test
	public void engineNeedsUpdateUntilVersionRecorded() {
		GameEngineInterface engineInterface = GameEngineInterface.getInstance(mContext);
		assertTrue(engineInterface.needUpdateEngineLib(GameEngineConfig.GAMETYPE_NES));
		mContext.getSharedPreferences(GameEngineConfig.PREFS_NAME, Activity.MODE_PRIVATE).edit()
				.putInt("enginever_nes", GameEngineConfig.ENGINELIBVER_NES).commit();
		assertFalse(engineInterface.needUpdateEngineLib(GameEngineConfig.GAMETYPE_NES));
		assertFalse(engineInterface.needUpdateEngineLib(GameEngineConfig.GAMETYPE_APK));
	}

	@Test
	public void threadPriorityFollowsPerformanceOption() {
		GameEngineConfig.PERFORMANCE_OPTION = GameEngineConfig.PERFORMANCE_OPTION_HIGHTHREADPRIORITY;
		GameEngineConfig.updateThreadPriority(GameEngineConfig.GAMETYPE_NES);
		assertEquals(Process.THREAD_PRIORITY_DISPLAY, Process.getThreadPriority(Process.myTid()));
		GameEngineConfig.updateThreadPriority(GameEngineConfig.GAMETYPE_MAME);
		assertEquals(Process.THREAD_PRIORITY_URGENT_AUDIO, Process.getThreadPriority(Process.myTid()));
		GameEngineConfig.PERFORMANCE_OPTION = GameEngineConfig.PERFORMANCE_OPTION_DEFAULT;
		GameEngineConfig.updateThreadPriority(GameEngineConfig.GAMETYPE_MAME);
		assertEquals(Process.THREAD_PRIORITY_DISPLAY, Process.getThreadPriority(Process.myTid()));
	}
}
