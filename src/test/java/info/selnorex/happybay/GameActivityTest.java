package info.selnorex.happybay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.androidemu.StandInCore;
import com.seleuco.mame4all.Emulator;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GameActivityTest extends GameTestCase {

	// The README's start: a NES game opened by GameActivity runs in the core
	@Test
	public void startsNesGame() throws Exception {
		File rom = writeRom(2, "nesgame");
		GameActivity activity = launch(2, "nesgame", 0);
		StandInCore core = StandInCore.getCurrent();
		System.out.println("GameActivity started: core " + core.getEngine() + ", ROM " + core.getRomPath()
				+ (core.isRunning() ? ", running" : ", not running"));
		assertEquals("nes", core.getEngine());
		assertEquals(rom.getPath(), core.getRomPath());
		assertTrue(core.isRunning());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void startsSnesMegaDriveAndMameGames() throws Exception {
		String[] engines = { "snes_comp", "gens" };
		int[] romTypes = { 3, 5 };
		for (int i = 0; i < romTypes.length; i++) {
			File rom = writeRom(romTypes[i], "game" + i);
			launch(romTypes[i], "game" + i, 0);
			StandInCore core = StandInCore.getCurrent();
			assertEquals(engines[i], core.getEngine());
			assertEquals(rom.getPath(), core.getRomPath());
			assertTrue(core.isRunning());
		}
		writeRom(1, "mamegame");
		launch(1, "mamegame", 0);
		assertEquals("mamegame", Emulator.getRunningGame());
		assertTrue(Emulator.isInMAME());
	}

	@Test
	public void missingSnesOrMegaDriveRomFinishes() {
		for (int romType : new int[] { 3, 5 }) {
			ShadowToast.reset();
			GameActivity activity = launch(romType, "missing", 0);
			assertEquals("failed to load rom", ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
			assertNull(StandInCore.getCurrent().getRomPath());
		}
	}
}
