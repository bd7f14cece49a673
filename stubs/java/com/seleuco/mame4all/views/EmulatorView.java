/*
 * Stand-in for MAME4all's emulator view (outside code that can't be had).
 */
package com.seleuco.mame4all.views;

import android.content.Context;
import android.util.AttributeSet;

import com.androidemu.StandInEmuView;

public class EmulatorView extends StandInEmuView {

	public EmulatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleType(int type) {
		setScalingMode(type);
	}

	public void changeScaleType() {
		scale();
	}
}
