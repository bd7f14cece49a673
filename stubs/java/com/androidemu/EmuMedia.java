/*
 * Stand-in for the NES core's sound and media helper (outside code that can't be
 * had): it plays nothing.
 */
package com.androidemu;

import android.content.Context;

public class EmuMedia {

	public static void setContext(Context context) {
	}
}
