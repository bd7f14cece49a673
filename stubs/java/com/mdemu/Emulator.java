/*
 * Stand-in for the Mega Drive core's Java wrapper (outside code over a native core that
 * can't be had): a StandInCore with this system's video size and direction bits.
 */
package com.mdemu;

import android.content.Context;

import com.androidemu.StandInCore;

public class Emulator extends StandInCore {

	private Emulator(String engine) {
		super(engine, 320, 224, new int[] { 1, 2, 4, 8 });
	}

	public static Emulator createInstance(Context context, String engine) {
		return new Emulator(engine);
	}
}
