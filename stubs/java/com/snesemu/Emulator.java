/*
 * Stand-in for the SNES core's Java wrapper (outside code over a native core that
 * can't be had): a StandInCore with this system's video size and direction bits.
 */
package com.snesemu;

import android.content.Context;

import com.androidemu.StandInCore;

public class Emulator extends StandInCore {

	private Emulator(String engine) {
		super(engine, 256, 224, new int[] { 2048, 1024, 512, 256 });
	}

	public static Emulator createInstance(Context context, String engine) {
		return new Emulator(engine);
	}
}
