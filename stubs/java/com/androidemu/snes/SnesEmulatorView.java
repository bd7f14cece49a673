/*
 * Stand-in for the SNES core's view (outside code that can't be had).
 */
package com.androidemu.snes;

import android.content.Context;
import android.util.AttributeSet;

import com.androidemu.StandInKeypadView;

public class SnesEmulatorView extends StandInKeypadView {

	public SnesEmulatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
