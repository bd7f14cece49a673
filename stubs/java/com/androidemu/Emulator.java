/*
 * Stand-in for the NES core's Java wrapper (outside code over a native core that
 * can't be had): a StandInCore with this system's video size and direction bits.
 */
package com.androidemu;

import android.content.Context;

public class Emulator extends StandInCore {

	private Emulator(String engine) {
		super(engine, 256, 240, new int[] { 16, 32, 64, 128 });
	}

	public static Emulator createInstance(Context context, String engine) {
		return new Emulator(engine);
	}
}
