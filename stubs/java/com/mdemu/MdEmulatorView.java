/*
 * Stand-in for the Mega Drive core's view (outside code that can't be had).
 */
package com.mdemu;

import android.content.Context;
import android.util.AttributeSet;

import com.androidemu.StandInKeypadView;

public class MdEmulatorView extends StandInKeypadView {

	public MdEmulatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
