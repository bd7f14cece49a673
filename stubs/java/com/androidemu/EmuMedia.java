/*
 * Stand-in for the NES core's sound and media helper (outside code that can't be
 * had): it plays nothing and only keeps the context it is handed.
 */
package com.androidemu;

import android.content.Context;

public class EmuMedia {

	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}
}
