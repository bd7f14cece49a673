package info.selnorex.happybay;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import info.selnorex.happybay.engine.GameEngineConfig;
import info.selnorex.happybay.engine.GameEngineInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts games through GameActivity as the app does, on ROM files that the test writes
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {

	public static final String APK_ID = "info.selnorex.game.test";

	protected Context mContext;

	@Before
	public void setUpEngine() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		// one app process per test: the interface and its engines live in statics
		for (String name : new String[] { "mInterface", "mCurrentEngine", "mNesEngine", "mMameEngine",
				"mSNesEngine", "mMdEngine" }) {
			Field field = GameEngineInterface.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		GameEngineConfig.mHasSound = true;
		// the engine install leaves the native library in the app's files directory
		Files.copy(Paths.get("target/libzzcsengine.so"), new File(mContext.getFilesDir(), "libzzcsengine.so").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	// Writes a ROM where the engine of romType looks for it
	public static File writeRom(int romType, String romName) throws IOException {
		String dir = romType == 1 ? GameEngineConfig.getMameRomDir() : GameEngineConfig.getDefaultZZCSDir(APK_ID);
		File rom = new File(dir + romName + (romType == 2 ? ".nes" : ".zip"));
		rom.getParentFile().mkdirs();
		Files.write(rom.toPath(), new byte[] { 1, 2, 3 });
		return rom;
	}

	public GameActivity launch(int romType, String romName, int controllerType) {
		Intent intent = new Intent(mContext, GameActivity.class).putExtra("apkId", APK_ID)
				.putExtra("romName", romName).putExtra("romType", romType)
				.putExtra("controllerType", controllerType);
		return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
	}

	// The engine's frame: the emulator's view first, then the NES and MAME input views
	public static View gameChild(GameActivity activity, int index) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}
}
